package com.elnezo.http;

import android.content.Context;

import com.elnezo.account.model.Account;

/**
 * Real-name requests: the signed-in user's status, and the submission of name and ID number.
 * data is the encoded {"request":{...},"sdkInfo":{...}}; the sign-in cookie goes as the header.
 */
public class AuthenticationProxy {

    public void getUserRealInfo(String data, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        send(Constants.URL_REAL_NAME_INFO, data, callback, context, clazz);
    }

    public void authentication(String data, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        send(Constants.URL_REAL_NAME_AUTH, data, callback, context, clazz);
    }

    private void send(String url, String data, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        new HttpTransactionBuilder(context)
                .setURL(url)
                .putParam("data", data)
                .putParam("platform", PhoneData.PLATFORM)
                .setHeader(Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, context))
                .setParseTo(clazz)
                .setCallback(callback)
                .build().execute();
    }
}
