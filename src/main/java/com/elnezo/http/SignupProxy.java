/*
 * Builds registration and account-check requests against Constants.BASE_URL. register form-POSTs
 * its fields, while the three check requests use GET, so their params travel in the query string.
 * Cookies are passed as a list, and methods that take one Cookie wrap it in a single-element list.
 */
package com.elnezo.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class SignupProxy{
	
	/**
	 * Alias of Constants.BASE_URL; paths are appended to it without a leading slash.
	 */
	public static final String HTTPS_PASSPORT_2345_COM = Constants.BASE_URL;
	
    public void register(List<Cookie> cookies, String username, String password,String identityid, String captchacode,
			 HttpCallback callBack,Context context,
			 Class<? extends ResponseCluster> clazz) {
    	HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(HTTPS_PASSPORT_2345_COM + "clientapi/reg/Username").
                putParam("username", username).
                putParam("password", password).
                putParam("identityId", identityid).
                putParam("mid", PhoneData.MID).setParseTo(clazz).
                setCookie(cookies).setCallback(callBack);
		
		// captcha_code is added only for a non-empty code.
		if (!TextUtils.isEmpty(captchacode)) {
			builder.putParam("captcha_code", captchacode);
		}
		
		builder.build().execute();
		
	}
    
    /**
     * GET request, so mid is appended to the query string, URL-encoded.
     */
    public void isShowCapcode(HttpCallback callBack,Context context,
			 Class<? extends ResponseCluster> clazz) {
    	new HttpTransactionBuilder(context).setURL(HTTPS_PASSPORT_2345_COM + "clientapi/check/IsShowCapCode").
                putParam("mid", PhoneData.MID).
                setParseTo(clazz).
                setMethod(HttpTransactionBuilder.Method.GET).setCallback(callBack).build().execute();
		
	}
    
    public void getToken(Cookie cookie,HttpCallback callBack,Context context,
			 Class<? extends ResponseCluster> clazz) {
    	// This single cookie becomes the whole pre-filled cookie store for the request.
    	List<Cookie> cookies = new ArrayList<Cookie>();
    	cookies.add(cookie);
		new HttpTransactionBuilder(context).setURL(HTTPS_PASSPORT_2345_COM + "clientapi/check/AutoMakeToken").
                putParam("mid", PhoneData.MID).
                setParseTo(clazz).
                setCookie(cookies).
                setMethod(HttpTransactionBuilder.Method.GET).setCallback(callBack).build().execute();
		
	}
    

    public void checkRepetitionName(Cookie cookie,String name,HttpCallback callBack,Context context,
                      Class<? extends ResponseCluster> clazz) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		cookies.add(cookie);
		// Sends name as value, plus mid, in the query string with the single cookie.
		new HttpTransactionBuilder(context).setURL(HTTPS_PASSPORT_2345_COM + "clientapi/check/CheckRepetitionName").
                putParam("value",name).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).
                setMethod(HttpTransactionBuilder.Method.GET).setCallback(callBack).build().execute();
		
	}


}
