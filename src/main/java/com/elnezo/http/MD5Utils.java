package com.elnezo.http;

public class MD5Utils {

    /** Lowercase hex MD5 of the string. */
    public static String strMD5(String str) {
        return com.drareria.pay.utils.MD5Utils.string2MD5(str);
    }
}
