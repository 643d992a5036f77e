/*
 * Sends the game link request to the apiGameSdk getGameLink endpoint under the business base URL.
 * It passes the encoded payload as data along with the platform, and the builder parses the reply
 * into clazz before handing it to the callback.
 */
package com.elnezo.account.floating.http.update;

import android.content.Context;

import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class NewUpdateProxy {

    /**
     * clazz must match what the callback casts to; NewUpdateController passes NewUpdateCallResult
     * and casts back to it.
     */
    public void getNewUpdateData(String datas, HttpCallback callBack, Context context, Class<? extends ResponseCluster> clazz) {
        new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=getGameLink")
                .putParam("data", datas)
                .putParam("platform", PhoneData.PLATFORM)
                .setParseTo(clazz)
                .setCallback(callBack)
                .build()
                .execute();
    }

}
