/*
 * Builds and runs one HTTP transaction per call against the business server's sdkApi endpoints:
 * getGift asks for the gift list and refreshGift for a gift code. Both send the caller's data
 * string and the platform constant as parameters. They hand the parse class and callback to the
 * transaction, which delivers the parsed response.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class GiftProxy {
	public void getGift(String datas, HttpCallback callBack, Context context,
			Class<? extends ResponseCluster> parseTo) {

		new HttpTransactionBuilder(context)
				.setURL(
						Constants.BASE_BUSINESS_URL
								+ "/index.php?c=sdkApi&d=getGiftList")
				.putParam("data", datas)
				.putParam("platform", PhoneData.PLATFORM)
				.setParseTo(parseTo).setCallback(callBack).build().execute();
	}

	public void refreshGift(String datas, HttpCallback callBack,
			Context context, Class<? extends ResponseCluster> parseTo) {

		new HttpTransactionBuilder(context)
				.setURL(
						Constants.BASE_BUSINESS_URL
								+ "/index.php?c=sdkApi&d=getGiftCode")
				.putParam("data", datas)
				.putParam("platform", PhoneData.PLATFORM)
				.setParseTo(parseTo).setCallback(callBack).build().execute();
	}
}
