/*
 * Posts the old and new passwords to the passport password endpoint, authenticated by the stored
 * sign-in cookie, and reports a success flag and a message to a SigninCallBack. The response is
 * parsed as SigninCallResult. On success, the sign-in cookie returned by the server is stored
 * through the inherited saveSigninCookie.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.account.BaseController;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class ChangePasswordController extends BaseController {

      public static final String HTTPS_PASSPORT_2345_COM = Constants.BASE_URL;

      public void changePassword(final Context context, String oldPassword, String newpassword,
              final SigninCallBack changeResultCallBack) {
          // The authorization header is the stored sign-in cookie.
          String authorization = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE,
                  context);
          // The endpoint is BASE_URL followed directly by clientapi/password, so BASE_URL must end
          // with a separator.
          new HttpTransactionBuilder(context).setURL(
                  HTTPS_PASSPORT_2345_COM + "clientapi/password").putParam("password", oldPassword).putParam("password_new", newpassword)
                  .setHeader(authorization).setParseTo(SigninCallResult.class).setCallback(
                          new HttpCallback() {

                              @Override
                              public void callback(int state, ResponseCluster response) {
                                  boolean isOk = false;
                                  String msg = "网络连接失败，请重试";
                                  // The body is only examined for a success transport state;
                                  // otherwise the caller gets false and the fixed network-failure
                                  // message.
                                  if (NetUtils.isSuccessResponseCode(state)) {
                                      SigninCallResult changePasswordCallResult = (SigninCallResult) response;
                                      if (changePasswordCallResult != null
                                              && changePasswordCallResult.isOk()) {
                                          isOk = true;
                                          // The cookie is saved only when isOk() holds, so a
                                          // rejected change leaves the previously stored cookie in
                                          // place.
                                          saveSigninCookie(changePasswordCallResult.signinCookie,
                                              context);
                                      }
                                      if (changePasswordCallResult != null) {
                                          // The server message replaces the default even when
                                          // isOk() is false, so the caller sees the server's
                                          // reason for a rejection.
                                          msg = changePasswordCallResult.msg;
                                      }
                                  }
                                  if (changeResultCallBack != null) {
                                      changeResultCallBack.callback(isOk, msg);
                                  }
                              }
                          }).build().execute();
      }
  }
