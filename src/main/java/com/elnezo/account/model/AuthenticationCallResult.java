/*
 * Parses an authentication response string into public fields. fill reads code and msg first, and
 * fills the verification, age, phone, session and anti-addiction fields only when isOk() holds;
 * otherwise they keep their defaults. It also parses the inherited birthday, realName and idNo
 * itself instead of calling CommonCallResult.fill. Any parse failure is caught and becomes code
 * 404 with a fixed message instead of being thrown.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class AuthenticationCallResult extends CommonCallResult
{
    public int verifyStatus;
    public int age;//年龄
    public boolean oversea; // 是否海外
    public String phone;  //绑定的电话号码
    public int isRealName; //是否实名
    /**
     * Starts at 1 and stays 1 when the response is not ok or omits userCanPlay.
     */
    public int userCanPlay = 1; //是否可以登入
    public String antiAddictionTips; //防沉迷信息提示
    public String sessionUid;
    public int realNameStatus;

    @Override
    public void fill(String object) throws Exception
    {
        try
        {
            JSONObject jsonObject = new JSONObject(object);
            this.code = jsonObject.optInt("code");
            this.msg = jsonObject.optString("msg");
            if (isOk())
            {
                this.birthday = jsonObject.optString("birthDay");
                this.realName = jsonObject.optString("realName");
                this.idNo = jsonObject.optString("idNo");
                this.age = jsonObject.optInt("age");
                this.verifyStatus = jsonObject.optInt("verifyStatus");
                this.oversea = jsonObject.optBoolean("oversea");
                this.phone = jsonObject.optString("phone");
                this.isRealName = jsonObject.optInt("isRealName");
                this.userCanPlay = jsonObject.optInt("userCanPlay",1);
                this.antiAddictionTips = jsonObject.optString("antiAddictionTips");
                this.sessionUid = jsonObject.optString("sessionUid");
                this.realNameStatus = jsonObject.optInt("realNameStatus");
            }
        }
        catch (Exception e)
        {
            this.code = 404;
            this.msg = "返回解析出错";
        }
    }
}
