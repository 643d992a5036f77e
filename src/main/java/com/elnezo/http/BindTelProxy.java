/*
 * Sends each phone request to its own account-host endpoint, and the result reaches the callback
 * parsed into clazz. Every public method starts from builder(), which sets the URL, the mid
 * parameter, the cookie header, the result class and the callback. The method then adds only its
 * own form fields before build().execute(). No state is kept between calls, so the caller must
 * follow the old-phone-then-new-phone sequence.
 */
package com.elnezo.http;

import android.content.Context;

/**
 * Binding or changing the account's phone. Each call sends the sign-in cookie (Account slot 15,
 * "I=...;HttpOnly") as the header. Changing a bound phone goes: a code to the old phone
 * (sendVerifyCode), its check (checkVerifyCode), a code to the new phone carrying the checked old
 * code as validata (sendEditCode), then editTel.
 */
public class BindTelProxy {

    /**
     * BASE_URL already ends with "/", so each path is appended without a leading slash.
     */
    private static final String URL_SEND_BIND_CODE = Constants.BASE_URL + "clientapi/phone/SendBindCode";
    private static final String URL_BIND = Constants.BASE_URL + "clientapi/phone/Bind";
    private static final String URL_SEND_VERIFY_CODE = Constants.BASE_URL + "clientapi/phone/SendVerifyCode";
    private static final String URL_CHECK_VERIFY_CODE = Constants.BASE_URL + "clientapi/phone/CheckVerifyCode";
    private static final String URL_SEND_EDIT_CODE = Constants.BASE_URL + "clientapi/phone/SendEditCode";
    private static final String URL_EDIT = Constants.BASE_URL + "clientapi/phone/Edit";

    public void sendBindCode(String cookie, String tel, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        builder(URL_SEND_BIND_CODE, cookie, context, clazz, callback).putParam("tel", tel).build().execute();
    }

    public void sendVerifyCode(String cookie, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        builder(URL_SEND_VERIFY_CODE, cookie, context, clazz, callback).build().execute();
    }

    public void checkVerifyCode(String cookie, String verifyCode, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        builder(URL_CHECK_VERIFY_CODE, cookie, context, clazz, callback).putParam("verifyCode", verifyCode).build().execute();
    }

    public void sendEditCode(String cookie, String tel, String validata, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        // The new phone goes as tel, the same field name sendBindCode uses, next to validata.
        builder(URL_SEND_EDIT_CODE, cookie, context, clazz, callback).putParam("tel", tel).putParam("validata", validata).build().execute();
    }

    public void bindTel(String cookie, String tel, String checkcode, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        // A first binding names the phone tel, while editTel names it newtel; both send the
        // received code as checkcode.
        builder(URL_BIND, cookie, context, clazz, callback).putParam("tel", tel).putParam("checkcode", checkcode).build().execute();
    }

    public void editTel(String cookie, String newtel, String checkcode, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        builder(URL_EDIT, cookie, context, clazz, callback).putParam("newtel", newtel).putParam("checkcode", checkcode).build().execute();
    }

    private HttpTransactionBuilder builder(String url, String cookie, Context context, Class<? extends ResponseCluster> clazz, HttpCallback callback) {
        // Each request is built fresh, so no builder settings carry over between calls. The cookie
        // string is passed whole as the header value.
        return new HttpTransactionBuilder(context)
                .setURL(url)
                .putParam("mid", PhoneData.MID)
                .setHeader(cookie)
                .setParseTo(clazz)
                .setCallback(callback);
    }
}
