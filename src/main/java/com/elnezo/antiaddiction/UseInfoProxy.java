/*
 * Sends one behavior-data report. data, platform and belong go as parameters to the
 * behaviorDataReport endpoint, the cookie string goes as a header, and the response is parsed into
 * clazz before callback receives it.
 */
package com.elnezo.antiaddiction;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class UseInfoProxy {

    public void uploadUseInfo(String data, String cookieString, HttpCallback callback, Context context, Class<? extends ResponseCluster> clazz) {
        new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=behaviorDataReport")
                .putParam("data", data)
                .putParam("platform", PhoneData.PLATFORM)
                .putParam("belong", PhoneData.BELONG)
                .setHeader(cookieString)
                .setParseTo(clazz)
                .setCallback(callback)
                .build().execute();
    }
}
