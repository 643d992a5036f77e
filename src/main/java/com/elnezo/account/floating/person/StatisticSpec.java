/*
 * Flattens a StatisticEvent into one string map and passes it, with the app context from AppUtil,
 * to Statistics.onEvent. Each fixed field goes through put, so only non-empty values become
 * entries. The extend map is merged in last.
 */
package com.elnezo.account.floating.person;

import android.text.TextUtils;

import com.elnezo.util.AppUtil;
import com.pelvivia.log.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a StatisticEvent to the statistics module as a flat string map. Empty fields are left
 * out; extend entries are added as they are.
 */
public class StatisticSpec {

    public static void sendNewEvent(StatisticEvent event) {
        Map<String, String> map = new HashMap<>();
        put(map, "actionID", event.actionID);
        put(map, "type", event.type);
        put(map, "pageName", event.pageName);
        put(map, "position", event.position);
        put(map, "adSource", event.adSource);
        put(map, "taskId", event.taskId);
        put(map, "left", event.left);
        put(map, "top", event.top);
        put(map, "picId", event.picId);
        put(map, "requestType", event.requestType);
        put(map, "presentLink", event.presentLink);
        put(map, "lastLink", event.lastLink);
        put(map, "htmlVersion", event.htmlVersion);
        put(map, "column1", event.column1);
        put(map, "column2", event.column2);
        put(map, "column3", event.column3);
        put(map, "column4", event.column4);
        put(map, "column5", event.column5);
        put(map, "material", event.material);
        put(map, "status", event.status);
        // Merged after the fixed fields, so an extend key such as "type" replaces the field's
        // value. Extend entries are not checked for empty values.
        if (event.extend != null) {
            map.putAll(event.extend);
        }
        Statistics.onEvent(AppUtil.getContext(), map);
    }

    private static void put(Map<String, String> map, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out rather
        // than sending an empty value.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
