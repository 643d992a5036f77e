/*
 * Parses a response carrying code, msg and the user's birth date, real name and ID number. The
 * three profile fields are read only when isOk() holds, and malformed JSON is caught and reported
 * as code 404.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class CommonCallResult extends BaseRequestResult {

    public String birthday;

    public String realName;
    public String idNo;

    @Override
    public void fill(String object) throws Exception {

        try {
            JSONObject jsonObject = new JSONObject(object);

            this.code = jsonObject.optInt("code");
            this.msg = jsonObject.optString("msg");
            if (isOk()) {
                // The JSON key is "birthDay" with a capital D, although the field is named
                // birthday.
                this.birthday = jsonObject.optString("birthDay");
                this.realName = jsonObject.optString("realName");
                this.idNo = jsonObject.optString("idNo");
            }
        } catch (Exception e) {
            this.code = 404;
            this.msg = "返回解析出错";
        }
    }
}
