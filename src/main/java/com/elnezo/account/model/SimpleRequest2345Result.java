/*
 * Reads only code and msg from a response; any parse failure is recorded as code 404 with a fixed
 * error message instead of being thrown.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class SimpleRequest2345Result extends BaseRequestResult {
    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }
}
