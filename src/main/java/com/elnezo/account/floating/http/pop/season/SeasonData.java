/*
 * Serializable holder for the season popup's level and rank sections, filled by Gson through the
 * field names level and rank.
 */
package com.elnezo.account.floating.http.pop.season;

import java.io.Serializable;

public class SeasonData implements Serializable {
    private SeasonLevel level;
    private SeasonRank rank;

    public SeasonLevel getLevel() {
        return level;
    }

    public void setLevel(SeasonLevel level) {
        this.level = level;
    }

    public SeasonRank getRank() {
        return rank;
    }

    public void setRank(SeasonRank rank) {
        this.rank = rank;
    }
}
