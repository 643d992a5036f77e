/*
 * Static entry point that the host game calls. init sets up statistics and the contexts, and it
 * fetches the remote SDK config only after the privacy dialog has been accepted. showPrivacy shows
 * that dialog. On agree it stores the flag and fetches the config; on refusal or cancel it reports
 * the refusal and calls the registered quit callback. checkUpdate looks for an update, and when
 * none is needed, showEventdialog requests an event popup whose result goes to a handler that
 * starts EventActivity. The game id, the last activity, the event fields and the callbacks all
 * live in static fields shared by these calls.
 */
package com.elnezo.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnezo.account.AuthenticationCallBack;
import com.elnezo.account.AuthenticationManager;
import com.elnezo.account.PrivacyCallBack;
import com.elnezo.account.WebViewActivity;
import com.elnezo.account.floating.EventActivity;
import com.elnezo.account.floating.FloatManager;
import com.elnezo.account.floating.FloatView;
import com.elnezo.account.floating.http.EventDialogInfo;
import com.elnezo.account.floating.http.GetEventController;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.ConfigInfoCallResult;
import com.elnezo.http.BaseHttpCallback;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpConfig;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;
import com.elnezo.update.GameCallback;
import com.elnezo.update.QuitGameCallback;
import com.elnezo.update.UpdateUtils;
import com.ipaynow.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.ipaynow.plugin.presenter.PayMethodActivity;
import com.drareria.pay.PayActivity;
import com.pelvivia.WlbConfigure;
import com.pelvivia.WlbStatistic;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Game2345SDK {
    //接入的游戏id
    private static String mGameId;

    //游戏上下文是activity
    private static Activity mContext;

    //游戏上下文
    private static Context mApplicationContext;

    //是否展示活动弹窗
    public static boolean showEventdialog;

    /**
     * The event request callback sends this message code to the handler. The title, content and
     * both URL fields hold the last event returned by the server until the handler reads them.
     */
    private static final int SHOW_EVENT_ACTIVITY = 1;
    private static String title;
    private static String content;
    private static String contentUrl;
    private static String contentUrlLand;
    private static final int SHOW_EVENT_TOAST = 2;

    //收到消息后显示活动弹窗
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SHOW_EVENT_ACTIVITY is handled. The activity starts only while showEventdialog
            // is true, and the flag is cleared first so a repeated message does not open it again.
            if (msg.what == SHOW_EVENT_ACTIVITY) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                //直接显示eventActivity
                if (showEventdialog) {
                    showEventdialog = false;
                    Intent intent = new Intent(mContext, EventActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("contentUrl", contentUrl);
                    intent.putExtra("contentUrlLand",contentUrlLand);
                    mContext.startActivity(intent);
                    // Records that the popup was shown by storing "0" under eventdialog2345 in the
                    // default shared preferences. commit writes synchronously.
                    sp.edit().putString("eventdialog2345", "0").commit();
                }
            }
        }
    };

    public static String getGameId() {
        return mGameId;
    }

    /**
     * 初始化SDK
     */
    public static void init(Application context, final String gameId) {

        // A null application turns init into a no-op and leaves every static field unset.
        if (context == null) return;

        mApplicationContext = context.getApplicationContext();

        mGameId = gameId;

        // The three payment activities go onto the statistics library's activity black list before
        // its init runs.
        WlbConfigure.getActivityBlackList().add(PayActivity.class);
        WlbConfigure.getActivityBlackList().add(PayMethodActivity.class);
        WlbConfigure.getActivityBlackList().add(WeChatNotifyActivity.class);
        WlbConfigure.setDebugEnable(HttpConfig.DEBUG);
        WlbConfigure.setMainChannel(mGameId);
        WlbStatistic.init(context);

        // AppUtil receives the real application here. Without this call, AppUtil.getContext falls
        // back to a freshly created Application for later callers such as needBindPhone.
        AppUtil.init(context);

        // No config request is sent until the user accepts the privacy dialog. The agree button in
        // showPrivacy calls initConfig itself, so the config is still fetched after the early
        // return.
        if (!hasShownPrivacyPolicy(mApplicationContext)) {
            return;
        }

        initConfig(gameId);
    }

    private static void initConfig(final String gameId) {

        // The game id is stored first because the request builder below reads it back from
        // PreferebceManager, not from the parameter.
        PreferebceManager preferebceManager = new PreferebceManager(mApplicationContext);
        preferebceManager.setGameId(gameId);

        initConfig(mApplicationContext,
                new HttpCallback() {
                    @Override
                    public void callback(int code, ResponseCluster result) {
                        // Only a success code writes the config. On any other code nothing is
                        // saved here.
                        if (NetUtils.isSuccessResponseCode(code)) {
                            ConfigInfoCallResult callResult = (ConfigInfoCallResult) result;

                            saveConfigInfo(mApplicationContext, callResult);
                        }
                    }
                }

        );
    }

    /**
     * Writes the save time and then copies each server flag, contact field and agreement URL into
     * PreferebceManager. showPrivacy's links and AppUtil.needBindPhone later read these values.
     */
    private static void saveConfigInfo(Context context, ConfigInfoCallResult callResult) {
        if (context == null && callResult == null) {
            return;
        }

        PreferebceManager preferebceManager = new PreferebceManager(context);
        preferebceManager.setSaveConfigTime();
        preferebceManager.setShowQQLogin(callResult.showQQLogin);
        preferebceManager.setTipsAuthen(callResult.tipsAuthen);
        preferebceManager.setContactTel(callResult.contactTel);
        preferebceManager.setContactQQ(callResult.contactQQ);
        preferebceManager.setTipsForQQLogin(callResult.tipsForQQLogin);
        preferebceManager.setAntiAddiction(callResult.antiAddiction);
        preferebceManager.setForceBindPhone(callResult.bindPhone);
        preferebceManager.setAgreementUrl(callResult.userAgreement);
        preferebceManager.setPrivacyUrl(callResult.privacyAgreement);
        preferebceManager.setTeenProtocol(callResult.teenProtocol);
        preferebceManager.setQQ(callResult.qq);
        preferebceManager.setTelephone(callResult.telephone);
    }

    private static void initConfig(final Context context, BaseHttpCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        PreferebceManager preferebceManager = new PreferebceManager(context);
        preferebceManager.getSaveConfigTime();

        // If building or encoding the payload throws, the error is printed, encryptStr stays null,
        // and the request is still built and executed with that value as the data parameter.
        String encryptStr = null;
        try {
            JSONObject jData = new JSONObject();
            jData.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(), context));
            encryptStr = DataUtils.strCode(jData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends the encoded sdkInfo and the platform to the getSdkConfig endpoint. The builder
        // parses the reply into ConfigInfoCallResult before it calls the callback.
        HttpTransactionBuilder builder = new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL
                        + "/index.php?c=apiGameSdk&d=getSdkConfig")
                .putParam("data", encryptStr)
                .putParam("platform", PhoneData.PLATFORM)
                .setParseTo(ConfigInfoCallResult.class)
                .setCallback(callback);
        builder.build().execute();

    }

    public static void showPrivacy(final Activity activity, final PrivacyCallBack callback){
        // Already accepted: skip the dialog and report agreement to the callback and the
        // statistics library at once.
        if(hasShownPrivacyPolicy(activity)){
            if (callback != null) {
                callback.onAgree();
            }
            // 统计隐私授权过程
            WlbConfigure.submitPolicyGrantResult(true);
            return;
        }

        // The style, layout and view ids are looked up by name at run time through Utils, so the
        // resources must exist under these names.
        final Dialog checkDialog = new Dialog(activity, Utils.getStyle(activity, "dialog_belongto2345"));

        View dialogView = LayoutInflater.from(activity).inflate(Utils.getLayout(activity, "dialog_agree_privacy"), null);

        TextView tvAgreeTips = (TextView) dialogView.findViewById(Utils.getId(activity,"tv_agree_tips"));
        SpannableStringBuilder text = new SpannableStringBuilder();
        String content = "欢迎您体验手助SDK提供的服务。由于您当前体验的游戏集成了手助SDK，因此我们以本弹窗形式单独征求您的同意，以便我们有权处理您的个人信息。为了保障您的个人权益，请您在体验前务必详细阅读《用户协议》、《隐私政策》和《青少年保护协议》，点击同意即视为您已阅读了解并同意。\n\n" +
                "为了提供更好的服务体验，我们将可能获取以下设备权限：\n" +
                "设备信息权限：读取唯一设备标识（Android ID、MAC），用于保障数据安全\n" +
                "存储权限：用于实现对游戏资源及相关文件的缓存与取用\n\n" +
                "特别说明：您当前体验的游戏（也称“游戏方”）将与您另行约定用户协议、隐私政策，并处理您的个人信息。除手助SDK声明的部分外，游戏方与您单独约定的事项与手助SDK无关。";
        // Each of the three link names below is found with indexOf in content. Each gets a
        // clickable span plus a blue color span, so every name must appear verbatim in content.
        // For example, the six-character user agreement name spans from its index up to index+6.
        text.append(content);
        String user = "《用户协议》";
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //设置文本的点击事件
                toWebView(new PreferebceManager(activity).getAgreementUrl(), activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super means ClickableSpan applies neither its link
                // color nor its underline. The blue comes only from the separate
                // ForegroundColorSpan.
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        }, content.indexOf(user), content.indexOf(user) + user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), content.indexOf(user), content.indexOf(user) + user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = "《隐私政策》";
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //设置文本的点击事件
                toWebView(new PreferebceManager(activity).getPrivacyUrl(), activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        }, content.indexOf(privacy), content.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), content.indexOf(privacy), content.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String teenProtocol = "《青少年保护协议》";
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //设置文本的点击事件
                toWebView(new PreferebceManager(activity).getTeenProtocol(), activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        }, content.indexOf(teenProtocol), content.indexOf(teenProtocol) + teenProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), content.indexOf(teenProtocol), content.indexOf(teenProtocol) + teenProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Sets the spanned text built above, which holds the three clickable, colored agreement
        // names.
        tvAgreeTips.setText(text);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tvAgreeTips.setMovementMethod(LinkMovementMethod.getInstance());

        dialogView.findViewById(Utils.getId(activity, "tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is stored first so later init calls pass the check and fetch the
                // config. initConfig then runs at once, because the earlier init returned before
                // reaching it.
                setShownPrivacyPolicy(activity);
                checkDialog.dismiss();

                initConfig(mGameId);

                if (callback != null) {
                    callback.onAgree();
                }
                // 统计隐私授权过程
                WlbConfigure.submitPolicyGrantResult(true);

            }
        });

        //退出游戏
        dialogView.findViewById(Utils.getId(activity, "tv_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusal path: report to the callback and the statistics library, then let the
                // game quit through the registered callback if one is set.
                checkDialog.dismiss();
                if (callback != null) {
                    callback.onDisagree();

                }
                // 统计隐私授权过程
                WlbConfigure.submitPolicyGrantResult(false);

                if(quitGameCallback != null){
                    quitGameCallback.quitGame();
                }

            }
        });
        //返回退出游戏
        checkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, for example with the back key, follows the same refusal
                // path as the disagree button.
                dialog.dismiss();
                if (callback != null) {
                    callback.onDisagree();
                }

                // 统计隐私授权过程
                WlbConfigure.submitPolicyGrantResult(false);

                if(quitGameCallback != null){
                    quitGameCallback.quitGame();
                }

            }
        });

        checkDialog.setContentView(dialogView);
        checkDialog.show();
    }

    public static void toWebView(String url, Activity activity) {
        Intent toIntent = new Intent(activity, WebViewActivity.class);
        // WebViewActivity reads the page address from the key_url extra.
        toIntent.putExtra("key_url", url);
        activity.startActivity(toIntent);
    }

    public static boolean hasShownPrivacyPolicy(Context context){
        // A stored 1 means accepted; a missing key reads as 0, which means not accepted.
        return context.getSharedPreferences("gamesdk", Context.MODE_PRIVATE).getInt("sp_privacy_policy", 0) == 1;
    }

    public static void setShownPrivacyPolicy(Context context){
        // commit writes synchronously, so the accepted flag is stored before the agree handler
        // goes on to fetch the config.
        context.getSharedPreferences("gamesdk", Context.MODE_PRIVATE).edit().putInt("sp_privacy_policy", 1).commit();
    }

    /**
     * 设置是否隐藏虚拟按键
     */
    public static void setNavigationHide(boolean hide) {
        FloatView.sHideNavigantion = hide;
    }

    /**
     * 在游戏主界面调用检查更新接口或者显示活动弹窗
     */
    public static void checkUpdateOrShowEventDialog(Activity context, boolean showEventActivity, String gameId, int gameVersionCode) {
        // Nothing runs when showEventActivity is false. When it is true, checkUpdate runs, and the
        // event popup is requested only if no update is needed.
        if (showEventActivity) {
            //检查更新
            checkUpdate(context, gameId, gameVersionCode);
        }
    }

    /**
     * 在欢迎页用于检查游戏更新
     */
    public static void checkGameUpdate(Activity context, String gameId, int gameVersionCode) {
        // Hands the check directly to UpdateUtils. Unlike checkUpdate, it requests no event popup
        // afterwards.
        UpdateUtils.updateSZGame(context, gameId, gameVersionCode);
    }

    /**
     * 拉取活动弹窗
     */
    public static boolean showEventdialog(Activity context, String gameId) {
        // The activity is kept so the handler can later start EventActivity from it.
        mContext = context;
        String reqstr = null;
        try {
            JSONObject request = new JSONObject();
            // 2：用户id
            request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
            // 13：是否显示活动弹窗
            String showEventDialog_result = Account.getExistedInstance().getUserInfo(Account.INFOKEY_EVENTDIALOG, context);
            //为空时按第一次登录处理
            if (TextUtils.isEmpty(showEventDialog_result))
                showEventDialog_result = "1";
            request.put("showEventDialog", showEventDialog_result);
            request.put("freqTime", "1");
            JSONObject req = new JSONObject();
            req.put("request", request);
            req.put("sdkInfo",DataUtils.getSDKInfo(gameId,context.getApplicationContext()));
            // The request object and sdkInfo are encoded together with DataUtils.strCode. On a
            // JSON error reqstr stays null and no request is made.
            reqstr = DataUtils.strCode(req.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(reqstr)) {
            new GetEventController().getEventDialog(context, reqstr, new GetEventController.GetEventDialogCallback() {
                @Override
                public void getEventDialogResult(boolean result, String errormessage, EventDialogInfo mEventInfo) {
                    if (result) {
                        // On success the event fields are copied, and an empty contentUrl clears
                        // the flag so the handler starts nothing. The message is sent on failure
                        // too, and the handler then acts on whatever flag value remains.
                        showEventdialog = result;
                        title = mEventInfo.title;
                        content = mEventInfo.content;
                        contentUrl = mEventInfo.contentUrl;
                        contentUrlLand = mEventInfo.contentUrlLand;
                        if (contentUrl.isEmpty()) showEventdialog = false;
                    }
                    handler.sendEmptyMessage(SHOW_EVENT_ACTIVITY);
                }
            });
        }
        // The request is asynchronous, so this returns the flag as it stood before the reply, not
        // the result of this request.
        return showEventdialog;
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(Activity context, final String gameID, int gameVersionCode) {
        // Saved so the no-update callback can pass the activity on to showEventdialog.
        mContext = context;
        UpdateUtils.update(context, gameID, gameVersionCode, new UpdateUtils.NeedUpdate() {
            @Override
            public void ifUpdate(boolean update) {
                if (!update) {
                    //没有更新的话拉取活动
                    Game2345SDK.showEventdialog(Game2345SDK.mContext, gameID);
                }
            }
        });
    }

    /**
     * Set by registQuitGameListener. Both refusal paths of the privacy dialog call it when it is
     * set.
     */
    public static QuitGameCallback quitGameCallback;

    /**
     * 注册退出游戏回调
     */
    public static void registQuitGameListener(QuitGameCallback quitGameCallback) {
        Game2345SDK.quitGameCallback = quitGameCallback;
    }

    private static GameCallback gameCallback;

    public static void registerGameCallback(GameCallback gameCallback) {
        Game2345SDK.gameCallback = gameCallback;
    }

    public static GameCallback getGameCallback(){
        return gameCallback;
    }

    public static void quitGame(){
        quitGameCallback.quitGame();
    }

    /**
     * 显示浮点
     */
    public static void showFloat(Activity activity) {
        mContext = activity;
        // The float is created only for a signed-in local account. mContext is updated even when
        // it is not created.
        if (!Account.getExistedInstance().isLocalAccountSignin(activity)) {
            //如果不是登录状态就不创建浮点
            return;
        }

        // FloatManager is obtained for the current context. onResume creates the float here, and
        // onPause destroys it through destoryFloat, so the float follows the activity's visible
        // period.
        FloatManager manager = FloatManager.getFloatManager(mContext);
        manager.createView();
    }

    /**
     * 移除浮点
     */
    public static void removeFloat(Activity activity) {
        // Removes the float's view through the same FloatManager lookup that showFloat and
        // destoryFloat use.
        FloatManager manager = FloatManager.getFloatManager(activity);
        manager.removeView();
    }

    public static void registerGameListener(){
    }

    /**
     * 在Activity的onResume中调用
     */
    public static void onResume(android.app.Activity activity) {
        Game2345SDK.showFloat(activity);
    }

    /**
     * 在Activity的onPause中调用
     */
    public static void onPause(android.app.Activity activity) {
        // Pause destroys the float rather than only removing its view. The next onResume creates
        // it again through showFloat if the account is still signed in.
        destoryFloat(activity);
    }

    /**
     * 销毁浮点
     */
    public static void destoryFloat(Activity activity) {
        FloatManager manager = FloatManager.getFloatManager(activity);
        manager.destroyFloat();
    }

    /**
     * 检查实名认证
     */
    public static void checkAuthentication(boolean hasLogin, final Context activity, final AuthenticationCallBack callback) {
        // The callback is set on the shared AuthenticationManager before the check runs, so the
        // result of this check goes to this callback.
        AuthenticationManager.getInstance().setCallBack(callback).checkAuthentication(hasLogin, activity);

    }

    private static boolean isSameDay(long timeStamp1, long timeStamp2) {
        if (timeStamp1 <= 0 || timeStamp2 <= 0) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeStamp1 * 1000);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeStamp2 * 1000);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

}
