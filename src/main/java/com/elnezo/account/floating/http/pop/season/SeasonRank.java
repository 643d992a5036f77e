/*
 * Serializable rank section of the season popup data, filled by Gson from keys that match its
 * field names nowRank, title, rankUp and power. Missing numeric keys leave the ints at 0, and a
 * missing power list leaves it null.
 */
package com.elnezo.account.floating.http.pop.season;

import java.io.Serializable;
import java.util.List;

public class SeasonRank implements Serializable {
    private int nowRank;
    private String title;
    private int rankUp;
    private List<Integer> power;

    public int getNowRank() {
        return nowRank;
    }

    public void setNowRank(int nowRank) {
        this.nowRank = nowRank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRankUp() {
        return rankUp;
    }

    public void setRankUp(int rankUp) {
        this.rankUp = rankUp;
    }

    public List<Integer> getPower() {
        return power;
    }

    public void setPower(List<Integer> power) {
        this.power = power;
    }
}
