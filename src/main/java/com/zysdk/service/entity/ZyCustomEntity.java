package com.zysdk.service.entity;

/**
 * The player as the user centre and customer service are shown it.
 */
public class ZyCustomEntity {

    private String uid;
    private String userName;
    private String userBalance;
    private String nickNameId;
    private String nickName;
    private String nickNameNote;
    private String vipLevel;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getNickNameId() {
        return nickNameId;
    }

    public void setNickNameId(String nickNameId) {
        this.nickNameId = nickNameId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNameNote() {
        return nickNameNote;
    }

    public void setNickNameNote(String nickNameNote) {
        this.nickNameNote = nickNameNote;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
