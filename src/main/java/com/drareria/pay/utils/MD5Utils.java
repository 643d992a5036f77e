/*
 * Computes lowercase hex MD5 digests and a character XOR transform. string2MD5 returns an empty
 * string for null or empty input and when MD5 is unavailable.
 */
package com.drareria.pay.utils;

import java.security.MessageDigest;

public class MD5Utils {
	public static String string2MD5(String inStr) {
		MessageDigest md5 = null;
		if (null == inStr || "".equals(inStr)) {
			return "";
		}
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		char[] charArray = inStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is cut to its low byte, so characters above 0xFF lose their high bits before
		// hashing.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Bytes below 16 get a leading zero so every byte gives two hex digits, turning 0x0a
			// into "0a", for 32 characters in all.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * XOR with 't' reverses itself, so applying it twice returns the input, as main prints.
	 */
	public static String convertMD5(String inStr) {
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 't');
		}
		return new String(chars);
	}

	public static void main(String args[]) {
		String s = new String("sampleuser");
		System.out.println("" + s);
		System.out.println(string2MD5(s));
		System.out.println(convertMD5(s));
		System.out.println(convertMD5(convertMD5(s)));
	}
}
