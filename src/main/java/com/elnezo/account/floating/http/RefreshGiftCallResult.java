/*
 * Parses the JSON reply of the gift-code request into the code, message, sent and total counts,
 * and the gift code itself.
 */
package com.elnezo.account.floating.http;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class RefreshGiftCallResult extends AccountBaseCallResult {
	public String giftCode;
	public int giftSend;
	public int giftTotal;

	@Override
	public void fill(String jsonstr) throws Exception {
		Log.i("json", jsonstr);
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);

			code = jsonObject.optInt("code");
			msg = jsonObject.optString("msg");
			giftSend = jsonObject.optInt("giftSend");
			giftTotal = jsonObject.optInt("giftTotal");

			// The gift code is read only for codes 0 and 4; for any other code giftCode stays null
			// on a new object.
			if (code == 0 || code == 4) {
				giftCode = jsonObject.optString("gift");
			}

		} catch (Exception e) {
			// Any parse error, such as malformed JSON, becomes code -1 here instead of being
			// thrown.
			code = -1;
			msg = "返回解析出错";
		}
	}

}
