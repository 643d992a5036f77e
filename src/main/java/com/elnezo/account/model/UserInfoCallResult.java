/*
 * Parses a user-info response: code, msg and the contents text are always read, and a UserInfo is
 * built from the userInfo object only when isOk() accepts the code.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

/**
 * 用来处理所有获取用户信息返回的数据，行为结果
 */
public class UserInfoCallResult extends BaseRequestResult {
    public UserInfo userInfo = null;
    public String eventContent = null;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            eventContent = jsonObject.optString("contents");
            if (isOk()) {
                // A missing userInfo object throws before the new UserInfo is assigned, so
                // userInfo stays null and code becomes 404.
                JSONObject jsonObjectUserInfo = jsonObject.getJSONObject("userInfo");
                userInfo = new UserInfo();
                userInfo.parseObject(jsonObjectUserInfo);
            }
        } catch (Exception e) {
            code = 404;
            msg = "返回解析出错";
        }
    }
}
