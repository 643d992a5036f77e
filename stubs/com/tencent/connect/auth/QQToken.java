// Stand-in for the QQ sign-in SDK: lets the code run; no real sign-in service is reached.
// Holds the token made up by the stand-in Tencent.login (null before any login).
package com.tencent.connect.auth;

public class QQToken {

    private final String accessToken;

    public QQToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
