package com.elnezo.http;

import org.apache.http.cookie.Cookie;

import java.util.List;

public interface BaseHttpCallback {

    /** Called on the UI thread with the response code and the parsed result. */
    void callback(int code, ResponseCluster result);

    /** Called on the worker thread with the cookies the server set, after a 200 response. */
    void saveHttpCookie(List<Cookie> cookies);
}
