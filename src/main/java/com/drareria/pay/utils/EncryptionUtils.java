/*
 * Encodes strings by XORing their bytes with the repeating hex MD5 digest of a key and wrapping
 * the result in Base64 without line breaks. The one-argument forms use HttpConfig.PROTOCOL_KEY.
 * strDeCode reverses strCode when given the same key.
 */
package com.drareria.pay.utils;

import android.util.Base64;

import com.elnezo.http.HttpConfig;

import java.io.UnsupportedEncodingException;

public class EncryptionUtils {
	
	public static final String HASH = HttpConfig.PROTOCOL_KEY;
	
	public static String strCode(String str){
		return strCode(HASH, str);
	}
	
	/**
	 * str is converted with the platform default charset but strDeCode decodes as UTF-8, so a
	 * round trip matches only when the default is UTF-8.
	 */
	public static String strCode(final String hash, String str){
		String key = MD5Utils.string2MD5(hash);
		byte[] strArray = str.getBytes();
		int hlen = key.length();
		int mlen = strArray.length;
		byte[] result = new byte[strArray.length];
		for(int i = 0; i < mlen; i++){
			// The key is 32 hex characters, so byte i uses key character i mod 32; byte 33, for
			// example, uses character 1.
			result[i] = (byte) (strArray[i] ^ key.charAt(i % hlen));
		}
		try {
			return new String(Base64.encode(result, Base64.NO_WRAP), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String strDeCode(String str){
		return strDeCode(HASH, str);
	}
	
	public static String strDeCode(final String hash, String str){
		String key = MD5Utils.string2MD5(hash);
		// Undoes the Base64 first, then applies the same XOR, since XOR with the same key
		// character restores each byte.
		byte[] strArray = Base64.decode(str, Base64.NO_WRAP);
		int hlen = key.length();
		int mlen = strArray.length;
		byte[] result = new byte[strArray.length];
		for(int i = 0; i < mlen; i++){
			result[i] = (byte) (strArray[i] ^ key.charAt(i % hlen));
		}
		try {
			return new String(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
