/*
 * Mutable holder of a uid, user name, balance, nickname values and a VIP level, all kept as
 * strings and set through setters; ZyService.userCenter and CustomerSDK.goCuntomServer each take
 * one.
 */
package com.zysdk.service.entity;

/**
 * The player as the user centre and customer service are shown it.
 */
public class ZyCustomEntity {

    /**
     * Every field starts null and keeps that value until its setter is called; the class has no
     * getters.
     */
    private String uid;
    private String userName;
    private String userBalance;
    private String nickNameId;
    private String nickName;
    private String nickNameNote;
    private String vipLevel;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public void setNickNameId(String nickNameId) {
        this.nickNameId = nickNameId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickNameNote(String nickNameNote) {
        this.nickNameNote = nickNameNote;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
