package com.pelvivia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elnezo.http.DeviceUtils;

import java.util.Random;
import java.util.UUID;

/**
 * Device values for the report header. The id getters return "" when the device or a missing
 * permission does not give the value.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TJDeviceInfoUtil {

    private static final Random random = new Random();

    /**
     * A new random id for each session: 32 hex digits.
     */
    public static String getSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A random id made once per device and kept in preferences and in the external file
     * that AppUtil2.readUuid/writeUuid use, so it survives clearing either one.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = SpUtil.getPreferences(context);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = AppUtil2.readUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                AppUtil2.writeUuid(uuid);
            }
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * Width*height in pixels, e.g. "1080*2340".
     */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static boolean isSystemApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getIMEI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    public static String getMac(Context context) {
        return DeviceUtils.getMAC(context);
    }

    public static String getICCID(Context context) {
        return DeviceUtils.getIccid(context);
    }

    /**
     * An id derived from the device itself (IMEI and Android id), so unlike getUuid it is the
     * same after the app data and the external file are gone.
     */
    public static String getUID(Context context) {
        return HashUtil.hash(getIMEI(context) + getAndroidID(context));
    }

    public static String getAndroidID(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    /**
     * prefix followed by len random digits.
     */
    public static String getRandNumber(String prefix, int len) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < len; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
