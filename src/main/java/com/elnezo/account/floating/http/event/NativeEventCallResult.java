/*
 * Parses the reply of the pay-activity query into a code, a message and, for code 200, the event
 * info that NativeEventController reads its list from.
 */
package com.elnezo.account.floating.http.event;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class NativeEventCallResult extends AccountBaseCallResult {

    /**
     * Package-private so the controller can read it; it stays null unless the code was 200 and a
     * data object was present.
     */
    NativeEventInfo nativeEventInfo;

    @Override
    public void fill(String jsonstr) throws Exception {
        Log.i("json1", jsonstr);
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);

            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (code == 200) {
                // getJSONObject throws when data is missing, so a 200 reply without it ends as
                // code -1 in the catch below.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                nativeEventInfo = new NativeEventInfo();
                nativeEventInfo.parseObject(dataObj);

            }

        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";
        }
    }

}
