/*
 * An immutable value object: the Builder collects the six fields through chained setters, and
 * build copies them into a new instance through the private constructor. After that only the
 * getters read them, and fields never set stay 0 or null.
 */
package com.elnezo.account.floating.http.event;

import java.io.Serializable;

/**
 * One pay activity of the event list; sent to the detail page as an intent extra.
 */
public class NativeEventInfoDetail implements Serializable {

    private int id;
    private String title;
    private String activeTime;
    private String keyword;
    /** HTML. */
    private String desc;
    private String buttonName;

    /**
     * Only Builder.build calls this, so every instance comes from a Builder.
     */
    private NativeEventInfoDetail(Builder builder) {
        id = builder.id;
        title = builder.title;
        activeTime = builder.activeTime;
        keyword = builder.keyword;
        desc = builder.desc;
        buttonName = builder.buttonName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonName() {
        return buttonName;
    }

    /**
     * desc, the HTML body, is left out of the text.
     */
    @Override
    public String toString() {
        return "NativeEventInfoDetail{id=" + id + ", title='" + title + "', activeTime='" + activeTime
                + "', keyword='" + keyword + "', buttonName='" + buttonName + "'}";
    }

    /**
     * Not Serializable itself; only the built object travels as the extra. One Builder can build
     * several objects, each holding the values set so far, and later setter calls do not change
     * objects already built.
     */
    public static class Builder {
        private int id;
        private String title;
        private String activeTime;
        private String keyword;
        private String desc;
        private String buttonName;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder activeTime(String activeTime) {
            this.activeTime = activeTime;
            return this;
        }

        public Builder keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder buttonName(String buttonName) {
            this.buttonName = buttonName;
            return this;
        }

        public NativeEventInfoDetail build() {
            return new NativeEventInfoDetail(this);
        }
    }
}
