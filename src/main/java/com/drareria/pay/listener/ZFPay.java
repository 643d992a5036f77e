/*
 * Base for payment channels that holds one Pay listener and forwards each outcome to it. Every
 * send method does nothing while no listener is set, so setPayListener must come before pay.
 */
package com.drareria.pay.listener;

public abstract class ZFPay {

	private Pay mPay;
	
	public void setPayListener(Pay listener){
		mPay = listener;
	}
	
	protected void sendError(int errorCode, String msg){
		if(null != mPay){
			mPay.error(errorCode, msg);
		}
	}

	protected void sendPaySuccess(String msg){
		if(null != mPay){
			mPay.paySuccess(msg);
		}
	}
	
	protected void sendPayError(int errorCode, String errorMsg){
		if(null != mPay){
			mPay.payError(errorCode, errorMsg);
		}
	}
	
	protected void sendPayBefore(){
		if(null != mPay){
			mPay.payBefore();
		}
	}
}
