package com.drareria.pay.utils;

import java.security.MessageDigest;

/**
 * Signing helpers of the pay providers.
 */
public class PayUtils {

	/** The SHA-1 of str (UTF-8) as lower-case hex; null when it cannot be computed. */
	public static String sha1(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
