package com.elnezo.account.floating.http.pop;

import java.io.Serializable;

/**
 * A voucher of the activity notice, shown as a row of the voucher pop.
 */
public class Couponnfo implements Serializable {

    public String title;
    public String desc;

    public Couponnfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "Couponnfo{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
