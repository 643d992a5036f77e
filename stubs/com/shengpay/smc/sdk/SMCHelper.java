// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
// There is no SDK package to check, so verifyAPKCert() answers true.
package com.shengpay.smc.sdk;

import android.content.Context;

public class SMCHelper {

    private static final SMCHelper INSTANCE = new SMCHelper();

    private SMCHelper() {
    }

    public static SMCHelper getInstance(Context context) {
        return INSTANCE;
    }

    public boolean verifyAPKCert() {
        return true;
    }
}
