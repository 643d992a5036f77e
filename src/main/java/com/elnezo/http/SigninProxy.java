/*
 * Builds sign-in and account requests on top of HttpTransactionBuilder. Each is a default POST
 * with form params, and the reply is parsed into the caller's ResponseCluster type. Some requests
 * carry cookie lists, while others pass a caller string as the raw cookie header through
 * setHeader. Some URLs already hold a query string; the form params still go in the body.
 */
package com.elnezo.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class SigninProxy{

	/**
	 * Alias of Constants.BASE_BUSINESS_URL, used by the paths built below.
	 */
	public static final String HTTP_ZHUSHOU_2345_COM = Constants.BASE_BUSINESS_URL;
	
    public void signIn(List<Cookie> cookies, String username, String password, String captchacode,
			HttpCallback callBack,Context context,
			Class<? extends ResponseCluster> clazz) {
    	
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		builder.setURL(Constants.URL_SIGNIN_NEW).
                putParam("username", username).
                putParam("password", password).
                putParam("mid", PhoneData.MID).
                setCookie(cookies).
                setParseTo(clazz).setCallback(callBack);
		
		// captcha_code is sent only when a non-empty code is given.
		if (!TextUtils.isEmpty(captchacode)) {
			builder.putParam("captcha_code", captchacode);
		}
		
		builder.build().execute();
		
	}
    
    /**
     * Posts uid as passid and sn as token; neither mid nor cookies are sent.
     */
    public void signInAuto(String uid, String sn,
			HttpCallback callBack,Context context,
			Class<? extends ResponseCluster> clazz) {
    	
    	new HttpTransactionBuilder(context).setURL(HTTP_ZHUSHOU_2345_COM + "/index.php?c=member&d=autoLogin").
                setParseTo(clazz).
                putParam("passid", uid).
                putParam("token", sn).
                setCallback(callBack).build().execute();
		
	}

    /**
     * uid is not a form param here: it goes out verbatim as the cookie header, and only mid is
     * posted.
     */
    public void signInAuto(String uid,
                           HttpCallback callBack, Context context,
                           Class<? extends ResponseCluster> clazz) {
        new HttpTransactionBuilder(context).setURL(Constants.URL_SIGNIN_AUTO).
                putParam("mid", PhoneData.MID).
                setParseTo(clazz).setHeader(uid).setCallback(callBack).build().execute();
    }

    public void signInAutoWithToken(String uid, String token,
                           HttpCallback callBack, Context context,
                           Class<? extends ResponseCluster> clazz) {
        new HttpTransactionBuilder(context).setURL(Constants.URL_SIGNIN_AUTO_TOKEN).
                setParseTo(clazz).
                putParam("passid", uid).
                putParam("access", token).
                putParam("mid", PhoneData.MID).
                setCallback(callBack).build().execute();

    }

    /**
     * Sends the caller's cookie string as the header and posts platform and belong from PhoneData
     * together with data and actionType.
     */
    public void getUserInfo(String datas, String actionType,String cookie,
                            HttpCallback callBack,Context context,
                            Class<? extends ResponseCluster> clazz) {

        new HttpTransactionBuilder(context).setURL(HTTP_ZHUSHOU_2345_COM + "/index.php?c=apiGameSdk&d=getGameUserInfo").
				        putParam("platform",PhoneData.PLATFORM).
						putParam("belong",PhoneData.BELONG).
                		putParam("data",datas).
                		putParam("actionType",actionType).
                setParseTo(clazz).
                setHeader(cookie).
                setCallback(callBack).build().execute();

    }

    /**
     * Same request shape as getUserInfo without actionType, sent to the getUserCoinNum path.
     */
    public void getCoinNum(String datas,String cookie,
                            HttpCallback callBack,Context context,
                            Class<? extends ResponseCluster> clazz) {

        new HttpTransactionBuilder(context).setURL(HTTP_ZHUSHOU_2345_COM + "/index.php?c=apiGameSdk&d=getUserCoinNum").
			                putParam("platform",PhoneData.PLATFORM).
							putParam("belong",PhoneData.BELONG).
                    		putParam("data",datas).
                setParseTo(clazz).
                setHeader(cookie).
                setCallback(callBack).build().execute();

    }

}
