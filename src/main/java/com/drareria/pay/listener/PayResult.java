package com.drareria.pay.listener;

/**
 * Turns a provider's raw answer into its result status.
 */
public interface PayResult {
	String getResult(String raw);
}
