package com.elnezo.account.floating.http.pop;

import java.io.Serializable;

/**
 * A gift of the activity notice, shown as a row of the gift pop.
 */
public class Giftinfo implements Serializable {

    public String title;
    public String desc;

    public Giftinfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "Giftinfo{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
