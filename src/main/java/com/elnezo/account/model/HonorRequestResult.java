/*
 * Parses the honor-level response: code and msg come from the top level, and when isOk() accepts
 * the code, Gson maps the data object onto HonorDetailLevelData. With no try/catch, malformed JSON
 * or a missing data object throws to the caller of fill.
 */
package com.elnezo.account.model;

import com.elnezo.honor.bean.HonorDetailLevelData;
import com.google.gson.Gson;

import org.json.JSONObject;

public class HonorRequestResult extends BaseRequestResult {
    public HonorDetailLevelData data;

    @Override
    public void fill(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
        if (isOk()) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            Gson gson = new Gson();
            data = gson.fromJson(dataObject.toString(), HonorDetailLevelData.class);
        }
    }
}
