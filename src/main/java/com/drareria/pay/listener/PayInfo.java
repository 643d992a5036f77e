package com.drareria.pay.listener;

/**
 * The order a provider's payment is made with, in the form that provider takes.
 */
public interface PayInfo {
	Object getInfo();
}
