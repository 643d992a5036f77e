/*
 * Parses the activity-notice response into a code and a message and, for code 200, a PopDialogInfo
 * built from the "data" object.
 */
package com.elnezo.account.floating.http.pop;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class PopDialogCallResult extends AccountBaseCallResult{

    public PopDialogInfo eventDialogInfo ;

    @Override
    public void fill(String result) throws Exception {
        try {
            Log.e("jy", result);
            JSONObject obj = new JSONObject(result);
            code = obj.optInt("code");
            msg = obj.optString("msg");
            if (code == 200) {
                // getJSONObject throws when "data" is missing or is not an object. The catch then
                // turns the whole result into code -1 with the parse-error message.
                JSONObject data = obj.getJSONObject("data");
                eventDialogInfo = new PopDialogInfo();
                eventDialogInfo.parseObject(data);
            }
        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";
        }
    }

}
