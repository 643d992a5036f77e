package com.elnezo.account.floating.http;

import org.json.JSONObject;

/**
 * One gift of the gift list. btnStatus: 1 can be claimed, 2 sold out, 4 claimed (userGiftCode
 * holds the code when the server sends it).
 */
public class GiftInfo {

    public String giftId;
    public String name;
    public String content;
    public String endDate;
    public String tip;
    public String userGiftCode;
    public int btnStatus;

    public void parseObject(JSONObject info) {
        giftId = info.optString("giftId");
        name = info.optString("name");
        content = info.optString("content");
        endDate = info.optString("endDate");
        tip = info.optString("tip");
        userGiftCode = info.optString("userGiftCode");
        btnStatus = info.optInt("btnStatus");
    }
}
