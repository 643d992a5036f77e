/*
 * Wraps EventProxy with input checks and result mapping for two requests, the pay activity info
 * and the pay notice dialog info. Each method rejects empty data with a failure callback and a
 * null info object. Otherwise it sends the request and, when the response arrives, reports isOK
 * for a parsed code of 0, together with the server message and the parsed info object. Both
 * callback types go through null-safe helpers, so callers may pass null.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class GetEventController {
    private EventProxy proxy = new EventProxy();

    /**
     * 获取支付活动信息
     */
    public void getEvent(final Context context, String strData,
                          final GetEventCallback mCallback) {

        // No request is sent for empty data, and the info passed back is null.
        if (TextUtils.isEmpty(strData)) {
            getCallBack(mCallback, false, "获取失败",null);
            return;
        }
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void callback(int state, ResponseCluster result) {
                // When the transport fails, the callback receives this fresh, empty EventInfo
                // instead of null, so the two failure paths give consumers different values.
                EventInfo eventInfo = new EventInfo();
                boolean isOK = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(state)) {
                    EventCallResult eventCallResult = (EventCallResult) result;
                    if (eventCallResult != null && eventCallResult.code == 0) {
                        isOK = true;
                    }
                    // Message and info come from the result whatever its code; eventInfo is null
                    // unless fill built it, and fill only does that when code was 0.
                    msg = eventCallResult.msg;
                    eventInfo = eventCallResult.eventInfo;
                }
                getCallBack(mCallback, isOK, msg,eventInfo);
            }
        };
        proxy.getEvent(strData, httpCallback, context, EventCallResult.class);
    }

    /**
     * 获取支付公告弹窗信息
     */
    public void getEventDialog(final Context context, String strData,
                                final GetEventDialogCallback mCallback) {

        if (TextUtils.isEmpty(strData)) {
            getDialogCallBack(mCallback, false, "获取失败",null);
            return;
        }
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void callback(int state, ResponseCluster result) {
                // When the transport fails, the callback receives this fresh, empty
                // EventDialogInfo instead of null, unlike the empty-data path, which passes null.
                EventDialogInfo eventDialogInfo = new EventDialogInfo();
                boolean isOK = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(state)) {
                    EventDialogCallResult eventDialogCallResult = (EventDialogCallResult) result;
                    if (eventDialogCallResult != null && eventDialogCallResult.code == 0) {
                        isOK = true;
                    }
                    // Message and info are taken from the result even when code is not 0; in that
                    // case the info is null unless fill built it.
                    msg = eventDialogCallResult.msg;
                    eventDialogInfo = eventDialogCallResult.eventDialogInfo;
                }
                getDialogCallBack(mCallback, isOK, msg,eventDialogInfo);
            }
        };
        proxy.getEventDialog(strData, httpCallback, context, EventDialogCallResult.class);
    }

    public interface GetEventCallback {

        void getResult(boolean isOK, String msg,EventInfo eventInfo);
    }
    public interface GetEventDialogCallback {

        void getEventDialogResult(boolean isOK, String msg,EventDialogInfo eventDialogInfo);
    }

    private void getCallBack(GetEventCallback mCallback, boolean isOk, String strMsg,EventInfo eventInfo) {
        if (mCallback != null) {
            mCallback.getResult(isOk, strMsg,eventInfo);
        }
    }

    private void getDialogCallBack(GetEventDialogCallback mCallback, boolean isOk, String strMsg,EventDialogInfo eventDialogInfo) {
        if (mCallback != null) {
            mCallback.getEventDialogResult(isOk, strMsg,eventDialogInfo);
        }
    }
}
