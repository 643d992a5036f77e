/*
 * Encrypts a string with AES under a key that key() rebuilds on each call, and returns Base64
 * text.
 */
package com.elnezo.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-byte key taken from the shared protocol key, Base64 without
 * wrapping.
 */
public class AesEncrypterV3 {

    public static String encrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any exception, including one from a null str, is caught here, so callers get ""
            // instead of an exception.
            e.printStackTrace();
            return "";
        }
    }

    public static SecretKeySpec key() {
        // Uses the UTF-8 bytes of the first 16 characters of MD5Utils.strMD5 applied to
        // HttpConfig.PROTOCOL_KEY as the key.
        return new SecretKeySpec(MD5Utils.strMD5(HttpConfig.PROTOCOL_KEY).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
    }
}
