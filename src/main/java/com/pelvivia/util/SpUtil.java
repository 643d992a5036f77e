package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preference files of the statistics module, kept apart from the host app's own
 * preferences.
 */
public class SpUtil {

    private static final String DEFAULT_NAME = "tj2345_default";
    private static final String NAME = "tj2345_data";

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context, DEFAULT_NAME);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, NAME);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
