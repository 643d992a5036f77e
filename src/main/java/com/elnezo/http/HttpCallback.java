package com.elnezo.http;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * A callback that keeps no cookies.
 */
public abstract class HttpCallback implements BaseHttpCallback {

    @Override
    public void saveHttpCookie(List<Cookie> cookies) {
    }
}
