/*
 * Parses whether a graphic captcha must be shown: the data object's is_show flag is copied only
 * when isOk() accepts the code, and isShow returns it.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class VerifyIsShowCaptchaResult extends BaseRequestResult {
    /**
     * Stays false when the code is not ok, when the key is absent, or when parsing fails and code
     * becomes 404.
     */
    public boolean is_show;//是否需要图形验证码

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    is_show = data.optBoolean("is_show");
                }
            }
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }

    public boolean isShow() {
        return is_show;
    }
}
