// Stand-in for the WeChat payment SDK: lets the code run; no real payment service is reached.
// The IWXAPI it makes reports no WeChat app: getWXAppSupportAPI() returns 0, so the caller
// stops before paying.
// sendReq() reaches no WeChat app and returns false; nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
