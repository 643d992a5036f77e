/*
 * Entry point of the statistics library: apps call onResume and onPause from their activities,
 * report events and errors, and set switches and intervals. onResume starts a new session when
 * more than one minute has passed since the last active time kept by EventRecorder, reports an app
 * start and registers a battery receiver; onPause clears the foreground flag and unregisters that
 * receiver. Static fields hold the session id, the foreground flag polled by ActivationSender and
 * the receiver, so they are shared by every caller in the process. Channel, app key and project
 * name live in the tj2345_common preferences; intervals live in the default preferences.
 */
package com.pelvivia.log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvivia.common.Config;
import com.pelvivia.log.record.EventRecorder;
import com.pelvivia.service.ICrashHandler;
import com.pelvivia.util.AppUtil2;
import com.pelvivia.util.CrashHandler;
import com.pelvivia.util.SpUtil;
import com.pelvivia.util.TJDeviceInfoUtil;
import com.pelvivia.util.TJLogger;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Statistics {


    public final static String tag = "TJStatistics";

    /**
     * When false, onResume and onPause do nothing; the event, error and interval methods do not
     * check it.
     */
    private static boolean statisticsEnabled = true;// 是否启用统计
    private static boolean sendMd5Enabled = true;// 是否发送MD5
    /**
     * Replaced on each new session in onResume, and reloaded from EventRecorder in onPause when
     * empty.
     */
    private static String sessionId = "";
    /**
     * Set true in onResume and false in onPause; ActivationSender advances its wait only while
     * this is true.
     */
    public static boolean isForeground = false;
    private static final int DEFAULT_INTERVAL = 10;
    /**
     * Fallback for getAppStartInterval when nothing is stored; setAppStartInterval also updates
     * it, for this process only.
     */
    private static int appStartInterval = DEFAULT_INTERVAL;
    /**
     * Fallback for getAppActivateInterval; setAppActivateInterval does not change this field.
     */
    private static int appActivateInterval = 30;
    /**
     * Tells onPause whether batteryReceiver still needs unregistering.
     */
    private static boolean receiverRegistered = false;
    private static BatteryReceiver batteryReceiver;

    // -------------------------------------------------------无需用户调用实现数据收集-开始--------------------------------------------------------------//


    /**
     * 在Application中传入一个Context对象，非调试模式下安装崩溃处理
     *
     * @param context
     */
    public static void init(Context context) {
        // The crash handler is installed only when Config.debug is false, so setDebug must run
        // first to have an effect here.
        if (!Config.debug)
            CrashHandler.getInstance().install(context);
    }

    public static void init(Context context, ICrashHandler iCrashHandler) {

        // Installs the given handler whatever the debug flag is.
        CrashHandler.getInstance().installWithHandler(context, iCrashHandler);

    }

    /**
     * 在baseActivity类的onResume中调用，最重要的方法之一
     *
     * @param context
     */
    public static void onResume(final Context context) {
        if (context != null) {
            if (statisticsEnabled) {
                // Activities are swapped for the application context for storage and reporting
                // calls; the original context is held only through a weak reference, for
                // registering the receiver.
                final Context mContext = context instanceof Activity ? context
                        .getApplicationContext() : context;
                if (mContext == null) {
                    return;
                }
                isForeground = true;
                final WeakReference<Context> weakReference = new WeakReference<Context>(
                        context);
                DeviceInfoHelper.recordLocalDay(mContext);
                // 统计的代码在这里
                long cur = System.currentTimeMillis();
                long last = EventRecorder.getLastActiveTime(mContext);
                TJLogger.debug(tag, "cur:" + cur + "\t last+" + last);
                boolean isNewSession = false;
                // A gap above 60000 ms starts a new session: last 1000000 and cur 1090000 gives
                // 90000 ms, a new session, while a 45000 ms gap continues the old one.
                if (cur - last > 1 * 60 * 1000) {
                    // 获取sessionId
                    isNewSession = true;// 新的会话--》新的session
                    sessionId = TJDeviceInfoUtil.getSessionId();
                    TJLogger.info(tag, "新的SessionId:" + sessionId);
                    TJLogger.debug(tag, "要发送老的数据+本次启动数据给服务器");

                    // The flag is set before registering, and onPause relies on it to decide
                    // whether to unregister.
                    receiverRegistered = true;
                    batteryReceiver = new BatteryReceiver();
                    if (weakReference.get() != null)
                        weakReference.get().registerReceiver(batteryReceiver,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    ActivationReporter.reportAppStart(mContext, cur);
                } else {
                    isNewSession = false;
                    TJLogger.debug(tag, "sessionid != null &&  间隔<1 mint");
                }
                // Saved on every resume; isNewSession tells EventRecorder whether this id opens a
                // session.
                EventRecorder.saveSession(mContext, sessionId, isNewSession);

            }
        }
    }

    /**
     * 在base类的onPause中调用
     *
     * @param context
     */
    public static void onPause(final Context context) {
        final WeakReference<Context> weakReference = new WeakReference<Context>(
                context);
        if (context != null) {
            if (statisticsEnabled) {
                final Context mContext = context instanceof Activity ? context
                        .getApplicationContext() : context;
                if (mContext == null) {
                    return;
                }
                isForeground = false;
                DeviceInfoHelper.recordLocalDay(mContext);
                // After a process restart the static id is empty, so it is reloaded from
                // EventRecorder before saving.
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = EventRecorder.getSessionId(mContext);
                }
                EventRecorder.saveSession(mContext, sessionId, false);
                // 如果电量广播接收器已注册，则注销
                if (receiverRegistered) {
                    // unregisterReceiver throws when the receiver is not registered with that
                    // context; the exception is printed, and the flag stays true.
                    try {
                        context.unregisterReceiver(batteryReceiver);
                        receiverRegistered = false;
                        batteryReceiver = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // -------------------------------------------------------无需用户调用实现数据收集-结束--------------------------------------------------------------//

    // -------------------------------------------------------暴露在外让用户程序员调用的一些方法----开始----------------------------------------------------//

    /**
     * 上传应用错误 捕捉信息
     *
     * @param module 模块名 自定义
     * @param error  传入的错误信息
     */
    public static void reportError(Context context, String module, String error) {
        // Errors with empty text are dropped; module may be null or empty.
        if (context != null && !TextUtils.isEmpty(error)) {
            CrashHandler.getInstance().saveError(context, module, error);
        }
    }

    /**
     * 记录事件
     *
     * @param context
     * @param event
     */
    public static void onEvent(Context context, String event) {
        if (context != null && !TextUtils.isEmpty(event)) {

            EventRecorder.recordEvent(context, event);
        }
    }

    /**
     * 用户事件
     *
     * @param context 上下文
     * @param eventMap 事件map
     */
    public static void onEvent(Context context, Map<String, String> eventMap) {
        // Null or empty maps are skipped, and any exception from recording is printed and
        // swallowed.
        if (context != null && eventMap != null && eventMap.size() != 0) {
            try {
                EventRecorder.recordEventMap(context, eventMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 更新当前会话的结束时间戳
     */
    public static void updateEndStamp(Context context) {

        // Uses the static session id, which is empty until onResume or onPause has set it.
        EventRecorder.updateEndStamp(context, sessionId);
    }

    /**
     * @param context
     */
    public static void onServiceCreate(final Context context, final String channelId, final String appVer) {
        // Each call starts a new thread so the report does not block the caller; the context is
        // used as given, not swapped for the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivationReporter.reportServiceCreate(context, appVer, channelId);
            }
        }).start();

    }

    /**
     * 监听后台事件
     *
     * @param context
     * @param event
     */
    public static void onBackgroundEvent(final Context context, final String event) {
        if (context != null && !TextUtils.isEmpty(event)) {
            // Like the other event methods, this is not gated by the statistics switch.
            EventRecorder.recordBackgroundEvent(context, event,true);

        }
    }

    // -------------------------------------------------------暴露在外让用户程序员调用的一些方法----结束----------------------------------------------------//

    /**
     * 设置appArrive统计数据上报间隔
     *
     * @param context
     * @param time
     */
    public static void setAPPArriveInterval(Context context, int time) {
        // Zero or negative intervals are ignored, so the stored value or the default of 6 stays in
        // place.
        if (context != null && time > 0) {
            SharedPreferences sp = SpUtil.getDefaultPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("app_arrive_interval", time);
            editor.commit();

        }
    }


    /**
     * 获取appArrive统计数据上报间隔
     *
     * @param context
     * @return 返回之前设置的间隔，未设置时为6
     */
    public static int getAppArriveInterval(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        return sp.getInt("app_arrive_interval", 6);
    }

    /**
     * APP统计获取APP Start广播最小间隔
     *
     * @param context
     * @return appStartInterval
     */
    public static int getAppStartInterval(Context context) {

        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // A stored value wins; otherwise the in-memory appStartInterval, 10 unless
        // setAppStartInterval changed it in this process.
        return sp.getInt("appStartInterval", appStartInterval);
    }

    /**
     * APP统计设置APP Start广播最小间隔
     *
     * @param context
     */
    public static void setAppStartInterval(Context context, int interval) {
        if (context != null && interval > 0) {
            SharedPreferences sp = SpUtil.getDefaultPreferences(context);
            appStartInterval = interval;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("appStartInterval", interval);
            editor.commit();

        }
    }

    /**
     * APP统计获取App 激活相关最小间隔
     *
     * @param context
     * @return
     */
    public static int getAppActivateInterval(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // A stored value wins; otherwise 30.
        return sp.getInt("appActivateInterval", appActivateInterval);
    }

    /**
     * APP统计设置App 激活相关最小间隔
     *
     * @param context
     */
    public static void setAppActivateInterval(Context context, int interval) {
        if (context != null && interval > 0) {
            SharedPreferences sp = SpUtil.getDefaultPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("appActivateInterval", interval);
            editor.commit();
        }
    }

    /**
     * 统计退出接口
     */
    public static void exitStatistic() {
        // Clears the flag shared by every ActivationSender, so a waiting sender exits without
        // sending. Constructing a new ActivationSender sets the flag back to true.
        ActivationSender.stopSending();
    }

    //----------------------------统计打印结果开关函数------------------------------------
    public static void setDebug(boolean isDebug) {
        // Changes the global Config.debug, which init reads to decide on the crash handler, so
        // call this before init.
        Config.debug = isDebug;
    }

    public static boolean isDebug() {
        return Config.debug;
    }

    public static void setSendInstallInfo(boolean sendInstallInfo) {
        Config.sendInstallInfo = sendInstallInfo;
    }

    //----------------------------MD5数据收集开关函数(默认开)------------------------------------
    public static void setSendMd5Data(boolean enabled) {
        Statistics.sendMd5Enabled = enabled;
    }

    public static boolean isSendMd5Data() {
        return Statistics.sendMd5Enabled;
    }

    // ----------------------------统计开关函数------------------------------------
    public static void setStatistics(boolean enabled) {
        Statistics.statisticsEnabled = enabled;
    }

    public static boolean isStatistics() {
        return Statistics.statisticsEnabled;
    }

    //----------------------------设置统计工程-------------------------------
    public static void setUmengChannel(Context context, String umengChannel) {
        if (context != null && !TextUtils.isEmpty(umengChannel)) {
            // Stored in tj2345_common, where getAppTJParam looks before falling back to manifest
            // meta-data.
            SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_common");
            sp.edit().putString("UMENG_CHANNEL", umengChannel).commit();
        }
    }

    public static void setStatisticKey(Context context, String appKey) {
        if (context != null && !TextUtils.isEmpty(appKey)) {
            SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_common");
            sp.edit().putString("app_key", appKey).commit();
        }
    }

    public static void setProjectName(Context context, String projectName) {
        if (context != null && !TextUtils.isEmpty(projectName)) {
            SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_common");
            sp.edit().putString("project_name", projectName).commit();
        }
    }

    //----------------------------获取各种统计参数-------------------------------

    /**
     * 获取app统计参数
     *
     * @param key
     */
    public static String getAppTJParam(Context context, String key) {
        // Returns null only for a null context or empty key; otherwise a stored non-empty value,
        // else whatever AppUtil2.getMetaData gives for the key.
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_common");
            String value = sp.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return AppUtil2.getMetaData(context, key);
            } else {
                return value;
            }
        }
        return null;
    }

    /***
     * 获取设备唯一deviceid
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // A null context yields the literal UNKNOWN instead of a UUID.
        if (context != null) {
            context = context instanceof Activity ? context
                    .getApplicationContext() : context;
            return TJDeviceInfoUtil.getUuid(context);
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Registered by Statistics.onResume on each new session. It keeps the last battery level as a
     * percentage in a static field that buildDeviceInfo reports, and that field stays -1 until the
     * first broadcast arrives.
     */
    public static class BatteryReceiver extends BroadcastReceiver {
        public static int batteryLevel = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra("scale", 100);
            Bundle extras = intent.getExtras();
            // Level is scaled to percent: level 45 with scale 50 gives 45 * 100 / 50 = 90. Integer
            // division truncates, and scale defaults to 100 when the extra is absent.
            batteryLevel = (extras.getInt("level") * 100 / scale);
        }
    }

}
