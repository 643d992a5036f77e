/*
 * Groups user info, season info, a rank tip string, privilege level configs and entrance items
 * into one Serializable object that can be passed in a Bundle. toString renders the whole object
 * graph as JSON.
 */
package com.elnezo.honor.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class HonorDetailLevelData implements Serializable {
    HonorUserInfo userInfo;
    HonorSeasonInfo seasonInfo;
    String rankTips;
    List<PrivilegeLevelConfig> levelConfig;
    List<Entrance> entrance;
    /**
     * This field is public with no accessors, unlike the others, and defaults to false.
     */
    public boolean showHead;

    public HonorUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HonorUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public HonorSeasonInfo getSeasonInfo() {
        return seasonInfo;
    }

    public void setSeasonInfo(HonorSeasonInfo seasonInfo) {
        this.seasonInfo = seasonInfo;
    }

    public String getRankTips() {
        return rankTips;
    }

    public void setRankTips(String rankTips) {
        this.rankTips = rankTips;
    }

    public List<PrivilegeLevelConfig> getLevelConfig() {
        return levelConfig;
    }

    public void setLevelConfig(List<PrivilegeLevelConfig> levelConfig) {
        this.levelConfig = levelConfig;
    }

    public List<Entrance> getEntrance() {
        return entrance;
    }

    public void setEntrance(List<Entrance> entrance) {
        this.entrance = entrance;
    }

    @Override
    public String toString() {
        // Gson serializes fields directly, including nested objects and lists, so the keys are the
        // field names, e.g. {"rankTips":"...","showHead":false}. By default Gson leaves out null
        // fields.
        return new Gson().toJson(this);
    }

}
