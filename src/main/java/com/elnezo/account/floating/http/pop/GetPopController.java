/*
 * Fetches activity-notice popup content by sending a non-empty encoded request through PopProxy
 * and parsing the reply as PopDialogCallResult. The outcome is reported once through
 * GetPopDialogCallback with a success flag, a message and a PopDialogInfo. Empty input reports
 * failure at once without a request.
 */
package com.elnezo.account.floating.http.pop;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.floating.http.EventInfo;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class GetPopController {

    private PopProxy proxy = new PopProxy();

    /**
     * 获取活动提示弹框
     *
     * @param context
     * @param datas
     * @param callback
     */
    public void getEventDialog(Context context, String datas, final GetPopDialogCallback callback) {
        if (TextUtils.isEmpty(datas)) {
            getDialogCallBack(callback, false, "获取失败", null);
            return;
        }
        proxy.getPopInfo(datas, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isOk = false;
                String msg = "";
                // Stays the empty default only when the transport fails. Otherwise it is replaced
                // by the parsed info, which is null unless the body code was 200.
                PopDialogInfo data = new PopDialogInfo();

                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    PopDialogCallResult result = (PopDialogCallResult) response;
                    // Success requires body code 200. For example, a transport success whose body
                    // failed to parse carries code -1, so isOk stays false and the parse-error
                    // message is passed on.
                    if (result != null && result.code == 200) {
                        isOk = true;
                    }
                    msg = result.msg;
                    data = result.eventDialogInfo;
                } else {
                    msg = "网络连接失败，请重试";
                }
                getDialogCallBack(callback, isOk, msg, data);

            }
        }, context, PopDialogCallResult.class);

    }

    private void getCallBack(GetPopCallback callback, boolean isOk, String msg, EventInfo eventInfo) {
        if (callback != null) {
            callback.getResult(isOk, msg, eventInfo);
        }
    }

    /**
     * Every path through getEventDialog ends here exactly once, and a null callback is ignored.
     */
    private void getDialogCallBack(GetPopDialogCallback callback, boolean isOk, String msg, PopDialogInfo eventDialogInfo){
        if (callback != null) {
            callback.getEventDialogResult(isOk,msg,eventDialogInfo);
        }
    }



    public interface GetPopCallback {
        public void getResult(boolean isOk, String msg, EventInfo eventInfo);
    }

    /**
     * Receives the single outcome of getEventDialog. popDialogInfo is null when the input was
     * empty or the body code was not 200.
     */
    public interface GetPopDialogCallback {
        public void getEventDialogResult(boolean isOk, String msg, PopDialogInfo popDialogInfo);
    }



}
