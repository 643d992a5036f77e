package com.elnezo.account.floating.http;

import org.json.JSONObject;

/**
 * The pay notice shown as an event dialog: its title, text and the page to open in each
 * orientation. Missing keys read as "", never null.
 */
public class EventDialogInfo {

    public String title;
    public String content;
    public String contentUrl;
    public String contentUrlLand;

    public void parseObject(JSONObject info) {
        title = info.optString("title");
        content = info.optString("content");
        contentUrl = info.optString("contentUrl");
        contentUrlLand = info.optString("contentUrlLand");
    }
}
