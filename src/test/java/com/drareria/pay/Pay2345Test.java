/*
 * Feeds scripted Alipay answers through PayTask into Pay2345.pay and records the Pay listener's
 * calls as strings, such as "payBefore" followed by "payError 6001". Each payment is expected to
 * produce exactly two calls: payBefore first, then one outcome.
 */
package com.drareria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.drareria.pay.alipay.AlipayInfo;
import com.drareria.pay.listener.Pay;
import com.elnezo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/** How Pay2345 and ZFAlipay turn the Alipay answer into the listener's calls. */
@RunWith(RobolectricTestRunner.class)
public class Pay2345Test {

    private Activity activity;
    /**
     * Thread-safe list because Pay2345 may report from another thread while the test polls it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Pay listener = new Pay() {
        @Override
        public void error(int code, String msg) {
            calls.add("error " + code);
        }

        @Override
        public void paySuccess(String msg) {
            calls.add("paySuccess " + msg);
        }

        @Override
        public void payError(int code, String msg) {
            calls.add("payError " + code);
        }

        @Override
        public void payBefore() {
            calls.add("payBefore");
        }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PayTask.setNextResult(null);
    }

    private List<String> payAlipay(String answer) {
        calls.clear();
        // The next PayTask answer. null makes it answer as a cancelled payment, which arrives as
        // payError 6001.
        PayTask.setNextResult(answer);
        AlipayInfo info = new AlipayInfo();
        info.signedParam = "out_trade_no=\"o1\"";
        Pay2345.pay(info, activity, listener);
        // Waits for both calls, since the outcome arrives asynchronously after payBefore.
        TestSupport.await(() -> calls.size() == 2);
        // Returns the live list, which the next payAlipay clears. Each assertEquals compares it
        // before the next call starts.
        return calls;
    }

    @Test
    public void alipayStatusesReachTheListener() {
        String paid = "resultStatus={9000};memo={};result={ok}";
        // For status 9000, paySuccess receives the whole answer string, not only its result part.
        assertEquals(List.of("payBefore", "paySuccess " + paid), payAlipay(paid));
        assertEquals(List.of("payBefore", "payError 6001"), payAlipay(null));
        assertEquals(List.of("payBefore", "payError 4000"), payAlipay("resultStatus={4000};memo={failed};result={}"));
        // A status PayCode does not know is reported as 99999; an answer without one is an error.
        assertEquals(List.of("payBefore", "payError 99999"), payAlipay("resultStatus={1234};memo={};result={}"));
        assertEquals(List.of("payBefore", "error 99999"), payAlipay("no status"));
    }

    @Test
    public void anInfoOfNoKnownProviderStartsNothing() throws Exception {
        // These calls take the plain-string overload; neither the text nor null starts a payment
        // or calls the listener.
        Pay2345.pay("not an order", activity, listener);
        Pay2345.pay(null, activity, listener);
        // The 100 ms sleep gives any asynchronous call time to show up before the list is checked.
        Thread.sleep(100);
        assertTrue(calls.isEmpty());
    }
}
