// Stand-in for the QQ sign-in SDK: lets the code run; no real sign-in service is reached.
// login() always succeeds: on the main thread it answers the listener's onComplete with a
// JSONObject {"openid", "access_token", "expires_in"} whose token the stand-in makes up itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private volatile QQToken token = new QQToken(null);

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String accessToken = "standin-" + UUID.randomUUID();
        token = new QQToken(accessToken);
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", "standin-openid-" + UUID.randomUUID());
            response.put("access_token", accessToken);
            response.put("expires_in", 7776000);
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
