/*
 * Adapts the game's calls to the SDK's clients and turns their answers into JSON results for a
 * ZySDKListener. Sign-in, payment and role reports each start a client call with a callback. The
 * callback builds a JSONObject from result(success), adds fields for that call and passes it to
 * onResult under an event name: OnLoginResult, OnPayResult or OnReportResult. The activity, game
 * id and listener given to the constructor are shared by every call. pay, userCenter and the
 * reports use the stored activity, while login and logout use the one passed in. Resume and pause
 * are forwarded to Game2345SDK, and the other lifecycle hooks have empty bodies.
 */
package com.zysdk.service;

import android.app.Activity;
import android.content.Intent;

import com.drareria.pay.PayCallback;
import com.drareria.pay.PayClient;
import com.drareria.user.SigninCallback;
import com.drareria.user.User;
import com.drareria.user.UserClient;
import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.NetActionController;
import com.zysdk.listener.ZySDKListener;
import com.zysdk.service.entity.CreateRoleParams;
import com.zysdk.service.entity.LevelUpParams;
import com.zysdk.service.entity.LoginParams;
import com.zysdk.service.entity.PayParams;
import com.zysdk.service.entity.ZyCustomEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's service once the SDK is initialised: it hands each call to the SDK's entry points
 * and reports their results to the listener.
 */
public class ZyService {

    private final Activity activity;
    private final String gameId;
    private final ZySDKListener listener;

    public ZyService(Activity activity, String gameId, ZySDKListener listener) {
        this.activity = activity;
        this.gameId = gameId;
        this.listener = listener;
    }

    public void login(Activity activity) {
        new UserClient().signIn(activity, new SigninCallback() {
            @Override
            public void signInResult(boolean isSignIn, User user) {
                // The listener is called on a failed sign-in too, with success false. The user's
                // fields are added only when a User object came back.
                JSONObject data = result(isSignIn);
                try {
                    if (user != null) {
                        data.put("uid", user.uId).put("name", user.uName).put("token", user.uToken)
                                .put("authenticated", user.isAuthenticated).put("birthday", user.birthday);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onResult("OnLoginResult", data);
            }
        }, gameId);
    }

    /** The result reaches the game through the quit listener's signOutResult. */
    public void logout(Activity activity) {
        new UserClient().signOut(activity, null);
    }

    public void pay(final PayParams params) {
        // The money string is parsed to a float before the client is called, so "6" is sent as
        // 6.0. A null or non-numeric amount throws here, on the caller's thread.
        new PayClient().pay(activity, new PayCallback() {
            @Override
            public void payResult(boolean success, String code) {
                try {
                    // Example: order "o1" gives {success, code, orderId:"o1"}. If a put throws,
                    // nothing reaches the listener for this payment.
                    listener.onResult("OnPayResult", result(success).put("code", code).put("orderId", params.getOrderId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, gameId, params.getOrderId(), Float.parseFloat(params.getMoney()), false);
    }

    public void userCenter(ZyCustomEntity entity) {
        FloatingActivity.actionStart(activity, "个人中心");
    }

    public void quit(Activity activity) {
        Game2345SDK.quitGame();
    }

    public void loginReport(LoginParams p, ZySDKListener callback) {
        report("login", p, "", callback);
    }

    public void createRoleReport(CreateRoleParams p, ZySDKListener callback) {
        report("createRole", p, "", callback);
    }

    public void exitReport(LoginParams p, ZySDKListener callback) {
        report("exit", p, "", callback);
    }

    public void levelUpReport(LevelUpParams p, ZySDKListener callback) {
        // The level-up report is the only one that sends an extend value, the role's creation
        // time; the other reports send "".
        report("levelUp", p, p.getRoleCTime(), callback);
    }

    /** OnReportResult tells whether the server took the report. */
    private void report(final String type, LoginParams p, String extend, final ZySDKListener callback) {
        // The role level goes through Integer.parseInt before any request is made, so a null or
        // non-numeric level throws NumberFormatException and no report is sent.
        new UserClient().collectGameData(activity, gameId, type, p.getZoneId(), p.getZoneName(), p.getRoleId(),
                p.getRoleName(), Integer.parseInt(p.getRoleLevel()), extend, new HttpCallback() {
                    @Override
                    public void callback(int code, ResponseCluster result) {
                        // The report counts as taken only when the HTTP code counts as a success
                        // and the response's own code is 200. The event's type field tells the
                        // listener which report this was.
                        boolean taken = NetUtils.isSuccessResponseCode(code)
                                && ((NetActionController.ActionResult) result).code == 200;
                        try {
                            callback.onResult("OnReportResult", result(taken).put("type", type));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        Game2345SDK.onResume(activity);
    }

    public void onPause(Activity activity) {
        Game2345SDK.onPause(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static JSONObject result(boolean success) {
        try {
            return new JSONObject().put("success", success);
        } catch (JSONException e) {
            // put with a boolean is declared to throw JSONException. Rethrowing it unchecked lets
            // callers chain result(...) inside expressions.
            throw new IllegalStateException(e);
        }
    }
}
