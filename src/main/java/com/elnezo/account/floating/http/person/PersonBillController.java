/*
 * Fetches a user's bill by checking the encoded request string and handing it to PersonBillProxy
 * with PersonBillCallResult as the parse target. It then reduces the HTTP outcome to one
 * GetPersonCallback call carrying a success flag, a message and a bean. Empty input ends at once
 * without a network request.
 */
package com.elnezo.account.floating.http.person;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.floating.person.bean.PersonBillBean;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class PersonBillController {

    private PersonBillProxy proxy = new PersonBillProxy();


    /**
     * 获取个人账单消息
     * @param context
     * @param datas
     * @param callback
     */
    public void getPersonBill(Context context, String datas, final GetPersonCallback callback) {
        // Null or empty data reports failure with a null bean and never reaches the proxy.
        if (TextUtils.isEmpty(datas)) {
            getCallBack(callback, false, "获取失败", null);
            return;
        }
        proxy.getPersonBill(datas, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isOk = false;
                String msg = "";
                // This empty default is reported only when the transport fails. Otherwise it is
                // replaced by the parsed bean, which is null unless the body code was 200 and
                // carried a data object.
                PersonBillBean data = new PersonBillBean();

                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    PersonBillCallResult result = (PersonBillCallResult) response;
                    // Success needs both a successful transport code and body code 200. A body
                    // that failed to parse carries code -1, so isOk stays false and the
                    // parse-error message is passed on.
                    if (result != null && result.code == 200) {
                        isOk = true;
                    }
                    msg = result.msg;
                    data = result.personBillBean;
                } else {
                    msg = "网络连接失败，请重试";
                }
                getCallBack(callback, isOk, msg, data);

            }
        }, context, PersonBillCallResult.class);
    }


    /**
     * Dispatch tolerates a null callback, so callers may omit it.
     */
    private void getCallBack(GetPersonCallback callback, boolean isOk, String msg, PersonBillBean personBillBean) {
        if (callback != null) {
            callback.getResult(isOk, msg, personBillBean);
        }
    }


    public interface GetPersonCallback {
        public void getResult(boolean isOk, String msg, PersonBillBean personBillBean);
    }




}
