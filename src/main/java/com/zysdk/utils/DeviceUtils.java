/*
 * Static helpers that read device facts: the app's version, the OS release, the model and the
 * first IPv4 address, plus identifiers taken from com.elnezo.http.DeviceUtils or TelephonyManager.
 * The version, IP address and MEID helpers catch exceptions and return "" instead. The other
 * helpers return whatever their source gives.
 */
package com.zysdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values for the game; each is "" when the device does not give it.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    public static String getVersionName(Context context) {
        try {
            // Any exception from the package-manager lookup, such as the package not being found,
            // yields "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVer() {
        return Build.VERSION.RELEASE;
    }

    public static String getTerminInfo() {
        return Build.MODEL;
    }

    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        return com.elnezo.http.DeviceUtils.getMAC(context);
    }

    public static String getIMEI(Context context) {
        return com.elnezo.http.DeviceUtils.getIMEI(context);
    }

    public static String getIMSI(Context context) {
        return com.elnezo.http.DeviceUtils.getIMSI(context);
    }

    public static String getAndroidId(Context context) {
        return com.elnezo.http.DeviceUtils.getAndroidId(context);
    }

    public static String getMEID(Context context) {
        try {
            // getMeid needs phone-state permission. A SecurityException or any other exception
            // gives "", and so does a null MEID.
            String meid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getMeid();
            return meid == null ? "" : meid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOAID(Context context) {
        return com.elnezo.http.DeviceUtils.get50OAID();
    }
}
