// Stand-in for the UnionPay payment screen: lets the code run; no real payment service is reached.
// Finishes at once, handing back the "pay_result" chosen by UPPayAssistEx.startPay
// ("cancel" unless a test set another answer). Needs a manifest entry.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra(UPPayAssistEx.EXTRA_PAY_RESULT);
        Intent data = new Intent();
        data.putExtra(UPPayAssistEx.EXTRA_PAY_RESULT, result != null ? result : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
