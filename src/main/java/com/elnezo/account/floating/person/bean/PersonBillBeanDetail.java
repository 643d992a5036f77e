package com.elnezo.account.floating.person.bean;

import org.json.JSONObject;

/**
 * One bill row: the game, the date, whether it was paid in coins (isZy 1) and the amount paid.
 */
public class PersonBillBeanDetail {

    private final String gameName;
    private final String addDate;
    private final int isZy;
    private final String realFee;

    public PersonBillBeanDetail(JSONObject bill) {
        gameName = bill.optString("gameName");
        addDate = bill.optString("addDate");
        isZy = bill.optInt("isZy");
        realFee = bill.optString("realFee");
    }

    public String getGameName() {
        return gameName;
    }

    public String getAddDate() {
        return addDate;
    }

    public int getIsZy() {
        return isZy;
    }

    public String getRealFee() {
        return realFee;
    }
}
