/*
 * Checks a signed-in user's real-name status with the server and reports it to two listeners: the
 * registered AuthenticationCallBack gets BackData as a JSON string, and the game callback gets a
 * bare status int. Users whose status needs verification are sent to AuthenticationActivity.
 * onAuthenticationResponse maps a later verification response using the submit-time codes. One
 * lazily created singleton holds the single listener, so setCallBack must be called before
 * checkAuthentication for that listener to hear the result.
 */
package com.elnezo.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.AuthenticationCallResult;
import com.elnezo.http.AuthenticationProxy;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.update.GameCallback;
import com.elnezo.util.Game2345SDK;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationManager {

    private static AuthenticationManager mInstance;
    /**
     * The one registered listener; every report checks it for null, so with none set only the game
     * callback is told.
     */
    private AuthenticationCallBack mCallBack;

    //FOR cp
    private class BackData {
        public int verifyStatus;//认证状态：1用户未登录，2认证成功，3认证失败，4已认证，5请求错误，6认证请求错误，7其他错误，8 STATUS_UNDER
        public int age;
        public String idCardNum;
        public String birthday;
        public boolean overSea;
        public String name;
        public String phoneNum;
    }

    /**
     * STATUS_SUCCESS (2) and STATUS_FAIL (3) are reported only by onAuthenticationResponse, and
     * STATUS_SUCCESSED (4) only by requestUserInfo. STATUS_UNDER (8) comes from both when the
     * server status is 2 or 5.
     */
    public final static int STATUS_FAIL = 3;
    public final static int STATUS_SUCCESSED = 4;
    public final static int STATUS_SUCCESS = 2;
    public final static int STATUS_UNDER = 8;
    private final static int STATUS_UN_LOGIN = 1;
    private final static int STATUS_REQUEST_ERROR = 5;
    private final static int STATUS_AUTHENTICATION_REQUEST_ERROR = 6;
    private final static int STATUS_OTHER_ERROR = 7;

    /**
     * Double-checked lazy creation under the class lock, so every caller shares the same instance
     * and the same listener.
     */
    public static AuthenticationManager getInstance() {
        if (mInstance == null) {
            synchronized (AuthenticationManager.class) {
                if (mInstance == null) {
                    mInstance = new AuthenticationManager();
                }
            }

        }
        return mInstance;
    }

    /**
     * Returns the singleton so calls can chain, e.g.
     * getInstance().setCallBack(cb).checkAuthentication(true, ctx).
     */
    public AuthenticationManager setCallBack(AuthenticationCallBack callBack) {
        this.mCallBack = callBack;
        return mInstance;
    }

    public void checkAuthentication(final boolean hideCloseBtnAndInterceptBack, Context context) {
        // A null context or no signed-in local account reports status 1 to both listeners and
        // makes no network request.
        if (context == null || !Account.getExistedInstance().isLocalAccountSignin(context)) {
            if (mCallBack != null) {
                BackData data = new BackData();
                data.verifyStatus = STATUS_UN_LOGIN;
                mCallBack.onAuthentication(toJsonString(data));
            }
            GameCallback callback = Game2345SDK.getGameCallback();
            if (callback != null) {
                callback.onAuthentication(STATUS_UN_LOGIN);
            }
            return;
        }
        requestUserInfo(context, hideCloseBtnAndInterceptBack);
    }

    private void requestUserInfo(final Context context, final boolean hideCloseBtnAndInterceptBack) {
        // Builds {request:{uid}, sdkInfo} and encodes it with DataUtils.strCode. If that yields no
        // code, no request is made and neither listener is called.
        String code = null;
        try {
            JSONObject request = new JSONObject();
            request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));

            JSONObject body = new JSONObject();
            body.put("request", request);
            body.put("sdkInfo", DataUtils.getSDKInfo(new PreferebceManager(context).getGameId(), context));
            code = DataUtils.strCode(body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(code)) {
            new AuthenticationProxy().getUserRealInfo(code, new HttpCallback() {

                @Override
                public void callback(int httpstatus, ResponseCluster response) {
                    // A failed HTTP status and a response of another type both fall through to the
                    // last branch, which reports status 5.
                    if (NetUtils.isSuccessResponseCode(httpstatus) && response instanceof AuthenticationCallResult) {
                        AuthenticationCallResult obj = (AuthenticationCallResult) response;
                        if (obj.code == 200) {
                            int status = obj.realNameStatus;
                            // Server status 1 is reported as 4, and 2 or 5 as 8. For example,
                            // realNameStatus 5 gives verifyStatus 8 with the age, ID, birthday,
                            // name and phone copied over.
                            if (status == 1 || status == 2 || status == 5) {
                                if (mCallBack != null) {
                                    BackData data = new BackData();
                                    data.verifyStatus = status == 1 ? STATUS_SUCCESSED : STATUS_UNDER;
                                    data.age = obj.age;
                                    data.idCardNum = obj.idNo;
                                    data.birthday = obj.birthday;
                                    data.overSea = obj.oversea;
                                    data.name = obj.realName;
                                    data.phoneNum = obj.phone;
                                    mCallBack.onAuthentication(toJsonString(data));
                                }
                                GameCallback callback = Game2345SDK.getGameCallback();
                                if (callback != null) {
                                    callback.onAuthentication(status == 1 ? STATUS_SUCCESSED : STATUS_UNDER);
                                }
                            } else {// 启动进入实名认证
                                try {
                                    // The new-task flag lets this start from a non-Activity
                                    // context. If starting the activity throws, both listeners get
                                    // status 7 instead.
                                    Intent i = new Intent(context, AuthenticationActivity.class);
                                    i.putExtra(AuthenticationActivity.KEY_HIDE_CLOSE_BTN_AND_INTERCEPT_BACK, hideCloseBtnAndInterceptBack);
                                    i.putExtra(AuthenticationActivity.KEY_FROM_AUTH_MANAGER, true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } catch (Throwable e) {
                                    if (mCallBack != null) {
                                        BackData data = new BackData();
                                        data.verifyStatus = STATUS_OTHER_ERROR;
                                        mCallBack.onAuthentication(toJsonString(data));
                                    }
                                    GameCallback callback = Game2345SDK.getGameCallback();
                                    if (callback != null) {
                                        callback.onAuthentication(STATUS_OTHER_ERROR);
                                    }
                                }
                            }
                        } else {
                            // A response code other than 200 is treated like a transport failure
                            // and reports status 5.
                            if (mCallBack != null) {
                                BackData data = new BackData();
                                data.verifyStatus = STATUS_REQUEST_ERROR;
                                mCallBack.onAuthentication(toJsonString(data));
                            }
                            GameCallback callback = Game2345SDK.getGameCallback();
                            if (callback != null) {
                                callback.onAuthentication(STATUS_REQUEST_ERROR);
                            }
                        }
                    } else {
                        if (mCallBack != null) {
                            BackData data = new BackData();
                            data.verifyStatus = STATUS_REQUEST_ERROR;
                            mCallBack.onAuthentication(toJsonString(data));
                        }
                        GameCallback callback = Game2345SDK.getGameCallback();
                        if (callback != null) {
                            callback.onAuthentication(STATUS_REQUEST_ERROR);
                        }
                    }
                }
            }, context, AuthenticationCallResult.class);
        }
    }

    /**
     * Any Gson failure yields an empty string, so a listener may receive "" instead of JSON.
     */
    private String toJsonString(BackData backData) {
        String data = "";
        try {
            data = new Gson().toJson(backData);
        } catch (Throwable e) {
            data = "";
        }
        return data;
    }

    /**
     * AuthenticationActivity calls this from onDestroy when it was launched with
     * KEY_FROM_AUTH_MANAGER.
     */
    public void dismissDialog() {
        if (mCallBack != null) mCallBack.onDialogDismiss();
    }

    /**
     * AuthenticationActivity calls this from onCreate when it was launched with
     * KEY_FROM_AUTH_MANAGER.
     */
    public void showDialog() {
        if (mCallBack != null) mCallBack.onDialogShow();
    }

    /**
     * Maps 1, 2 and 5 the same way as requestUserInfo, except status 1 reports STATUS_SUCCESS. Any
     * other status reports STATUS_FAIL. A non-200 code or an unsuccessful httpStatus reports
     * STATUS_AUTHENTICATION_REQUEST_ERROR.
     */
    public void onAuthenticationResponse(int httpStatus, ResponseCluster response) {
        if (NetUtils.isSuccessResponseCode(httpStatus) && response instanceof AuthenticationCallResult) {
            AuthenticationCallResult obj = (AuthenticationCallResult) response;
            if (obj.code == 200) {
                int status = obj.realNameStatus;
                if (status == 1 || status == 2 || status == 5) {
                    if (mCallBack != null) {
                        BackData data = new BackData();
                        data.verifyStatus = status == 1 ? STATUS_SUCCESS : STATUS_UNDER;
                        data.age = obj.age;
                        data.idCardNum = obj.idNo;
                        data.birthday = obj.birthday;
                        data.overSea = obj.oversea;
                        data.name = obj.realName;
                        data.phoneNum = obj.phone;
                        mCallBack.onAuthentication(toJsonString(data));
                    }
                    GameCallback callback = Game2345SDK.getGameCallback();
                    if (callback != null) {
                        callback.onAuthentication(status == 1 ? STATUS_SUCCESS : STATUS_UNDER);
                    }
                } else {
                    // Every other server status, e.g. 3, lands here, and the listener gets only
                    // verifyStatus 3 with no user fields.
                    if (mCallBack != null) {
                        BackData data = new BackData();
                        data.verifyStatus = STATUS_FAIL;
                        mCallBack.onAuthentication(toJsonString(data));
                    }
                    GameCallback callback = Game2345SDK.getGameCallback();
                    if (callback != null) {
                        callback.onAuthentication(STATUS_FAIL);
                    }
                }
            } else {
                if (mCallBack != null) {
                    BackData data = new BackData();
                    data.verifyStatus = STATUS_AUTHENTICATION_REQUEST_ERROR;
                    mCallBack.onAuthentication(toJsonString(data));
                }
                GameCallback callback = Game2345SDK.getGameCallback();
                if (callback != null) {
                    callback.onAuthentication(STATUS_AUTHENTICATION_REQUEST_ERROR);
                }
            }
        } else {
            if (mCallBack != null) {
                BackData data = new BackData();
                data.verifyStatus = STATUS_AUTHENTICATION_REQUEST_ERROR;
                mCallBack.onAuthentication(toJsonString(data));
            }
            GameCallback callback = Game2345SDK.getGameCallback();
            if (callback != null) {
                callback.onAuthentication(STATUS_AUTHENTICATION_REQUEST_ERROR);
            }
        }
    }

    /**
     * Only forwards to the listener's deprecated onCloseBtnClick; with no listener registered it
     * does nothing.
     */
    public void onCloseBtnClick() {
        if (mCallBack != null) mCallBack.onCloseBtnClick();
    }

}
