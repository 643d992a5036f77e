/*
 * Builds and executes an HTTP transaction to the consumer-orders endpoint, sending the encoded
 * data string and the platform value as parameters. The response is parsed into the class the
 * caller supplies and delivered to the given HttpCallback.
 */
package com.elnezo.account.floating.http.person;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class PersonBillProxy {
    public void getPersonBill(String datas, HttpCallback callBack, Context context,
                              Class<? extends ResponseCluster> parseClass){

        new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=getUserConsumerOrders")
                .putParam("data", datas)
                .putParam("platform", PhoneData.PLATFORM)
                .setParseTo(parseClass)
                .setCallback(callBack)
                .build()
                .execute();
    }
}
