/*
 * Holds a signed-in user's profile, filled by parseObject from a JSON object whose keys often
 * differ from the field names, such as uname for uName, avatar for avatarURL and birthDay for
 * birthday.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

/**
 * 用来保存用户信息
 *
 */
public class UserInfo {
    /**
     * These are strings so they compare directly with regType, which parseObject reads with
     * optString.
     */
    public static final String regTypePassword = "0";
    public static final String regTypeQQ = "1";
    public static final String regTypeCodeMsg = "2";
    public String uName;//用户名
    public String uId;//用户id
    public String passid;
    public String avatarURL;//用户头像
    public String regType;//注册方式（qq，phone，密码三种）
    public String phone;
    public int coinNum = 0;
    public int payActRedPoint;
    public int isRealName = 0;
    public int userCanPlay = 1;
    public String antiAddictionTips;
    public String sessionUid;
    public String token;

    public int forceRealName;//是否强制认证
    public String birthday;//出生年月
    public String realName;//真实姓名
    public String idNo;//真实身份证

    public int realNameStatus;

    /**
     * Absent string keys become empty strings and absent ints become 0, except isRealName (0) and
     * userCanPlay (1), which use explicit defaults.
     */
    public void parseObject(JSONObject jsonObject) {
        uName = jsonObject.optString("uname");
        uId = jsonObject.optString("uid");
        passid = jsonObject.optString("passid");
        avatarURL = jsonObject.optString("avatar");
        regType = jsonObject.optString("regType");
        phone = jsonObject.optString("phone");
        coinNum = jsonObject.optInt("coinNum");
        payActRedPoint = jsonObject.optInt("payActRedPoint");
        isRealName = jsonObject.optInt("isRealName", 0);
        // Set to 1 on every parse, so forceRealName is always 1 after parseObject whatever the
        // response holds.
        forceRealName = 1;
        birthday = jsonObject.optString("birthDay");
        realName = jsonObject.optString("realName");
        idNo = jsonObject.optString("idNo");
        realNameStatus = jsonObject.optInt("realNameStatus");
        userCanPlay = jsonObject.optInt("userCanPlay", 1);
        antiAddictionTips = jsonObject.optString("antiAddictionTips");
        sessionUid = jsonObject.optString("sessionUid");
        token = jsonObject.optString("token");
    }

    /**
     * True only for realNameStatus 1, 2 or 5. For example, 0, 3 or 4 give false, as does an
     * unparsed object whose status is still 0.
     */
    public boolean isShowDialog() {
        return realNameStatus == 1
                || realNameStatus == 2
                || realNameStatus == 5;
    }

    /**
     * Equals the userCanPlay value for allowed play, which is also userCanPlay's default.
     */
    public static final int TYPE_CAN_PLAY = 1;
}
