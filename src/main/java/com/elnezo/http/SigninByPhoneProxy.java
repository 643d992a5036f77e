/*
 * Sends phone-based login and registration requests. Most methods form-POST the phone, a captcha
 * or verification code and mid, along with the caller's cookies. quickRegister instead builds a
 * signed JSON body. The phone is wrapped as deviceId JSON and encrypted with AesEncrypterV3, then
 * combined with mid and a seconds timestamp. An MD5 over the sorted fields plus SIGNKEY signs the
 * result, and the recursive writeJsonObject/writeJsonValue pair serializes it. Every reply is
 * parsed into the caller's ResponseCluster class and delivered on the main thread.
 */
package com.elnezo.http;

import android.content.Context;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class SigninByPhoneProxy{

	public void quickRegister(List<Cookie> cookies, String phone,BaseHttpCallback callBack,Context context,
							  Class<? extends ResponseCluster> clazz) {
    	HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
    	//deviceId整合成json
    	 HashMap<String,String> deviceMap= new HashMap<String,String>();  
         deviceMap.put("deviceId",phone);//传id
         // The phone is sent under deviceId, and the JSON is turned into a quoted JSON string
         // literal before encryption. Example: phone 123 gives {"deviceId":"123"}, which becomes
         // the text "{\"deviceId\":\"123\"}", outer quotes included.
         String deviceIdByAES = "\"" + new JSONObject(deviceMap).toString().replace("\"","\\\"") + "\"";
         //生成sign
    	 HashMap<String,String> paramsRaw= new HashMap<String,String>();
    	 paramsRaw.put("mid", PhoneData.MID);  
         paramsRaw.put("data", AesEncrypterV3.encrypt(deviceIdByAES));  //传入整合json数据用AES加密 
         // Seconds since the epoch, cast to int.
         paramsRaw.put("timestamp", String.valueOf((int) (System.currentTimeMillis() / 1000)));  
         ArrayList<String> columnNames = new ArrayList<String>(paramsRaw.keySet());  
         // Sorting fixes the field order as data, mid, timestamp, both in the signed string and in
         // the JSON body, whose LinkedHashMap keeps insertion order.
         Collections.sort(columnNames);  
         LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();  
         StringBuilder strAppend = new StringBuilder(); 
         StringWriter stringWriter = new StringWriter();
         JsonWriter jsonWriter = new JsonWriter(stringWriter);
         try{  
        	//处理数据  
             for (String column : columnNames) {  
            	 Object object = paramsRaw.get(column);
                 params.put(column, object); 
                 // Produces data=…&mid=…&timestamp=…& and then appends sign=<SIGNKEY>. The key
                 // itself is never sent; only the MD5 of the whole string is.
                 strAppend.append(column).append("=").append(object).append("&");  
             }  
         	strAppend.append("sign").append("=").append(PhoneData.SIGNKEY);  
         	String signStr = MD5Utils.strMD5(strAppend.toString());  
         	// sign is added after the loop, so it comes last in the JSON and is not part of the
         	// string it signs.
         	params.put("sign", signStr);
         	writeJsonObject(jsonWriter, params);
         	// Closing flushes the writer, so stringWriter holds the complete JSON before it is
         	// read below.
         	jsonWriter.close();
         }catch(java.io.IOException e){
        	 // An I/O error while writing is rethrown unchecked, so no request is sent.
        	 throw new RuntimeException(e);
         }
		builder.setURL(Constants.URL_QUICK_REGISTER);
		// The JSON body replaces form params, so this request is a POST with content type
		// application/json.
		builder.setJson(stringWriter.toString());
		
    	builder.setCookie(cookies).setParseTo(clazz).setCallback(callBack);
    	builder.build().execute();

	}
	/**
	 * Writes each map entry as a JSON member in the map's iteration order, and writeJsonValue
	 * handles each value.
	 */
	private void writeJsonObject(JsonWriter out,Map<String, Object> jsonObject) 
										throws IOException{
		out.beginObject();  
	    Set<Map.Entry<String, Object>> jsonEntrySet = jsonObject.entrySet();  
	      
	    for (Map.Entry<String, Object> e : jsonEntrySet) {  
	    	out.name(e.getKey());  
	        // Write the value out manually.  
	        Object value = e.getValue();  
	        // If the value is map then write out recursively.  
	        writeJsonValue(out,value);  
	    }  
	  
	    out.endObject();
	}
	@SuppressWarnings("unchecked")
	private void writeJsonValue(JsonWriter out,Object value) throws IOException{
		if (value instanceof String) {  
	        out.value((String) value);  
	    } else if (value instanceof Integer) {  
	        out.value(((Integer) value).intValue());  
	    } else if (value instanceof Map<?,?>) {  
	        writeJsonObject(out, (Map<String, Object>) value);  
	    } else {  
	        out.value(value.toString());  
	    }  
	}


	/**
	 * Form-POSTs phone and mid with the given cookies.
	 */
	public void isShowCaptcha(List<Cookie> cookies, String phone,BaseHttpCallback callBack,Context context,
							  Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_CHECK_ISSHOWCAPTCHA).
                putParam("phone", phone).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
		
	}


	/**
	 * The captcha goes under check_code.
	 */
	public void checkPhoneNumber(List<Cookie> cookies, String phone,String captchacode,
								 BaseHttpCallback callBack,Context context,
								 Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_CHECK_PHONENUMBER).
                putParam("phone", phone).
                putParam("check_code", captchacode).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
	}


	/**
	 * Takes the same params as checkPhoneNumber and differs only in the URL; fetchRegCode is the
	 * same request for registration.
	 */
	public void fetchLoginCode(List<Cookie> cookies, String phone,String captchacode,
							   BaseHttpCallback callBack,Context context,
							   Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_FETCH_LOGIN_CODE).
                putParam("phone", phone).
                putParam("check_code", captchacode).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
		
	}


	/**
	 * verify_code carries the code the user received.
	 */
	public void loginByMsgcode(List<Cookie> cookies, String phone,String verifycode,
							   BaseHttpCallback callBack,Context context,
							   Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_LOGIN_BY_CODE).
                putParam("phone", phone).
                putParam("verify_code", verifycode).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
	}


	public void fetchRegCode(List<Cookie> cookies, String phone,String captchacode,
							 BaseHttpCallback callBack,Context context,
							 Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_FETCH_REG_CODE).
                putParam("phone", phone).
                putParam("check_code", captchacode).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
		
	}


	/**
	 * Takes the same params as loginByMsgcode; only the URL differs.
	 */
	public void regByMsgcode(List<Cookie> cookies, String phone,String verifycode,
							 BaseHttpCallback callBack,Context context,
							 Class<? extends ResponseCluster> clazz) {
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_REG_BY_CODE).
                putParam("phone", phone).
                putParam("verify_code", verifycode).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		builder.build().execute();
	}

}
