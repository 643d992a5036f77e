/*
 * Drives the pay-activity features: getNativeEventData fetches the list of activities and gotoPart
 * registers the user for one, both through NativeEventProxy. Each method rejects an empty data
 * string at once with a parameter-error message and sends no request. When the request completes,
 * the HTTP callback treats only server code 200 as success and copies the server message, or
 * reports a network error on a failed HTTP code. Results reach the caller through private helpers
 * that do nothing when the callback is null.
 */
package com.elnezo.account.floating.http.event;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

import java.util.ArrayList;
import java.util.List;

public class NativeEventController {

    private NativeEventProxy proxy = new NativeEventProxy();

    /**
     * 获取支付活动信息
     */
    public void getNativeEventData(final Context context, String datas,
                                   final NativeEventCallback callback) {

        if (TextUtils.isEmpty(datas) == false) {
            proxy.getNativeEventData(datas, new HttpCallback() {
                public void callback(int responseCode, ResponseCluster response) {

                    String msg = null;
                    boolean isOk = false;
                    // This empty list is delivered on network failure or when the result holds no
                    // event info; getList can still return null when the reply had no list array.
                    List<NativeEventInfoDetail> infos = new ArrayList<NativeEventInfoDetail>();

                    if (NetUtils.isSuccessResponseCode(responseCode)) {
                        // The cast relies on NativeEventCallResult being the parse class passed to
                        // the proxy below.
                        NativeEventCallResult result = (NativeEventCallResult) response;
                        // Success needs both a successful HTTP code and server code 200; a reply
                        // that failed to parse carries code -1 and is reported as a failure.
                        if (result != null && result.code == 200) {
                            isOk = true;
                        }
                        msg = result.msg;
                        if(result.nativeEventInfo != null) {
                            infos = result.nativeEventInfo.getList();
                        }

                    } else {
                        msg = "网络连接失败，请重试";
                    }

                    eventCallBack(callback, isOk, msg, infos);

                }
            }, context, NativeEventCallResult.class);
        } else {
            eventCallBack(callback, false, "参数异常", null);
        }

    }


    /**
     * 参与支付活动
     */
    public void gotoPart(final Context context, String datas,
                         final NativeGoPartEventCallback callback) {

        if (TextUtils.isEmpty(datas) == false) {
            proxy.getGoPartData(datas, new HttpCallback() {
                public void callback(int responseCode, ResponseCluster response) {

                    String msg = null;
                    boolean isOk = false;

                    if (NetUtils.isSuccessResponseCode(responseCode)) {
                        NativeGoPartEventCallResult result = (NativeGoPartEventCallResult) response;
                        // As with the event list, only code 200 counts, so a parse failure (code
                        // -1) reaches the caller as a failure with the parse-error message.
                        if (result != null && result.code == 200) {
                            isOk = true;
                        }
                        msg = result.msg;

                    } else {
                        msg = "网络连接失败，请重试";
                    }

                    goPartCallBack(callback, isOk, msg);

                }
            }, context, NativeGoPartEventCallResult.class);
        } else {
            goPartCallBack(callback, false, "参数异常");
        }

    }

    private void eventCallBack(NativeEventCallback callback, boolean isOk,
                              String message, List<NativeEventInfoDetail> infos) {
        if (callback != null) {
            callback.eventResult(isOk, message, infos);
        }
    }

    private void goPartCallBack(NativeGoPartEventCallback callback, boolean isOk,
                                String message) {
        if (callback != null) {
            callback.goPartResult(isOk, message);
        }
    }

    /**
     * Receives the activity list; infos is null when the data string was empty.
     */
    public interface NativeEventCallback {
        void eventResult(boolean isOk, String message, List<NativeEventInfoDetail> infos);

    }

    /**
     * Reports only whether joining succeeded, with the server or error message.
     */
    public interface NativeGoPartEventCallback {
        void goPartResult(boolean isOk, String message);
    }
}
