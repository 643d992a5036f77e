// Stand-in for the QQ sign-in SDK: lets the code run; no real sign-in service is reached.
// login() always succeeds: on the main thread it answers the listener's onComplete with a
// JSONObject {"access_token"} whose token the stand-in derives from the app id, so the same
// player gets the same token (and the same QQ user) at each login.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;
    private volatile QQToken token = new QQToken(null);

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String accessToken = "standin-" + appId;
        token = new QQToken(accessToken);
        final JSONObject response = new JSONObject();
        try {
            response.put("access_token", accessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public QQToken getQQToken() {
        return token;
    }
}
