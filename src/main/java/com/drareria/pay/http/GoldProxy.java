/*
 * Builds and executes a request to the getGoldNum endpoint under Constants.BASE_BUSINESS_URL,
 * sending data and PhoneData.PLATFORM. The response is parsed into clz and handed to callBack.
 */
package com.drareria.pay.http;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class GoldProxy {
	
	public void getGoldNum(String data, HttpCallback  callBack, Context context,Class<? extends ResponseCluster> clz) {
		new HttpTransactionBuilder(context).setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=sdkApi&d=getGoldNum")
				.putParam("data", data)
				.putParam("platform", PhoneData.PLATFORM)
				.setParseTo(clz).setCallback(callBack).build().execute();
	}
}
