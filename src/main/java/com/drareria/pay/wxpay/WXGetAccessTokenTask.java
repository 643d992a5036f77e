/*
 * Fetches an access token from the WeChat token endpoint on whatever thread runs it, then reports
 * to the listener. The raw response body goes to success, while an empty body or any exception
 * becomes error 99999 with its PayCode message.
 */
package com.drareria.pay.wxpay;

import android.text.TextUtils;

import com.drareria.pay.utils.PayCode;
import com.drareria.pay.utils.PayHttpRequestUtil;

/**
 * 向微信公众平台发送请求获取微信accesstoken的工作线程
 * 
 */
public class WXGetAccessTokenTask implements Runnable {
	
	private String mAppid;
	private String mAppSecret;
	private WXTaskListener mWXGetAccessTokenListener;
	
	public WXGetAccessTokenTask(String appid, String appSecret,WXTaskListener wxGetAccessTokenListener) {
		super();
		this.mAppid = appid;
		this.mAppSecret = appSecret;
		this.mWXGetAccessTokenListener = wxGetAccessTokenListener;
	}


	@Override
	public void run() {
		try {
			// The appid and secret go into the query string exactly as given, with no URL
			// encoding.
			String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", mAppid,mAppSecret);
			String result = PayHttpRequestUtil.getInstace().sentGetRequestReturnString(url, null);
			if(TextUtils.isEmpty(result)){
				sendError(99999, PayCode.ResultStatus.get(99999));
			}else{
				sendSuccess(result);
			}
		} catch (Exception e) {
			e.getStackTrace();
			sendError(99999, PayCode.ResultStatus.get(99999));
		}
	}
	
	
	/**
	 * Both reporters do nothing when no listener was supplied.
	 */
	private void sendError(int errno,String error){
		if(mWXGetAccessTokenListener != null){
			mWXGetAccessTokenListener.error(errno, error);
		}
	}
	
	private void sendSuccess(String result){
		if(mWXGetAccessTokenListener != null){
			mWXGetAccessTokenListener.success(result);
		}
	}

}
