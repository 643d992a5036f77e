/*
 * Parses a quick-registration response into the generated username, password, user ID and a
 * sign-in cookie, all taken from the data object when isOk() accepts the code. The message comes
 * from the "message" key rather than "msg".
 */
package com.elnezo.account.model;

import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class QuickRegisterResult extends BaseRequestResult {
    public String username;
    public String password;
    public String uid;
    public String signinCookie;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("message");
            if (isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    username = data.optString("username");
                    password = data.optString("password");
                    String signinToken = data.optString("I");
                    try {
                        String decodedToken = URLDecoder.decode(signinToken, "UTF-8");
                        String[] values;
                        // Example: decoded "a=1&u=42" splits into "a=1" and "u=42", and the first
                        // piece containing "u=" gives uid "42". A bare "u=" splits to one element,
                        // so the index read throws into the empty catch and uid stays null.
                        for (String str : decodedToken.split("&")) {
                            if (str.contains("u=")) {
                                values = str.split("=");
                                uid = values[1];
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The cookie is still built when uid extraction failed, as long as the token
                    // is non-empty.
                    if (!TextUtils.isEmpty(signinToken)) {
                        signinCookie = "I=" + signinToken + ";HttpOnly";
                    }
                }
            }
        } catch (Exception e) {
            // Any failure outside the inner catch, including a missing data object, replaces the
            // server's code with 404.
            code = 404;
            msg = "返回解析出错";
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }
}
