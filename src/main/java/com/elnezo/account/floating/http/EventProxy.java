/*
 * Builds and runs two HTTP transactions against the business server: getEvent asks for the pay
 * activity page and getEventDialog for the pay notice. Both send the caller's encoded data and the
 * platform constant as params, parse into the class the caller supplies, and deliver the outcome
 * only through the given HttpCallback.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class EventProxy {
    public void getEvent(String strData, HttpCallback httpCallback, Context context,
                          Class<? extends ResponseCluster> cls) {
        // The c and d query values in the URL choose the server action, and the data and platform
        // params travel with the request.
        new HttpTransactionBuilder(context).setURL(
                Constants.BASE_BUSINESS_URL+"/index.php?c=sdkApi&d=getPayActivityPage").
                                                    putParam("data", strData).
                putParam("platform", PhoneData.PLATFORM).
                                                    setParseTo(cls).
                setCallback(httpCallback).build().execute();

    }
    public void getEventDialog(String strData, HttpCallback httpCallback, Context context,
                         Class<? extends ResponseCluster> cls) {
        new HttpTransactionBuilder(context).setURL(
                Constants.BASE_BUSINESS_URL+"/index.php?c=sdkApi&d=getPayNotice").
                putParam("data", strData).
                putParam("platform", PhoneData.PLATFORM).
                setParseTo(cls).
                setCallback(httpCallback).build().execute();
    }
}
