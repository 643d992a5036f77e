package com.elnezo.account.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class SigninCallResult extends BaseRequestResult {
    public String signinCookie;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (isOk()) {
                // A missing data object throws here, and the catch replaces code with 404 even
                // though the server's code was ok.
                JSONObject data = jsonObject.getJSONObject("data");
                String signinToken = data.optString("I");
                if (!TextUtils.isEmpty(signinToken)) {
                    signinCookie = "I=" + signinToken + ";HttpOnly";
                }
            }
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }
}
