/*
 * Process-wide holder of request constants, such as MID, the signing key chosen by
 * HttpConfig.DEBUG and the platform tags, plus an OAID, reached through a lazily created
 * singleton.
 */
package com.elnezo.http;

import android.content.Context;
import android.text.TextUtils;

public class PhoneData {

	//手机号快速登录接口参数
    public static String SIGNKEY = HttpConfig.DEBUG ? "DEBUG_SIGN_KEY_PLACEHOLDER" : "SIGN_KEY_PLACEHOLDER";
    public static String MID = "andsy";

    
    public static String SDKVERSION = "4.9.1";
    public static int SDKVERSIONCODE = 52;
    public static String PLATFORM = "YW";
    public static String BELONG = "game_sdk";
    
    public String OAID = "";
    
    private transient Context mContext;

    /**
     * Keeps the application context instead of the one passed in, so the singleton does not hold
     * on to an Activity.
     */
    private PhoneData(Context context) {
    	if(context != null){
    		this.mContext = context.getApplicationContext();
    	}
    }

    private static PhoneData data;

    public static PhoneData getInstance(Context context) {
        if (data == null) {
            data = new PhoneData(context);
        }
        // If the first call passed a null context, the next call that supplies one fills it in.
        if(data.mContext == null && context != null){
        	data.mContext = context.getApplicationContext();
        }
        return data;
    }
    
    public void setOAID(String oaid){
    	// Null or empty values are ignored, so this method cannot clear an OAID that is already
    	// set.
    	if(!TextUtils.isEmpty(oaid)){
    		OAID = oaid;
    	}
    }
}
