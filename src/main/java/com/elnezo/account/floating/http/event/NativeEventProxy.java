/*
 * Issues the two pay-activity requests against the business server's apiGameSdk endpoints:
 * getNativeEventData queries the activities and getGoPartData registers participation. Each call
 * builds a fresh transaction carrying the caller's data string and the platform constant. It sets
 * the class to parse the reply into and the callback, then runs the transaction at once.
 */
package com.elnezo.account.floating.http.event;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class NativeEventProxy {
	public void getNativeEventData(String datas, HttpCallback callBack, Context context,
                              Class<? extends ResponseCluster> parseTo) {

		new HttpTransactionBuilder(context)
				.setURL(
						Constants.BASE_BUSINESS_URL
								+ "/index.php?c=apiGameSdk&d=payActivity")
				.putParam("data", datas)
				.putParam("platform", PhoneData.PLATFORM)
				.setParseTo(parseTo).setCallback(callBack).build().execute();
	}

	public void getGoPartData(String datas, HttpCallback callBack, Context context,
                                   Class<? extends ResponseCluster> parseTo) {

		new HttpTransactionBuilder(context)
				.setURL(
						Constants.BASE_BUSINESS_URL
								+ "/index.php?c=apiGameSdk&d=participatePayActivity")
				.putParam("data", datas)
				.putParam("platform", PhoneData.PLATFORM)
				.setParseTo(parseTo).setCallback(callBack).build().execute();
	}
}
