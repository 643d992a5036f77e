/*
 * Holds a user's id, name, avatar and pendant strings, current level and power, next level and the
 * power it needs, and two rank strings, with getters, setters and a readable toString. Every field
 * starts at 0 or an empty string, so a new object returns no null until a setter stores one.
 */
package com.elnezo.honor.bean;

import java.io.Serializable;

public class HonorUserInfo implements Serializable {
    int uid = 0;
    String name = "";
    String avatar = "";
    String pendant = "";
    /**
     * No method relates these four level and power values; each is stored and returned exactly as
     * set.
     */
    int nowLevel = 0;
    int nowPower = 0;
    int nextLevel = 0;
    int nextLevelPower = 0;
    String rank = "";
    String rankRiseType = "";

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }

    public int getNowLevel() {
        return nowLevel;
    }

    public void setNowLevel(int nowLevel) {
        this.nowLevel = nowLevel;
    }

    public int getNowPower() {
        return nowPower;
    }

    public void setNowPower(int nowPower) {
        this.nowPower = nowPower;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public int getNextLevelPower() {
        return nextLevelPower;
    }

    public void setNextLevelPower(int nextLevelPower) {
        this.nextLevelPower = nextLevelPower;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRankRiseType() {
        return rankRiseType;
    }

    public void setRankRiseType(String rankRiseType) {
        this.rankRiseType = rankRiseType;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not. For example, uid 7 with name
        // "a" gives HonorUserInfo{uid=7, name='a', avatar='', ...}, and a null string prints as
        // 'null'.
        return "HonorUserInfo{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", pendant='" + pendant + '\'' +
                ", nowLevel=" + nowLevel +
                ", nowPower=" + nowPower +
                ", nextLevel=" + nextLevel +
                ", nextLevelPower=" + nextLevelPower +
                ", rank='" + rank + '\'' +
                ", rankRiseType='" + rankRiseType + '\'' +
                '}';
    }
}
