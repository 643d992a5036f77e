package com.pelvivia.util;

import android.util.Log;

import com.pelvivia.common.Config;

/**
 * Logging of the statistics module; prints only while Config.debug is true.
 */
public class TJLogger {

    public static void debug(String tag, String msg) {
        if (Config.debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (Config.debug) {
            Log.i(tag, msg);
        }
    }
}
