/*
 * Parses a JSON response into code, msg and gold, with missing fields defaulting to 0 or empty
 * through the opt getters; a parse failure sets code to -1 and a parse error message.
 */
package com.drareria.pay.http;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class GoldCallResult extends AccountBaseCallResult {
	public int gold;
	
	@Override
	public void fill(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			code = obj.optInt("code");
			msg = obj.optString("msg");
			gold = obj.optInt("gold");
		} catch (Exception e) {
			code = -1;
			msg = "返回解析出错";
			e.printStackTrace();
		}
	}
}
