// Stand-in for the WeChat payment SDK: lets the code run; no real payment service is reached.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
