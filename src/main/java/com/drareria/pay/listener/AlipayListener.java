/*
 * Turns Pay events into messages on a Handler. The what field is 0 for error, 1 for success and 2
 * for a pay error, and the text goes in obj. With a null handler every event is dropped.
 */
package com.drareria.pay.listener;

import android.os.Handler;
import android.os.Message;

public class AlipayListener implements Pay {

	private Handler mHandler;
	
	public AlipayListener(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * errorCode is not put in the message; only payError puts its code into arg1.
	 */
	public void error(int errorCode, String msg){
		if(null != mHandler){
			Message message = mHandler.obtainMessage();
			message.what = 0;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}
	
	public void paySuccess(String msg){
		if(null != mHandler){
			Message message = mHandler.obtainMessage();
			message.what = 1;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}
	
	public void payError(int errorCode, String errorMsg){
		if(null != mHandler){
			Message message = mHandler.obtainMessage();
			message.what = 2;
			message.arg1 = errorCode;
			message.obj = errorMsg;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Sends no message.
	 */
	public void payBefore(){
	}
}
