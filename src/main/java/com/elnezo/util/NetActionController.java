/*
 * Sends one user-interaction log entry to the business server and ignores the outcome.
 * commitAction wraps the action, the stored user id and an optional trade id in a "request"
 * object, adds sdkInfo for the given game, encodes the whole JSON with DataUtils.strCode and posts
 * it as the "data" parameter. ActionResult is the parse target for the reply and turns its body
 * into code and msg.
 */
package com.elnezo.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.model.Account;
import com.elnezo.account.model.AccountBaseCallResult;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

import org.json.JSONException;
import org.json.JSONObject;

public class NetActionController {


    /**
     * 用户和界面的交互操作提交
     * @param action 用户操作的行为默认
     * @param tradeId 订单id可以为空
     */
    public static void commitAction(final int action, String tradeId, String gameId, final Context context) {
        // Stays null if building the JSON throws, so the empty check below stops the request from
        // being sent.
        String codeStr = null;
        try {
            JSONObject request = new JSONObject();
            // The action goes out as a string, so 3 is sent as "3".
            request.put("action", action + "");
            request.put("uid",Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
            // A null or empty tradeId leaves the key out entirely rather than sending a blank
            // value.
            if (!TextUtils.isEmpty(tradeId)) {
                request.put("tradeId", tradeId);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request", request);

            jsonObject.put("sdkInfo", DataUtils.getSDKInfo(gameId, context));
            codeStr = DataUtils.strCode(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Skips the network call when encoding failed or produced an empty string.
        if (TextUtils.isEmpty(codeStr)) {
            return;
        }
        new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=sdkApi&d=saveLog")
                .putParam("data", codeStr).putParam("platform", PhoneData.PLATFORM)
                .setParseTo(ActionResult.class).setCallback(new HttpCallback() {
            @Override
            public void callback(int httpCode, ResponseCluster response) {
                if (NetUtils.isSuccessResponseCode(httpCode)) {
                    ActionResult result = (ActionResult) response;
                    if (result != null) {
                        int code = result.code;
                    }
                }
            }
        }).build().execute();
    }



    /**
     * The opt readers fall back to 0 and "" for missing keys, so "{\"code\":1}" gives code 1 and
     * an empty msg. Malformed content does not throw: it sets code -1 and a fixed error message.
     */
    public static class ActionResult extends AccountBaseCallResult {
        @Override
        public void fill(String content) throws Exception {
            try {
                JSONObject jsonObject = new JSONObject(content);
                code = jsonObject.optInt("code");
                msg = jsonObject.optString("msg");
            } catch (Exception e) {
                code = -1;
                msg = "返回解析出错";
            }
        }
    }
}
