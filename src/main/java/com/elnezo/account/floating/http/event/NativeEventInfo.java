/*
 * Holds the pay-activity list parsed from a reply's data object. parseObject reads the list array,
 * builds one NativeEventInfoDetail per element through its builder, and appends the details in
 * array order.
 */
package com.elnezo.account.floating.http.event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEventInfo {

    public List<NativeEventInfoDetail> list;

    public List<NativeEventInfoDetail> getList() {
        return list;
    }

    public void setList(List<NativeEventInfoDetail> list) {
        this.list = list;
    }

    public void parseObject(JSONObject infoObj) {
        JSONArray jsonArray = infoObj.optJSONArray("list");

        // Without a list array the method returns before creating a list, so list stays null on a
        // new object and getList returns null.
        if(jsonArray == null) {
            return;
        }
        list = new ArrayList<>();

        for (int i=0; i<jsonArray.length(); i++) {
            try {
                JSONObject event = jsonArray.getJSONObject(i);
                // The opt reads fill missing fields with defaults (0 for the id, empty strings for
                // text), so an element with missing fields still yields a detail.
                int id = event.optInt("id");
                String title = event.optString("title");
                String activeTime = event.optString("activeTime");
                String keyword = event.optString("keyword");
                String desc = event.optString("desc");
                String buttonName = event.optString("buttonName");

                NativeEventInfoDetail eventDetail = new NativeEventInfoDetail.Builder().id(id).title(title).activeTime(activeTime)
                                                       .keyword(keyword).desc(desc).buttonName(buttonName).build();

                list.add(eventDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "NativeEventInfo{" +
                "list=" + list +
                '}';
    }
}
