/*
 * Requests a gift list or a single gift code from the server through GiftProxy and turns each
 * outcome into one call on a GiftCallback. Each public method checks its data string first: an
 * empty or null one reports failure at once, with no request sent. Otherwise the HTTP callback
 * reads the parsed result on a successful response code, or reports a network error message. Both
 * paths end in a private helper that skips the report when the callback is null.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

import java.util.ArrayList;
import java.util.List;

public class GiftController {

	private GiftProxy proxy = new GiftProxy();

	/**
	 * 获取礼包列表
	 */
	public void getGift(final Context context, String datas,
			final GiftCallback callback) {

		if (TextUtils.isEmpty(datas) == false) {
			proxy.getGift(datas, new HttpCallback() {
				public void callback(int responseCode, ResponseCluster response) {

					String msg = null;
					boolean isOk = false;
					// On a network failure the caller gets this empty list, not null; only the
					// empty-data path passes null.
					List<GiftInfo> infos = new ArrayList<GiftInfo>();

					if (NetUtils.isSuccessResponseCode(responseCode)) {
						// The cast relies on the result class handed to the proxy below, so the
						// two must name the same type.
						GiftCallResult result = (GiftCallResult) response;

						// Only the server's code 0 is a success; a non-zero code, or -1 for a list
						// that failed to parse, reports a failure with its msg.
						isOk = result.code == 0;
						msg = result.msg;
						infos = result.infos;

					} else {
						msg = "网络连接失败，请重试";
					}

					giftCallBack(callback, isOk, msg, infos);

				}
			}, context, GiftCallResult.class);
		} else {
			giftCallBack(callback, false, "用户名不存在", null);
		}

	}

	/**
	 * 获取礼包
	 */
	public void refreshGift(final Context context, String datas,
			final GiftCallback callback) {

		if (TextUtils.isEmpty(datas) == false) {
			proxy.refreshGift(datas, new HttpCallback() {
				public void callback(int responseCode, ResponseCluster response) {

					// These -1 defaults reach the caller when the HTTP request fails, because the
					// server's values are read only on a successful response code.
					int code = -1;
					String msg = null;
					int giftSend = -1;
					int giftTotal = -1;
					String giftCode = null;

					if (NetUtils.isSuccessResponseCode(responseCode)) {
						RefreshGiftCallResult result = (RefreshGiftCallResult) response;
						code = result.code;
						msg = result.msg;
						giftCode = result.giftCode;
						giftSend = result.giftSend;
						giftTotal = result.giftTotal;

					} else {
						msg = "网络连接失败，请重试";
					}

					refreshCallBack(callback, code, msg, giftCode, giftSend,
							giftTotal);

				}
			}, context, RefreshGiftCallResult.class);
		} else {
			refreshCallBack(callback, -1, "用户名或礼包不存在", null, -1, -1);
		}

	}

	private void giftCallBack(GiftCallback callback, boolean isOk,
			String message, List<GiftInfo> infos) {
		if (callback != null) {
			callback.giftResult(isOk, message, infos);
		}
	}

	private void refreshCallBack(GiftCallback callback, int code,
			String message, String giftCode, int giftSend, int giftTotal) {
		if (callback != null) {
			callback.refreshGiftResult(code, message, giftCode, giftSend,
					giftTotal);
		}
	}

	public interface GiftCallback {
		void giftResult(boolean isOk, String message, List<GiftInfo> infos);

		void refreshGiftResult(int code, String message, String giftCode,
				int giftSend, int giftTotal);
	}
}
