/*
 * Runs QQ sign-in in three steps: the Tencent SDK login yields an access token, QQProxy exchanges
 * that token with the account server, and the outcome reaches the caller's SigninCallBack. On
 * server success the sign-in cookie is saved and getUserInfo is handed the same callback, so the
 * success report comes from there and not from this class. Every failure path reports here.
 */
package com.elnezo.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.elnezo.account.model.SigninCallResult;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.QQProxy;
import com.elnezo.http.ResponseCluster;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QQController extends BaseController {

    private static final String QQ_APPKEY = "YOUR_QQ_APP_ID";

    public void signInWithQQ(Activity context, SigninCallBack callback) {
        signInWithQQ(context, callback, null);
    }

    private void signInWithQQ(final Activity context, final SigninCallBack callback, String openId) {
        Log.e("pg", "00002");
        final Tencent tencent = Tencent.createInstance(QQ_APPKEY, context);

        // A new Tencent instance is created on each attempt, and the login asks only for the
        // get_user_info scope.
        tencent.login(context, "get_user_info", new IUiListener() {
            //登录成功
            @Override
            public void onComplete(Object response) {
                Log.e("pg", "00004");
                JSONObject jsonObject = (JSONObject) response;
                String accessToken = jsonObject.optString("access_token", "");
                // The token is read first from the login response and, if it is absent or empty,
                // from the SDK's stored QQ token. If both are empty, the attempt fails without
                // contacting the server.
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = tencent.getQQToken().getAccessToken();
                }
                if (TextUtils.isEmpty(accessToken)) {
                    signInCallBack(callback, "验证失败", false);
                    return;
                }
                QQProxy proxy = new QQProxy();
                proxy.qqSignIn(QQ_APPKEY, accessToken, new HttpCallback() {
                    @Override
                    public void callback(int stateCode, ResponseCluster response) {
                        boolean success = false;
                        String msg = "网络连接失败，请重试";
                        // msg starts as the network-failure text and is replaced by the server's
                        // msg only when a result object came back, so a bad status code or a null
                        // body reports the network text.
                        if (NetUtils.isSuccessResponseCode(stateCode)) {
                            SigninCallResult signinCallResult = (SigninCallResult) response;
                            if (signinCallResult != null && signinCallResult.isOk()) {
                                success = true;
                                saveSigninCookie(signinCallResult.signinCookie, context);
                                getUserInfo(ACTION_LOGIN_QQ, callback, context);
                            }
                            if (signinCallResult != null) {
                                msg = signinCallResult.msg;
                            }
                        }
                        // A failure reaches the callback only when one was given, and
                        // changeSigninStatus is always told false.
                        if (!success) {
                            if (callback != null) {
                                signInCallBack(callback, msg, success);
                            }
                            changeSigninStatus(success, context);
                        }
                    }
                }, context, SigninCallResult.class);

            }

            //登录出错
            @Override
            public void onError(UiError uiError) {
                Log.e("pg", "00005");
                signInCallBack(callback, "验证出错", false);
            }

            @Override
            public void onCancel() {
                Log.e("pg", "00003");
                // A cancel passes a null message; QQSignInFragment's showError clears the error
                // line when it gets null.
                signInCallBack(callback, null, false);
            }
        });
    }
}
