package com.elnezo.account.floating.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a fixed key; cipher text is Base64 without line breaks. Used to
 * keep saved passwords out of plain text in the preferences.
 */
public class DESUtils {

    private static final String KEY = "eLnZ26Sd";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey mKey;

    public DESUtils() throws Exception {
        DESKeySpec spec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
        mKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        byte[] out = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
