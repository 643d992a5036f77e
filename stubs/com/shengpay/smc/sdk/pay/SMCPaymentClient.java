// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
// performPay() answers the callback on the main thread as cancelled: isSuccess() false and
// onPaymentFinished("{\"code\":\"6001\",\"msg\":\"cancel\"}").
package com.shengpay.smc.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONObject;

public class SMCPaymentClient {

    private static final String CANCELLED = "{\"code\":\"6001\",\"msg\":\"cancel\"}";

    public static void performPay(Activity activity, final IDispatcherCallback callback,
                                  JSONObject order, Stage stage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(false, CANCELLED);
            }
        });
    }
}
