// Stand-in for the WeChat payment SDK: lets the code run; no real payment service is reached.
// The IWXAPI it makes reports no WeChat app: getWXAppSupportAPI() returns 0, so the caller
// stops before paying. A test may set another value with WXAPIFactory.setWXAppSupportAPI(int).
// sendReq() reaches no WeChat app and returns false; nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static volatile int supportApi = 0;

    /** For tests: what getWXAppSupportAPI() answers from now on (default 0 = no WeChat). */
    public static void setWXAppSupportAPI(int value) {
        supportApi = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
