/*
 * Requests season popup data for the current account and builds its own payload from the account's
 * sign cookie and SDK info. It encodes the payload and sends it to the season popup endpoint. The
 * result is reported as onSuccess with SeasonData or as onFail with a message and the transport
 * code.
 */
package com.elnezo.account.floating.http.pop.season;

import android.content.Context;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeasonController {

    public void getSeason(final GetSeasonCallback callBack, Context context) {

        String payload = "";

        // The payload nests {"sdkInfo":...,"request":{"signCookie":...}} before DataUtils.strCode
        // encodes it. On a JSONException the payload stays empty and the request is still sent.
        JSONObject mainObj ;
        mainObj = new JSONObject();
        JSONObject request;

        // sign cookie of the current account
        String signCookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, context);
        try {
            request = new JSONObject();
            request.put("signCookie", signCookie);
            JSONObject sdkInfo = DataUtils.getSDKInfo(new PreferebceManager(context).getGameId(), context);
            mainObj.put("sdkInfo", sdkInfo);
            mainObj.put("request", request);
            payload = mainObj.toString();
            payload = DataUtils.strCode(payload);
        } catch (JSONException e) {
        }


        new HttpTransactionBuilder(context).
                setURL(Constants.BASE_BUSINESS_URL + "/go/ug/vip/season/popup").
                putParam("data", payload).
                putParam("platform", PhoneData.PLATFORM)
                .setParseTo(SeasonCallResult.class).setCallback(new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isOk = false;
                String msg = "";
                    SeasonData data = null;
                // Checks the raw transport code first, then result.responseCode, which
                // SeasonCallResult copies from the body code. data is non-null only when the body
                // code was 200.
                if(responseCode == 200){
                    SeasonCallResult result = (SeasonCallResult) response;
                    if (result != null && result.responseCode == 200) {
                        isOk = true;
                    }
                    msg = result.msg;
                    data = result.data;
                }else{
                    msg = "网络连接失败，请重试";
                }
                if(callBack!=null){
                    if (isOk) {
                        callBack.onSuccess(data);
                    }else {
                        // onFail gets the transport code, not the body code, so a body error
                        // arrives as 200 with the server's message.
                        callBack.onFail(msg, responseCode);
                    }
                }
            }
        }).build().execute();
    }


    public interface GetSeasonCallback {
        void onSuccess(SeasonData data);

        void onFail(String msg, int code);
    }


}
