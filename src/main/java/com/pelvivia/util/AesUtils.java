/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, then turns the cipher bytes into
 * Base64 text and URL-encodes it. Every failure is caught, and the caller gets an empty string.
 */
package com.pelvivia.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

	public AesUtils() {
		super();
	}

	/**
	 * The key string's bytes become the raw AES key, so it must encode to 16, 24 or 32 bytes, or
	 * cipher init throws and the result is "". URL-encoding turns Base64 '+', '/' and '=' into
	 * "%2B", "%2F" and "%3D".
	 */
	public static String encrypt(String key, String str) {
		String encryptData = null;
		byte[] raw = null;
		try {
			Key k = buildKey(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, k);
			raw = cipher.doFinal(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (raw != null) {
			try {
				encryptData = new String(Base64.encode(raw, Base64.NO_WRAP));
				encryptData = URLEncoder.encode(encryptData, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return encryptData == null ? "" : encryptData;
	}

	private static Key buildKey(String key) throws Exception {
		Key k = null;
		try {
			k = new SecretKeySpec(key.getBytes(), "AES");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return k;
	}

}
