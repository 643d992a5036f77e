// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
// onFinished is the stand-in's own way for SMCPaymentClient to hand over the result.
package com.shengpay.smc.sdk.callback;

public interface IDispatcherCallback {
    void onFinished(boolean success, String resultJson);
}
