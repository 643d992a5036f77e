// Stand-in for the UnionPay payment SDK: lets the code run; no real payment service is reached.
// startPay() starts UPPayStandInActivity for result on the passed Activity; that activity
// finishes at once with the extra "pay_result" = "cancel". A test may set the answer of the
// next startPay() call with UPPayAssistEx.setNextResult(String) ("success", "fail", "cancel");
// after that one call the default is used again. UPPayStandInActivity needs a manifest entry.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    static final String EXTRA_PAY_RESULT = "pay_result";
    private static final int REQUEST_CODE = 10;

    private static String nextResult;

    /** For tests: the pay_result of the next startPay() call only (null = "cancel"). */
    public static synchronized void setNextResult(String payResult) {
        nextResult = payResult;
    }

    /** Returns 0 when the stand-in activity was started, -1 when context is no Activity. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        String result;
        synchronized (UPPayAssistEx.class) {
            result = nextResult != null ? nextResult : "cancel";
            nextResult = null;
        }
        if (!(context instanceof Activity)) {
            return -1;
        }
        Intent intent = new Intent(context, UPPayStandInActivity.class);
        intent.putExtra(EXTRA_PAY_RESULT, result);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
