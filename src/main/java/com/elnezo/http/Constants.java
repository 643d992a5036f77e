package com.elnezo.http;

/**
 * Server addresses. Both hosts come from the sdk.server.url setting.
 */
public class Constants {

    /** Account host; ends with "/". */
    public static final String BASE_URL = HttpConfig.SERVER_URL + "/";

    /** Business host; no trailing "/". */
    public static final String BASE_BUSINESS_URL = HttpConfig.SERVER_URL;

    public static final String URL_SIGNIN_NEW = BASE_URL + "clientapi/login/Username";
    public static final String URL_SIGNIN_AUTO = BASE_URL + "clientapi/login/Cookie";
    public static final String URL_SIGNIN_AUTO_TOKEN = BASE_URL + "clientapi/login/Token";

    public static final String URL_QUICK_REGISTER = BASE_URL + "clientapi/reg/Quick";
    public static final String URL_CHECK_ISSHOWCAPTCHA = BASE_URL + "clientapi/check/IsShowPhoneCaptcha";
    public static final String URL_CHECK_PHONENUMBER = BASE_URL + "clientapi/check/Phone";
    public static final String URL_FETCH_LOGIN_CODE = BASE_URL + "clientapi/sms/LoginCode";
    public static final String URL_LOGIN_BY_CODE = BASE_URL + "clientapi/login/Phone";
    public static final String URL_FETCH_REG_CODE = BASE_URL + "clientapi/sms/RegCode";
    public static final String URL_REG_BY_CODE = BASE_URL + "clientapi/reg/Phone";

    /** Real-name check: the signed-in user's status, and the name and ID number submitted. */
    public static final String URL_REAL_NAME_INFO = BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=getUserRealInfo";
    public static final String URL_REAL_NAME_AUTH = BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=realNameAuth";
}
