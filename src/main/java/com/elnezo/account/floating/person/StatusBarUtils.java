package com.elnezo.account.floating.person;

import android.app.Activity;

import com.elnezo.util.StatusBarUtil;

/**
 * Status bar helper for the personal-center pages; delegates to StatusBarUtil.
 */
public class StatusBarUtils {

    public static void setImmersiveMode(Activity activity, boolean dark) {
        StatusBarUtil.setImmersiveMode(activity, dark);
    }
}
