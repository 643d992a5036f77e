/*
 * Reads code and msg from an SMS response. Unlike its siblings it does not catch, so malformed
 * JSON throws to the caller.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class SmsCallResult extends AccountBaseCallResult {

    @Override
    public void fill(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
    }

}
