/*
 * Parses a gift-list response into GiftInfo objects that are appended to infos. code and msg are
 * read first, and a non-zero code stops parsing with infos left empty. Elements of the info array
 * are parsed in order. Any exception sets code -1 and a fixed parse-error message, but GiftInfo
 * entries already added stay in infos.
 */
package com.elnezo.account.floating.http;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCallResult extends AccountBaseCallResult {

    /**
     * Initialised eagerly, so the list is empty rather than null when parsing stops early.
     */
    public ArrayList<GiftInfo> infos = new ArrayList<GiftInfo>();

    @Override
    public void fill(String response) throws Exception {
        // Logs the whole raw response at info level under the tag json1.
        Log.i("json1", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (code != 0) {
                return;
            }
            JSONArray infosArr = jsonObject.optJSONArray("info");
            for (int i = 0; i < infosArr.length(); i++) {
                JSONObject arrObject = infosArr.getJSONObject(i);
                GiftInfo info = new GiftInfo();
                info.parseObject(arrObject);
                infos.add(info);
            }
        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";
        }

    }
}
