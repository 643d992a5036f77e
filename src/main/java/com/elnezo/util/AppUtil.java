/*
 * Holds the application context given to init for code that has no context of its own. It decides
 * whether a phone must be bound by combining the stored force-bind flag with whether the current
 * account has a phone.
 */
package com.elnezo.util;

import android.app.Application;
import android.content.Context;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;

public class AppUtil {
    private static Context sRunContext;

    public static void init(Application applicationContext) {
        sRunContext = applicationContext;
    }

    public static Context getContext(){

        if(sRunContext == null){
            sRunContext = new Application();
        }

        return sRunContext;
    }

    public static boolean needBindPhone() {
        return new PreferebceManager(AppUtil.getContext()).isForceBindPhone()
                && !(Account.getExistedInstance().hasPhone(AppUtil.getContext()));
    }
}
