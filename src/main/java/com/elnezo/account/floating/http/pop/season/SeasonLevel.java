package com.elnezo.account.floating.http.pop.season;

import java.io.Serializable;
import java.util.List;

/**
 * The level pop of the season: type 1 is "keep going", otherwise the level reached; the medal URL,
 * power [now, next], the privileges of the level and the button's text.
 */
public class SeasonLevel implements Serializable {
    private int type;
    private int level;
    private String medal;
    private List<Integer> power;
    private List<String> privilege;
    private String btnText;

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public String getMedal() {
        return medal;
    }

    public List<Integer> getPower() {
        return power;
    }

    public List<String> getPrivilege() {
        return privilege;
    }

    public String getBtnText() {
        return btnText;
    }
}
