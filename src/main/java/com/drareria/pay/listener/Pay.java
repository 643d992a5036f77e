package com.drareria.pay.listener;

/**
 * Listener of one payment: payBefore when it starts, then paySuccess, payError (the provider
 * refused or the user cancelled) or error (it could not be carried out).
 */
public interface Pay {
	void error(int code, String msg);

	void paySuccess(String msg);

	void payError(int code, String msg);

	void payBefore();
}
