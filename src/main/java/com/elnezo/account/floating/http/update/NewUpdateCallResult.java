/*
 * Parses the game link reply: it reads code and msg, and builds a NewUpdateBean from the data
 * object only when the code is 200 and data is present.
 */
package com.elnezo.account.floating.http.update;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class NewUpdateCallResult extends AccountBaseCallResult {
    public NewUpdateBean newUpdateBean;
    @Override
    public void fill(String str) throws Exception {
        // Any parse failure, such as a body that is not JSON, becomes code -1 with an error
        // message instead of an exception reaching the caller.
        try {
            JSONObject json = new JSONObject(str);
            code = json.optInt("code");
            msg = json.optString("msg");
            // A code of 200 with no data object leaves newUpdateBean null.
            if (code == 200) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    newUpdateBean = new NewUpdateBean();
                    newUpdateBean.parseObject(data);
                }
            }
        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";
        }
    }
    @Override
    public boolean hasMore() {
        return super.hasMore();
    }
}
