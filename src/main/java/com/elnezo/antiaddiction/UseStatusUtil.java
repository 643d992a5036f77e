/*
 * Reports usage periodically while the anti-addiction switch is on. startDelayUploadTask starts a
 * timer that calls uploadUseInfo every five minutes; each call posts the session uid and a
 * timestamp, and a response saying the user may not play opens AntiAddictionTipDialog. One shared
 * instance holds the timer, proxy and preferences, and onDeStory clears them so a later start
 * builds them again. The static dialog flag in MainDialogFragment keeps repeated reports from
 * opening a second dialog.
 */
package com.elnezo.antiaddiction;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnezo.account.MainDialogFragment;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.util.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 使用情况的辅助类
 */

public class UseStatusUtil {
    /**
     * Created lazily from the application context and set back to null by onDeStory.
     */
    private PreferebceManager mSP;
    private static UseStatusUtil sInstance;
    private UseInfoProxy mUseInfoProxy;
    private Timer mTimer;

    // 首次延时启动时间及上传间隔
    private static final long INTERVAL_TIME = 1000 * 60 * 5;

    // session uid
    private String mSessionUid = "";

    private UseStatusUtil() {
    }

    /**
     * Double-checked creation: the outer null check avoids locking once the instance exists, and
     * the check inside the lock stops two threads from creating two instances.
     */
    public static UseStatusUtil getInstance() {
        if (sInstance == null) {
            synchronized (UseStatusUtil.class) {
                if (sInstance == null) {
                    sInstance = new UseStatusUtil();
                }
            }
        }

        return sInstance;
    }

    /**
     * 开启检查定时器
     */
    public void startDelayUploadTask() {
        if (mSP == null) {
            mSP = new PreferebceManager(AppUtil.getContext());
        }

        // With the switch off nothing is scheduled, and a later call can still start the timer
        // once the switch is on.
        if (!mSP.isAntiAddiction()) {
            return;
        }

        // Only one timer is kept, so repeated calls do nothing until onDeStory has cancelled and
        // cleared it.
        if (mTimer == null) {
            mTimer = new Timer();

            // The first upload runs one interval after scheduling, not immediately, and each run
            // happens on the Timer's background thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uploadUseInfo();
                }
            }, INTERVAL_TIME, INTERVAL_TIME);
        }
    }

    /**
     * 上传使用信息
     */
    public void uploadUseInfo() {
        // Read once, as onDeStory may clear mSP from another thread.
        PreferebceManager sp = mSP;
        if (sp == null) {
            mSP = sp = new PreferebceManager(AppUtil.getContext());
        }

        // Checked on every run, so turning the switch off stops uploads without cancelling the
        // timer.
        if (!sp.isAntiAddiction()) {
            return;
        }

        if (mUseInfoProxy == null) {
            mUseInfoProxy = new UseInfoProxy();
        }

        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("sessionUid", mSessionUid);
            // Seconds, not milliseconds: for example, 12345678 ms becomes 12345.
            requestJson.put("timestamps", System.currentTimeMillis() / 1000);

            jsonObject.put("request", requestJson);
            jsonObject.put("sdkInfo", DataUtils.getSDKInfo(new PreferebceManager(AppUtil.getContext()).getGameId(), AppUtil.getContext()));
            // The whole request and sdkInfo JSON passes through DataUtils.strCode and is sent as
            // the single data parameter.
            String data = DataUtils.strCode(jsonObject.toString());
            // The stored sign-in cookie is sent as the request header.
            String cookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, AppUtil.getContext());
            mUseInfoProxy.uploadUseInfo(data, cookie, new HttpCallback() {
                @Override
                public void callback(int responseCode, ResponseCluster result) {
                    boolean success = NetUtils.isSuccessResponseCode(responseCode);
                    if (success) {
                        Log.i("TimeReceiverTAG", "callback: " + success);
                        UseInfoUploadCallResult callResult = (UseInfoUploadCallResult) result;
                        if (callResult == null || !callResult.isOk()) {
                            return;
                        }

                        // 判断防沉迷开关，如果为关闭则结束
                        PreferebceManager sp = new PreferebceManager(AppUtil.getContext());
                        if (!sp.isAntiAddiction()) {
                            return;
                        }

                        // Any value other than 1 blocks play; the flag check keeps a second dialog
                        // from opening while one is already up.
                        if (callResult.userCanPlay != 1) {
                            if (MainDialogFragment.sIsAntiAddictionDialogShown) {
                                return;
                            }

                            Context appContext = AppUtil.getContext();
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an Activity.
                            Intent intent = new Intent(appContext, AntiAddictionTipDialog.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(AntiAddictionTipDialog.EXTRA_TIP, callResult.antiAddictionTips);
                            appContext.startActivity(intent);
                            // Set after the dialog is started; the dialog's exit button clears it
                            // again.
                            MainDialogFragment.sIsAntiAddictionDialogShown = true;
                        }
                    }
                }
            }, AppUtil.getContext(), UseInfoUploadCallResult.class);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 设置会话uid
     */
    public void setSessionUid(String sessionUid) {
        // Used by the next upload; until set, it is the empty string.
        mSessionUid = sessionUid;
    }

    /**
     * 销毁时调用
     */
    public void onDeStory() {
        // Cancelling the timer stops future runs, but a run already in progress still completes.
        // Clearing the fields lets startDelayUploadTask and uploadUseInfo rebuild them lazily.
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            if (mUseInfoProxy != null) {
                mUseInfoProxy = null;
            }

            if (mSP != null) {
                mSP = null;
            }
        } catch (Throwable ignored) {
        }
    }
}
