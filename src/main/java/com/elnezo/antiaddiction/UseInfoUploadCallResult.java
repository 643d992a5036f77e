/*
 * Parses the behavior-report response, reading code, userCanPlay, tips and sessionUid from the top
 * level rather than from a data object. userCanPlay falls back to 1 when absent, and a parse
 * failure sets code to -1.
 */
package com.elnezo.antiaddiction;

import com.elnezo.account.model.BaseRequestResult;

import org.json.JSONObject;

public class UseInfoUploadCallResult extends BaseRequestResult {
    public int userCanPlay = 1;
    public String antiAddictionTips;
    public String sessionUid;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            userCanPlay = jsonObject.optInt("userCanPlay", 1);
            antiAddictionTips = jsonObject.optString("antiAddictionTips");
            sessionUid = jsonObject.optString("sessionUid");
        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";
        }
    }
}
