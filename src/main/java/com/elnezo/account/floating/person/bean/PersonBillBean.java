/*
 * Turns the "list" array of a response's data object into PersonBillBeanDetail rows held in one
 * list.
 */
package com.elnezo.account.floating.person.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill list of the "data" object; a missing "list" leaves it null.
 */
public class PersonBillBean {

    private List<PersonBillBeanDetail> list;

    public void parseObject(JSONObject data) throws JSONException {
        JSONArray bills = data.optJSONArray("list");
        // A missing or non-array "list" returns here and keeps whatever list was set before.
        if (bills == null) {
            return;
        }
        // Assigned before the loop, so if getJSONObject throws on a non-object element, the rows
        // read so far stay in the list.
        list = new ArrayList<>();
        for (int i = 0; i < bills.length(); i++) {
            list.add(new PersonBillBeanDetail(bills.getJSONObject(i)));
        }
    }

    public List<PersonBillBeanDetail> getList() {
        return list;
    }

    public void setList(List<PersonBillBeanDetail> list) {
        this.list = list;
    }
}
