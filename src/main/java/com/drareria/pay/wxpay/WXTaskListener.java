package com.drareria.pay.wxpay;

/**
 * Result of a WeChat request made on a worker thread.
 */
public interface WXTaskListener {
	void success(String result);

	void error(int errno, String error);
}
