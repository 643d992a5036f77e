// Stand-in for the Alipay payment SDK: lets the code run; no real payment service is reached.
// pay() answers "cancelled": "resultStatus={6001};memo={cancel};result={}".
// A test may set the answer of the next pay() call with PayTask.setNextResult(String),
// e.g. "resultStatus={9000};memo={};result={...}"; after that one call the default is used again.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={cancel};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next pay() call only (null = the default cancel answer). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** Blocking in the real SDK; here it answers at once. */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : CANCELLED;
            nextResult = null;
            return result;
        }
    }
}
