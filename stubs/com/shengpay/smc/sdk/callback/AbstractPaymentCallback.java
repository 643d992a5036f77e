// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
// Keeps whether the finished payment succeeded (isSuccess) and passes the result JSON on.
package com.shengpay.smc.sdk.callback;

public abstract class AbstractPaymentCallback implements IDispatcherCallback {

    private boolean success;

    @Override
    public void onFinished(boolean success, String resultJson) {
        this.success = success;
        onPaymentFinished(resultJson);
    }

    protected abstract void onPaymentFinished(String resultJson);

    public boolean isSuccess() {
        return success;
    }
}
