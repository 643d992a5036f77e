/*
 * Reads code, msg and the token, which is the whole data field as a string. The token is read
 * whatever the code is, and a parse failure becomes code 404.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class TokenCallResult extends BaseRequestResult {
    public String token;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            token = jsonObject.optString("data");
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }
}
