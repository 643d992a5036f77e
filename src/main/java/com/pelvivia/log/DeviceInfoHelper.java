/*
 * Gathers device, app, network and identifier values into one JSONObject for reporting. It also
 * keeps the reporting state that goes with it in SpUtil's default SharedPreferences: an unsent
 * activation message, activate and response codes, two broadcast timestamps, an activation
 * interval in seconds and a count of distinct local days. buildDeviceInfo reads several of those
 * stored values, so setters such as setActivate, setRespCode and recordLocalDay change what the
 * next built object reports. Every setter writes with commit, which blocks until the preference
 * file is written.
 */
package com.pelvivia.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvivia.util.AppUtil2;
import com.pelvivia.util.ChannelInfoUtil;
import com.pelvivia.util.SpUtil;
import com.pelvivia.util.TJDeviceInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 该工具类设计目的：依次序初始化手机的各项信息，最后整合到一个JSONObject中，供其他类使用。
 *
 */
public class DeviceInfoHelper {

    /**
     * Passes an empty project name, so buildDeviceInfo falls back to the stored or meta-data
     * project_name and then to the package name.
     */
    public static JSONObject buildDefaultDeviceInfo(Context context) {
        return buildDeviceInfo(context, "");
    }

    /**
     * 构造一个设备信息对象。有该对象得到JSONObject串
     *
     * @param context
     * @return
     */
    public static JSONObject buildDeviceInfo(Context context, String projectName) {
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String deviceResolution = TJDeviceInfoUtil
                .getDeviceResolution(context);
        String networkType = AppUtil2.getNetworkType(context);
        String packageName = context.getPackageName();
        String localDay = String.valueOf(getLocalDayCount(context));
        String appVersion = "";
        String appVersionCode = "";
        // A failure to read package info leaves both version fields as empty strings rather than
        // stopping the build.
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            appVersionCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode
                    + "";
        } catch (Exception e1) {
        }

        String channelID = ChannelInfoUtil.getChannel(context);
        // Channel falls back to the UMENG_CHANNEL parameter from Statistics.getAppTJParam, which
        // checks the tj2345_common preferences before manifest meta-data; the result can still be
        // empty or null.
        if (TextUtils.isEmpty(channelID)) {
            channelID = Statistics.getAppTJParam(context, "UMENG_CHANNEL");
        }
        String main_channelID = ChannelInfoUtil.getMainChannel(context);

        // Project name is resolved in order: the argument, then the stored or meta-data
        // project_name, then the package name.
        if (TextUtils.isEmpty(projectName)) {
            projectName = Statistics.getAppTJParam(context, "project_name");
        }
        if (TextUtils.isEmpty(projectName)) {
            projectName = context.getPackageName();
        }
        int activate = getActivate(context);
        int respcode = getRespCode(context);

        // All puts share one try block: if any of them throws, the fields added so far stay and
        // the partly filled object is still returned.
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("device_model", deviceModel);
            reportJson.put("os", "Android");
            reportJson.put("os_version", osVersion);
            reportJson.put("resolution", deviceResolution);
            reportJson.put("access", networkType);
            reportJson.put("package", packageName);
            reportJson.put("app_version", appVersion);
            reportJson.put("version_code", appVersionCode);
            reportJson.put("channel", channelID);
            reportJson.put("mainchannel", main_channelID);

            reportJson.put("local_day", localDay);
            reportJson.put("sdk_version", "3.2");
            reportJson.put("project_name", projectName);

            reportJson.put("activate", activate);
            reportJson.put("start", respcode);

            reportJson.put("sys_can_uninstall",
                    TJDeviceInfoUtil.isSystemApp(context));
            // local_id:{imei:123456}
            JSONObject localId_Obj = new JSONObject();
            localId_Obj.put("imei",
                    TJDeviceInfoUtil.getIMEI(context));
            localId_Obj.put("wmac",
                    TJDeviceInfoUtil.getMac(context));
            String iccidStr = TJDeviceInfoUtil.getICCID(context);
            String imsiStr = AppUtil2.getImsi(context);
            localId_Obj.put("iccid",
                    iccidStr);
            localId_Obj.put("imsi", imsiStr);
            reportJson.put("local_id", localId_Obj);

            // uid、uuid和android_id
            reportJson.put("uid",
                    TJDeviceInfoUtil.getUID(context));
            reportJson.put("uuid",
                    TJDeviceInfoUtil.getUuid(context));
            reportJson.put("android_id",
                    TJDeviceInfoUtil.getAndroidID(context));

            // 构造参考Build的品牌，加入Json
            reportJson.put("brand", Build.BRAND);
            // date
            reportJson.put("build_date", Build.TIME / 1000);
            // battery
            reportJson.put("battery",
                    Statistics.BatteryReceiver.batteryLevel);
            // total_time
            reportJson.put("total_time",
                    SystemClock.elapsedRealtime() / 1000);
            // incremental
            reportJson.put("incremental", Build.VERSION.INCREMENTAL);
            // manufacture
            reportJson.put("manufacturer", Build.MANUFACTURER);
            //Serial
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Build.SERIAL is read only from API level 11 upward; older versions report a
                // fixed placeholder string.
                reportJson.put("serial", Build.SERIAL);
            } else {
                reportJson.put("serial", "未知");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportJson;
    }

    public static void setUnsentActiveMsg(Context context, String activeInfo) {

        // A null message is ignored, so this method can overwrite the stored message, including
        // with an empty string, but never removes the key.
        if (null == activeInfo)
            return;
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        sp.edit().putString("unsend_start_active_msg", activeInfo)
                .commit();
    }

    public static String getUnsentActiveMsg(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // Returns an empty string when nothing is stored; ActivationSender treats any non-empty
        // result as a message still to send.
        return sp.getString("unsend_start_active_msg", "");
    }

    /**
     * @param context
     * @return
     */
    public static int getActivate(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // Defaults to 0 when never set; buildDeviceInfo reports it under the activate key.
        return sp.getInt("PARAM_ACTIVATE", 0);
    }

    public static void setActivate(Context context, int activate) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        sp.edit().putInt("PARAM_ACTIVATE", activate).commit();
    }

    public static int getRespCode(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // Defaults to 0 when never set; buildDeviceInfo reports it under the start key.
        return sp.getInt("PARAM_RESPCODE", 0);
    }

    public static void setRespCode(Context context, int respCode) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        sp.edit().putInt("PARAM_RESPCODE", respCode).commit();
    }

    /**
     * 设置添加广播时间戳
     *
     * @param context
     * @param time
     */
    public static void setAddTimestamp(Context context, long time) {

        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // The value is stored unchanged; getAddTimestamp returns 0 until this has been called.
        sp.edit().putLong("app_new_add_timestamp", time).commit();

    }

    /**
     * 获取最新添加广播时间戳
     *
     * @param context
     */
    public static long getAddTimestamp(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        return sp.getLong("app_new_add_timestamp", 0);
    }

    /**
     * 设置激活广播时间戳
     *
     * @param context
     * @param time
     */
    public static void setActivateTimestamp(Context context, long time) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // Stored unchanged; getActivateTimestamp returns 0 until this has been called.
        sp.edit().putLong("app_new_activate_timestamp", time).commit();
    }


    /**
     * 获取激活广播时间戳
     *
     * @param context
     */
    public static long getActivateTimestamp(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        return sp.getLong("app_new_activate_timestamp", 0);
    }


    /**
     * 保存激活间隔时间
     *
     * @param type 0:秒, 1:天
     */
    public static void setActInterval(Context context, int time,
                                      int type) {

        int sTime = time;
        // Type 1 means days: time 2 becomes 2 * 86400 = 172800 seconds; every other type is kept
        // as seconds. A day count above 24855 overflows the int.
        if (type == 1) {
            sTime = time * (24 * 60 * 60);
        }
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("act", sTime);
        editor.commit();


    }

    /**
     * 获取激活间隔时间
     *
     * @return
     */
    public static int getActInterval(Context context) {
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        // Defaults to two days in seconds, 172800, when nothing has been saved.
        return sp.getInt("act", 2 * 24 * 60 * 60);

    }

    public static int getLocalDayCount(Context context) {
        SharedPreferences sharedPreferences = SpUtil.getDefaultPreferences(context);
        // Returns 0 until recordLocalDay has run at least once.
        return sharedPreferences.getInt("local_day_count", 0);

    }

    /***
     * 记录自然天数,在应用启动时调用
     *
     * @param context
     */
    public static void recordLocalDay(Context context) {

        // The date is formatted in the device's default time zone. The count rises by one only on
        // the first call of a new calendar day. Repeat calls on the same day leave it unchanged,
        // and days without a call are not counted.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String currentDate = df.format(new Date());// new Date()为获取当前系统时间
        SharedPreferences sharedPreferences = SpUtil.getDefaultPreferences(context);
        String lastDate = sharedPreferences.getString("local_last_day", "");
        // On first use lastDate is empty, so the very first call records day 1.
        if (!lastDate.equals(currentDate)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int dayCount = sharedPreferences.getInt("local_day_count", 0);
            dayCount += 1;
            editor.putInt("local_day_count", dayCount);
            editor.putString("local_last_day", currentDate);
            editor.commit();

        }
    }


}
