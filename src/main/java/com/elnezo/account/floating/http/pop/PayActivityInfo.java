/*
 * Serializable value holding one pay-activity entry of the popup, with its title, active time and
 * description as read from the response; toString prints all three fields.
 */
package com.elnezo.account.floating.http.pop;

import java.io.Serializable;

public class PayActivityInfo implements Serializable {

    public String title;
    public String activeTime;
    public String desc;
    public PayActivityInfo(String title,String activeTime,String desc){
        this.title = title;
        this.activeTime = activeTime;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "PayActivityInfo{" +
                "title='" + title + '\'' +
                ", activeTime='" + activeTime + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
