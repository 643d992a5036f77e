/*
 * Parses whether a phone number is already registered: status is copied from the data object when
 * isOk() accepts the code, and phoneHasRegister is true only for status 1.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class VerifyPhoneNumberResult extends BaseRequestResult {

    /*
    状态（0：手机号不存在，1：手机号已存在）
     */
    public int status;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    status = data.optInt("status");
                }
            }
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }

    /**
     * Status stays 0 when the response is not ok or fails to parse, so those cases read as not
     * registered.
     */
    public boolean phoneHasRegister() {
        return status == 1;
    }
}
