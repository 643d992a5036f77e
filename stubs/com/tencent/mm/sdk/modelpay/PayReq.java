// Stand-in for the WeChat payment SDK: lets the code run; no real payment service is reached.
// The pay request the caller fills in and hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public Options options;

    public static class Options {
        public String callbackClassName;
        public int callbackFlags;
    }
}
