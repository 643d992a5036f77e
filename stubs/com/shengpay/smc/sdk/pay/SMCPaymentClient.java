// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
// performPay() answers the callback on the main thread as cancelled: isSuccess() false and
// onPaymentFinished("{\"code\":\"6001\",\"msg\":\"cancel\"}"). A test may set the answer of the
// next performPay() call with SMCPaymentClient.setNextResult(boolean success, String resultJson);
// after that one call the default is used again.
package com.shengpay.smc.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONObject;

public class SMCPaymentClient {

    private static final String CANCELLED = "{\"code\":\"6001\",\"msg\":\"cancel\"}";

    private static boolean nextSuccess;
    private static String nextJson;

    /** For tests: the answer of the next performPay() call only. */
    public static synchronized void setNextResult(boolean success, String resultJson) {
        nextSuccess = success;
        nextJson = resultJson;
    }

    public static void performPay(Activity activity, final IDispatcherCallback callback,
                                  JSONObject order, Stage stage) {
        final boolean success;
        final String json;
        synchronized (SMCPaymentClient.class) {
            success = nextJson != null && nextSuccess;
            json = nextJson != null ? nextJson : CANCELLED;
            nextSuccess = false;
            nextJson = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(success, json);
            }
        });
    }
}
