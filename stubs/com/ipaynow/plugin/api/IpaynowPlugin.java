// Stand-in for the Ipaynow payment SDK: lets the code run; no real payment service is reached.
// pay() answers the receiver on the main thread with respCode "02" (cancelled), errorCode "",
// respMsg "cancel". A test may set the answer of the next pay() call with
// IpaynowPlugin.setNextResult(String respCode, String errorCode, String respMsg);
// after that one call the default is used again.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static ResponseParams nextResult;

    private volatile ReceivePayResult receiver;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** For tests: the answer of the next pay() call only (a null respCode = the default cancel answer). */
    public static synchronized void setNextResult(String respCode, String errorCode, String respMsg) {
        ResponseParams p = new ResponseParams();
        p.respCode = respCode;
        p.errorCode = errorCode;
        p.respMsg = respMsg;
        nextResult = respCode == null ? null : p;
    }

    private static synchronized ResponseParams takeResult() {
        ResponseParams p = nextResult;
        nextResult = null;
        if (p == null) {
            p = new ResponseParams();
            p.respCode = "02";
            p.errorCode = "";
            p.respMsg = "cancel";
        }
        return p;
    }

    public void init(Context context) {
    }

    /** The loading view has no type of its own here; whatever this returns, setCustomLoading takes. */
    public Object getDefaultLoading() {
        return null;
    }

    public IpaynowPlugin setCustomLoading(Object loading) {
        return this;
    }

    public void setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
    }

    public void pay(String mhtOrder) {
        final ReceivePayResult r = receiver;
        final ResponseParams result = takeResult();
        if (r == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                r.onIpaynowTransResult(result);
            }
        });
    }

    public void onActivityDestroy() {
        receiver = null;
    }
}
