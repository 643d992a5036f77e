package com.elnezo.account.floating.http;

import org.json.JSONObject;

/**
 * The pay activity page info. No caller reads any of its fields, so parsing keeps nothing.
 */
public class EventInfo {

    public void parseObject(JSONObject info) {
    }
}
