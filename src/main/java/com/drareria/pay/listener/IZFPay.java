package com.drareria.pay.listener;

/**
 * One provider's payment.
 */
public interface IZFPay {
	String pay();

	void setPayListener(Pay listener);
}
