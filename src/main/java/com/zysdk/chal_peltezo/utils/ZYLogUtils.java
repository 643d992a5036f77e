/*
 * Writes info-level log lines under the fixed tag "ZYSDK".
 */
package com.zysdk.chal_peltezo.utils;

import android.util.Log;

public class ZYLogUtils {

    public static void i(String msg) {
        Log.i("ZYSDK", msg);
    }
}
