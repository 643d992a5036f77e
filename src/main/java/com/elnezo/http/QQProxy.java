/*
 * Form-POSTs appid, mid and access_token to a path under Constants.BASE_URL and parses the reply
 * into the given ResponseCluster type.
 */
package com.elnezo.http;

import android.content.Context;

public class QQProxy{
	
	public void qqSignIn(String appid, String access_token,HttpCallback callback,Context context,
						 Class<? extends ResponseCluster> clazz) {

		new HttpTransactionBuilder(context).setURL(Constants.BASE_URL + "clientapi/qq/remote")
				.putParam("appid", appid)
				.putParam("mid", PhoneData.MID)
				.putParam("access_token", access_token)
				.setParseTo(clazz).setCallback(callback).build().execute();
    
	}

}
