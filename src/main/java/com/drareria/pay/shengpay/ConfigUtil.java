/*
 * A lazily created singleton that always reports the production stage; getInstance neither uses
 * nor keeps its context.
 */
package com.drareria.pay.shengpay;

import android.content.Context;

import com.shengpay.smc.sdk.common.enums.Stage;

/**
 * The Shengpay environment payments are made in.
 */
public class ConfigUtil {

	private static ConfigUtil instance;

	private ConfigUtil() {
	}

	/**
	 * Synchronized so two first calls cannot each create an instance.
	 */
	public static synchronized ConfigUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	public Stage getTargetStage() {
		return Stage.PROD;
	}
}
