/*
 * Each t call makes a new logger bound to one tag; e writes that tag and the message at error
 * level.
 */
package com.pelvivia.util;

import android.util.Log;

/**
 * Tagged logging: WlbLogger.t(tag).e(message).
 */
public class WlbLogger {

    private final String tag;

    private WlbLogger(String tag) {
        this.tag = tag;
    }

    public static WlbLogger t(String tag) {
        return new WlbLogger(tag);
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
