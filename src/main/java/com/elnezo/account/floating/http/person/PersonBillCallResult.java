/*
 * Turns the JSON body of the consumer-orders request into a status code, a message and, only for
 * code 200 with a "data" object, a PersonBillBean. Any parse failure becomes code -1 with a fixed
 * parse-error message instead of an exception.
 */
package com.elnezo.account.floating.http.person;

import android.util.Log;

import com.elnezo.account.floating.person.bean.PersonBillBean;
import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class PersonBillCallResult extends AccountBaseCallResult {


    public PersonBillBean personBillBean ;

    @Override
    public void fill(String result) throws Exception {
        try {
            Log.e("jy", result);
            JSONObject obj = new JSONObject(result);
            // optInt gives 0 when "code" is missing, so such a body counts as not-200 and no bean
            // is built.
            code = obj.optInt("code");
            msg = obj.optString("msg");
            if (code == 200) {
                JSONObject data = obj.optJSONObject("data");
                if(data!=null){
                    personBillBean = new PersonBillBean();
                    personBillBean.parseObject(data);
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
