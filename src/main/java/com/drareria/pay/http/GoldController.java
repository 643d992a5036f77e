/*
 * Requests the gold balance through GoldProxy and passes it to a GoldCallback. showGold fires only
 * for a successful HTTP status, a result code of 0 and a gold value above zero. A null callback,
 * empty data or any other outcome produces no call at all.
 */
package com.drareria.pay.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class GoldController {
	
	private GoldProxy proxy;
	
	public GoldController() {
		proxy = new GoldProxy();
	}
	
	public void getGoldNum(Context context, String data, final GoldCallback callback) {
		if (callback == null) return;
		if (!TextUtils.isEmpty(data)) {
			proxy.getGoldNum(data, new HttpCallback() {
				
				@Override
				public void callback(int statusCode, ResponseCluster cluster) {
					if (!NetUtils.isSuccessResponseCode(statusCode)) {
						return;
					}
					// The cast relies on GoldCallResult.class being passed below as the type the
					// response is parsed into.
					GoldCallResult result = (GoldCallResult) cluster;
					if (result != null && result.code == 0) {
						if (result.gold > 0) {
							callback.showGold(result.gold);
						}
					}
				}
			}, context, GoldCallResult.class);
		}
	}
	
	public interface GoldCallback {
		void showGold(int gold);
	}
}
