/*
 * Parses the update-check reply: it reads code and msg, and builds an UpdateInfo from the info
 * object only when code is 0.
 */
package com.elnezo.update;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class UpdateCallResult extends AccountBaseCallResult{

	public UpdateInfo updateInfo;
	public String updateString;

	@Override
	public void fill(String data) throws Exception {
		Log.i("json1", data);
		try {
			JSONObject rootObject = new JSONObject(data);
			code = rootObject.optInt("code");
			msg = rootObject.optString("msg");
			if(code==0){
				JSONObject infoObject=rootObject.getJSONObject("info");
				updateInfo=new UpdateInfo();
				updateInfo.parseObject(infoObject);
			}
		}catch(Exception e){
			// Any parse failure, including code 0 with no info object, sets code to -1 and a
			// parse-error message.
			code=-1;
			msg="返回解析出错";
		}
	}


}
