/*
 * Parses the reply of the join-activity request into just the server code and message.
 */
package com.elnezo.account.floating.http.event;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class NativeGoPartEventCallResult extends AccountBaseCallResult {

    @Override
    public void fill(String jsonstr) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);

            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");

        } catch (Exception e) {
            // Malformed JSON becomes code -1 with a parse-error message, which the controller
            // reports as a failure.
            code = -1;
            msg = "返回解析出错";
        }
    }

}
