/*
 * Reaches the optional class com.pelvivia.oaid.WlbOAIDModule through reflection and calls its
 * static methods of the same names. If the class or method is absent, or any call throws, the
 * methods do nothing or return false or "". A value passed to setOaid takes priority over the
 * module in getOaid.
 */
package com.pelvivia.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class WlbOAIDUtils {

    public static final String EXTRA_KEY_OAID = "EXTRA_KEY_OAID";

    /**
     * Set through setOaid. A non-empty value short-circuits getOaid, while null or "" falls back
     * to the module.
     */
    private static String externalOaid;


    public static void tryLoad() {
        Class clazz = loadOaidModule();
        if (null == clazz) {
            return;
        }

        try {
            Method method = clazz.getDeclaredMethod("tryLoad");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void initOaid(Context context, OAIDInitListener listener, int timeout) {
        Class clazz = loadOaidModule();
        if (null == clazz) {
            return;
        }

        try {
            // The module's static initOaid must take exactly (Context, OAIDInitListener, int), or
            // the lookup throws and initialisation is skipped silently.
            Method method = clazz.getDeclaredMethod("initOaid", Context.class, OAIDInitListener.class, int.class);
            method.setAccessible(true);
            method.invoke(null, context, listener, timeout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean hasInited() {
        Class clazz = loadOaidModule();
        if (null == clazz) {
            return false;
        }

        try {
            Method method = clazz.getDeclaredMethod("hasInited");
            method.setAccessible(true);
            return (boolean) method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getOaid() {
        // 是否传入外部OAID
        if (!TextUtils.isEmpty(externalOaid)) {
            return externalOaid;
        }
        Class clazz = loadOaidModule();
        if (null == clazz) {
            return "";
        }

        try {
            Method method = clazz.getDeclaredMethod("getOaid");
            method.setAccessible(true);
            return (String) method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOaidNotifyAction(Context context) {
        Class clazz = loadOaidModule();
        if (null == clazz) {
            return "";
        }

        try {
            Method method = clazz.getDeclaredMethod("getOaidNotifyAction", Context.class);
            method.setAccessible(true);
            return (String) method.invoke(null, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The class is looked up again on every call, and each failure logs a missing-module message.
     */
    private static Class loadOaidModule() {
        try {
            return Class.forName("com.pelvivia.oaid.WlbOAIDModule");
        } catch (Throwable e) {
            WlbLogger.t("OAIDUtils").e("缺乏OAID模块，无法调用OAID");
            return null;
        }
    }

    /**
     * The callback is handed to the module's initOaid and gets the success flag and the OAID.
     */
    public abstract static class OAIDInitListener {
        public abstract void onOaidInited(boolean success, String oaid);
    }

    public static void setOaid(String oaid) {
        externalOaid = oaid;
    }
}
