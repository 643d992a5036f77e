/*
 * Finishes a sign-in after the credentials step. getUserInfo sends an encoded body holding only
 * sdkInfo, plus the cookie saved in Account, through SigninProxy. On a usable reply it tags the
 * user with a regType taken from the action, runs the real-name and anti-addiction checks, and
 * copies the user fields into Account storage. Every reply, failed ones included, then updates the
 * signed-in flag, reaches the SigninCallBack and triggers an honor data request. The class shares
 * static state with other code: MainDialogFragment's dialog flags and userInfo, and
 * EventDialogManager.eventContent.
 */
package com.elnezo.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elnezo.account.floating.EventDialogManager;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.UserInfo;
import com.elnezo.account.model.UserInfoCallResult;
import com.elnezo.antiaddiction.AntiAddictionTipDialog;
import com.elnezo.antiaddiction.UseStatusUtil;
import com.elnezo.honor.bean.HonorDetailLevelData;
import com.elnezo.honor.presenter.HonorPresenter;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;
import com.elnezo.time.TimerReceiver;
import com.elnezo.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseController {


    /**
     * Action codes passed to SigninProxy as strings. getUserInfo also uses them to pick the
     * regType saved with the user, and it sends ACTION_LOGIN_QQ to the server as ACTION_LOGIN.
     */
    public static final String ACTION_REGISTER = "1";//注册
    public static final String ACTION_LOGIN = "2";//手动登录
    public static final String ACTION_LOGIN_AUTO = "3";//自动登录
    public static final String ACTION_LOGIN_QQ = "4";//QQ登录
    public static final String ACTION_LOGIN_BY_PHONE_CAPTCHA = "5";//短信登录
    public static final String ACTION_QUICK_REGISTER = "6";//快速注册

    /**
     * Lets this controller call Account's setUserInfo and saveSigninedUsername. A new instance is
     * made for each use, and every write is handed the Context.
     */
    class AccountSignInProxy extends Account{
        public void setUserInfoProxy(int index, String value, Context ctx){
            setUserInfo(index, value, ctx);
        }
        public void saveSigninedUsernameProxy(String username, Context ctx){
            saveSigninedUsername(username, ctx);
        }
    }

    /**
     * errorMsg is the server's msg whenever a result was parsed, even on success. Otherwise it is
     * the fixed fallback text set in getUserInfo.
     */
    public  interface SigninCallBack {
        public void callback(boolean success, String errorMsg);
    }

    /**
     * regType is written only when it is non-empty, so a value stored earlier stays otherwise.
     * Number-like fields are stored as text through concatenation with an empty string.
     */
    protected void saveSuccessResuet(UserInfoCallResult result, Context ctx) {
        AccountSignInProxy proxy = new AccountSignInProxy();
        proxy.setUserInfoProxy(Account.INFOKEY_USERNAME, result.userInfo.uName, ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_USERID, result.userInfo.uId, ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_PASSID, result.userInfo.passid, ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_AVARTARURL, result.userInfo.avatarURL, ctx);
        if (!TextUtils.isEmpty(result.userInfo.regType)){
            proxy.setUserInfoProxy(Account.INFOKEY_REGTYPE, result.userInfo.regType, ctx);
        }

        // HASPHONE becomes "1" only when phone is non-empty and not "0". For example, a null phone
        // or "0" stores "0". The raw phone is still saved on the next line in both cases.
        proxy.setUserInfoProxy(Account.INFOKEY_HASPHONE, (TextUtils.isEmpty(result.userInfo.phone) || "0".equals(result.userInfo.phone)) ? "0" : "1", ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_PHONENUMBER, result.userInfo.phone, ctx);
        proxy.saveSigninedUsernameProxy(result.userInfo.uName, ctx);

        proxy.setUserInfoProxy(Account.INFOKEY_COINNUM, result.userInfo.coinNum + "", ctx);
        //实名认证相关字段
        proxy.setUserInfoProxy(Account.INFOKEY_ISREALNAME, result.userInfo.isRealName +"",ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_BIRTHDAY,result.userInfo.birthday,ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_REALNAME,result.userInfo.realName,ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_REALNAME_STATUS,result.userInfo.realNameStatus + "",ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_IDNO,result.userInfo.idNo,ctx);
        proxy.setUserInfoProxy(Account.INFOKEY_TOKEN,result.userInfo.token,ctx);
        // Static field read by the event dialog code. It is overwritten on every successful
        // sign-in, even with null when the reply carried no event content.
        EventDialogManager.eventContent = result.eventContent;

    }

    /**
     * getUserInfo calls this on every reply, so a failed call stores "0" and marks the user signed
     * out.
     */
    protected void changeSigninStatus(boolean isSignin, Context ctx) {
        new AccountSignInProxy().setUserInfoProxy(Account.INFOKEY_SIGNIN, isSignin ? "1" : "0", ctx);
    }

    /**
     * Stored under "signincookie" in the default shared preferences. commit writes at once rather
     * than in the background. getUserInfo in this class reads its cookie from Account's
     * INFOKEY_SIGNINCOOKIE, not from this key.
     */
    public void saveSigninCookie(String value, Context ctx){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        pref.edit().putString("signincookie", value).commit();
    }

    /**
     * Returns an empty string when no cookie was ever saved.
     */
    public String getSigninCookie(Context ctx){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString("signincookie", "");
    }

    /**
     * action decides both the code sent to the server and the regType stored. The callback runs
     * only if a request was actually sent.
     */
    protected void getUserInfo(final String action, final SigninCallBack callBack, final Context mContext) {

        Account account = Account.getExistedInstance();
        String cookie = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        String data = null;
        try {
            JSONObject body = new JSONObject();
            // If building the JSON throws, data stays null. No request is then made, and neither
            // callBack nor changeSigninStatus is ever called.
            body.put("sdkInfo", DataUtils.getSDKInfo(new PreferebceManager(mContext).getGameId(), mContext));
            data = DataUtils.strCode(body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SigninProxy signinProxy = new SigninProxy();
        if(!TextUtils.isEmpty(data)) {
            // The original action, not the mapped one, is still used inside the callback, so a
            // sign-in through ACTION_LOGIN_QQ keeps regType "1".
            signinProxy.getUserInfo(data, action.equals(ACTION_LOGIN_QQ)?ACTION_LOGIN:action, cookie, new HttpCallback() {

                @Override
                public void callback(int respCode, ResponseCluster cluster) {
                    // Starts out as failure with a fixed fallback message. That is what is
                    // reported when the response code is not a success or no result was parsed.
                    boolean success = false;
                    String errorMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
                    // The dialog flags are cleared before each reply is handled, so
                    // dealWithRealNameAndAntiAddiction may show its dialogs again for this
                    // sign-in.
                    MainDialogFragment.sIsAuthenticationDialogShown = false;
                    MainDialogFragment.sIsAntiAddictionDialogShown = false;
                    if (NetUtils.isSuccessResponseCode(respCode)) {
                        UserInfoCallResult result = (UserInfoCallResult) cluster;
                        // A success code with a result that is not ok, or that has no user info,
                        // still reports failure, but it passes on the server's msg.
                        if (result != null && result.isOk() && result.userInfo != null) {
                            if (result.userInfo != null) {
                                MainDialogFragment.userInfo = result.userInfo;

                                //注册类型标识 0-账号登录/注册 1-QQ登录 2-短信登录
                                if (action.equals(ACTION_LOGIN_QQ)) {
                                    result.userInfo.regType = "1";
                                } else if (action.equals(ACTION_LOGIN) || action.equals(ACTION_REGISTER) || action.equals(ACTION_QUICK_REGISTER)) {
                                    result.userInfo.regType = "0";
                                } else if (action.equals(ACTION_LOGIN_BY_PHONE_CAPTCHA)) {
                                    result.userInfo.regType = "2";
                                }

                                //快速注册不做实名认证或者防沉迷处理
                                if (!action.equals(ACTION_QUICK_REGISTER)) {
                                    dealWithRealNameAndAntiAddiction(result.userInfo, mContext);
                                }
                            }
                            // Runs after regType is set, so the tag chosen above is what gets
                            // stored.
                            saveSuccessResuet(result, mContext);
                            success = true;
                        }
                        // Replaces the fallback even on success, so the callback receives the
                        // server's msg in both outcomes.
                        if (result != null) {
                            errorMsg = result.msg;
                        }

                    }

                    changeSigninStatus(success, mContext);
                    if (callBack != null) {
                        signInCallBack(callBack, errorMsg, success);
                    }
                    // Called after every reply, failed ones included. The honor data is keyed by
                    // whatever user id Account holds at that moment.
                    requestHonor(mContext);
                }

            }, mContext, UserInfoCallResult.class);
        }

    }

    /**
     * On success, stores data.toString() in the "honor" preferences under "honor" plus the current
     * user id. For example, user id "42" gives the key "honor42". Failures are ignored.
     */
    public void requestHonor(final Context mContext) {
        HonorPresenter presenter = new HonorPresenter();
        presenter.requestHonorData(mContext, false, new HonorPresenter.HonorListener() {
            @Override
            public void onSuccess(HonorDetailLevelData data) {
                if (data != null) {
                    SharedPreferences sp = mContext.getSharedPreferences("honor", Context.MODE_PRIVATE);
                    sp.edit().putString("honor" + Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, mContext), data.toString()).apply();
                }
            }
            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Public entry so other code can rerun the real-name and anti-addiction checks outside a
     * sign-in reply.
     */
    public void reDealWithRealNameAndAntiAddiction(UserInfo userInfo,Context context){
        dealWithRealNameAndAntiAddiction(userInfo,context);
    }

    /**
     * 是否弹实名认证以及防沉迷弹窗
     * @param userInfo
     */
    private void dealWithRealNameAndAntiAddiction(UserInfo userInfo, Context context) {
        if (userInfo == null || context == null) return;

        // The session uid is handed to UseStatusUtil before any branch, so it is set even when the
        // real-name screen is shown instead.
        UseStatusUtil.getInstance().setSessionUid(userInfo.sessionUid);

        // Forced real-name applies when forceRealName equals Account.FORCE_REAL_NAME and
        // isShowDialog is false. FLAG_ACTIVITY_NEW_TASK is needed because the context may be an
        // application context rather than an Activity.
        if (userInfo.forceRealName == Account.FORCE_REAL_NAME && !userInfo.isShowDialog()) {
            context.startActivity(new Intent(context, AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(AuthenticationActivity.KEY_NEED_SHOW_BIND_PHONE ,AppUtil.needBindPhone()).putExtra(AuthenticationActivity.FORCE_REAL_NAME,true));
            MainDialogFragment.sIsAuthenticationDialogShown = true;
        } else {
            PreferebceManager manager = new PreferebceManager(context);
            // Anti-addiction runs only when it is enabled in PreferebceManager. A user who may not
            // play gets the tip once per reply, guarded by the flag reset in getUserInfo. A user
            // who may play starts the delayed upload task and registers the timer receiver.
            if (manager.isAntiAddiction()) {
                if (userInfo.userCanPlay != UserInfo.TYPE_CAN_PLAY) {
                    if (!MainDialogFragment.sIsAntiAddictionDialogShown) {
                        context.startActivity(new Intent(context, AntiAddictionTipDialog.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_tip",userInfo.antiAddictionTips));
                        MainDialogFragment.sIsAntiAddictionDialogShown = true;
                    }
                } else {
                    UseStatusUtil.getInstance().startDelayUploadTask();
                    TimerReceiver.getInstance().register(context);
                }
            }
        }

    }

    /**
     * The single point where the outcome reaches the caller, so subclasses can override it to
     * change delivery.
     */
    protected void signInCallBack(SigninCallBack callBack, String errorMsg, boolean success) {
        if (callBack != null) {
            callBack.callback(success, errorMsg);
        }
    }


}
