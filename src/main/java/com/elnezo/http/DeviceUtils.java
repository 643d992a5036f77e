/*
 * Reads device identifiers and properties for requests, and turns each missing value into an empty
 * string rather than null. Reads that go through a system service are wrapped in try/catch, so a
 * missing permission or an absent service yields "" instead of an exception. getBrand, getModel,
 * getResolution and get50OAID are not wrapped. orEmpty is the shared null guard, and telephony()
 * is the shared TelephonyManager lookup.
 */
package com.elnezo.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelvivia.util.WlbOAIDUtils;

/**
 * Device values sent to the server. Each one is "" when the device does not give it.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, and the
            // catch turns that into "".
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIccid(Context context) {
        try {
            return orEmpty(telephony(context).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getConnectionInfo can itself be null, and the catch turns the resulting
            // NullPointerException into "".
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getModel() {
        return orEmpty(Build.MODEL);
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With no active network the result is "" rather than a type name such as WIFI or
            // MOBILE.
            return info == null ? "" : orEmpty(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's id for the server: the Android id. */
    public static String get50UID(Context context) {
        return getAndroidId(context);
    }

    public static String get50OAID() {
        return orEmpty(WlbOAIDUtils.getOaid());
    }

    // The cast has no null check. A null service makes the callers throw NullPointerException,
    // which their catch blocks turn into "".
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
