/*
 * Handles server calls for sign-up. Captcha images and the captcha-needed flag are fetched on new
 * threads, each with its own HttpClient, and results come back through a Handler. Registration and
 * the username check go through SignupProxy. The fetches store two cookies in fields: cookieCheck,
 * which is sent with the token and name-check requests, and cookieCapcode, which register sends
 * together with cookieCheck. A captcha fetch therefore has to come before register so that its
 * session cookie is sent. Failed requests report a fixed network-error message through the
 * callback.
 */
package com.elnezo.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.elnezo.account.model.CommonCallResult;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.account.model.TokenCallResult;
import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SignupProxy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 注册相关的逻辑处理Controller
 */

class SignUpController extends BaseController {
    /**
     * Last decoded captcha; every fetch overwrites it. The posted callback gets its own fetch's
     * image, not this field.
     */
    private Bitmap bit;
    /**
     * Passed to every proxy call and used when the sign-in cookie is saved.
     */
    private Context mContext;
    // 基地址,地址为其余地址的前缀
    public static final String HTTPS_PASSPORT_2345_COM = Constants.BASE_URL;
    private SignupProxy proxy;
    /**
     * Created when the controller is constructed, so worker threads deliver callbacks on the
     * constructing thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Cookie from the captcha-needed check, or a "U" cookie from a captcha fetch, sent with token
     * and name-check requests.
     */
    private Cookie cookieCheck = null;
    /**
     * Session cookie of the last captcha image, sent with register so the server can match the
     * typed captcha to it.
     */
    private Cookie cookieCapcode = null;
    private boolean isCalling = false;
    /**
     * Last captcha-needed answer; a later failed check reports it again.
     */
    boolean show = false;

    public SignUpController(Context context) {
        mContext = context;
        proxy = new SignupProxy();
    }

    /**
     * Adds the server's result code to the plain sign-in callback.
     */
    public interface RegisterCallBack extends BaseController.SigninCallBack {
        void callback(boolean success, String msg, int code);
    }

    /**
     * Runs in two chained steps: a token request using cookieCheck, then register with both
     * cookies and that token. If the second step succeeds, the sign-in cookie is saved and
     * getUserInfo receives callBack. If the second step fails, registerCallback reports with a
     * code. If the first step fails, signInCallBack reports without a code.
     */
    public void register(final String username, final String password, final String capcode, final RegisterCallBack callBack) {
        proxy.getToken(cookieCheck, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean success = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    TokenCallResult callResult = (TokenCallResult) response;
                    if (callResult != null) {
                        msg = callResult.msg;
                    }
                    if (callResult != null && callResult.isOk()) {
                        final String token = callResult.token;
                        List<Cookie> cookies = new ArrayList<Cookie>();
                        cookies.add(cookieCheck);
                        cookies.add(cookieCapcode);
                        // Set as soon as the second request is issued so that the outer callback
                        // stays silent; from then on the inner callback reports the outcome.
                        success = true;
                        proxy.register(cookies, username, password, token, capcode, new HttpCallback() {

                            @Override
                            public void callback(int responseCode, ResponseCluster response) {
                                boolean success = false;
                                String msg = "网络连接失败，请重试";
                                // Stays 404 when no result was parsed, for example on a failed
                                // HTTP status.
                                int code = 404;
                                if (NetUtils.isSuccessResponseCode(responseCode)) {
                                    SigninCallResult callResult = (SigninCallResult) response;
                                    if (callResult != null) {
                                        msg = callResult.msg;
                                        code = callResult.code;
                                    }
                                    if (callResult != null && callResult.isOk()) {
                                        success = true;
                                        saveSigninCookie(callResult.signinCookie, mContext);
                                        // No callback is made here on success; the result goes
                                        // through getUserInfo, which is handed callBack.
                                        getUserInfo(ACTION_REGISTER, callBack, mContext);
                                    }
                                }
                                if (!success) {
                                    registerCallback(callBack, success, msg, code);
                                }
                            }
                        }, mContext, SigninCallResult.class);
                    }

                }
                if (!success) {
                    signInCallBack(callBack, msg, success);
                }
            }
        }, mContext, TokenCallResult.class);
    }

    /**
     * Null-safe: a missing callback means the result is dropped.
     */
    private void registerCallback(RegisterCallBack callBack, boolean success, String msg, int code) {
        if (callBack != null) {
            callBack.callback(success, msg, code);
        }
    }

    /**
     * An empty name fails at once with a format message and sends no request. Otherwise the server
     * decides: success only when the parsed result isOk, with the server's msg whenever a result
     * was parsed.
     */
    public void checkUsername(String username, final BaseController.SigninCallBack callback) {
        if (!TextUtils.isEmpty(username)) {
            proxy.checkRepetitionName(cookieCheck, username, new HttpCallback() {
                @Override
                public void callback(int responseCode, ResponseCluster response) {
                    boolean success = false;
                    String msg = "网络连接失败，请重试";
                    if (NetUtils.isSuccessResponseCode(responseCode)) {
                        CommonCallResult callResult = (CommonCallResult) response;
                        if (callResult != null && callResult.isOk()) {
                            success = true;
                        }
                        if (callResult != null) {
                            msg = callResult.msg;
                        }
                    }
                    signInCallBack(callback, msg, success);
                }
            }, mContext, CommonCallResult.class);
        } else {
            signInCallBack(callback, "用户名格式错误", false);
        }
    }

    /**
     * cookieCheck is cleared so the cookie from this response replaces it. show follows the last
     * answer (code 1: a captcha is needed). A failed request reports the last known show with a
     * network error message.
     */
    public void isNeedCaptchacode(final BaseController.SigninCallBack callBack) {
        cookieCheck = null;
        // Each call runs on its own thread with a 5000 ms connection timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpGet httpGet = new HttpGet(HTTPS_PASSPORT_2345_COM + "clientapi/check/IsShowCapCode");
                    final BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // A non-200 status skips parsing, so show and cookieCheck keep their old
                    // values, yet the call still reports show with an empty message.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String entity = httpEntity == null ? null : EntityUtils.toString(httpEntity);
                        CommonCallResult callResult = new CommonCallResult();
                        callResult.fill(entity);
                        // Only code 1 means a captcha is needed; every other code sets show to
                        // false.
                        show = callResult.code == 1;
                        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                        if (cookieCheck == null && !cookies.isEmpty()) {
                            // Takes the first cookie of the response, if it set one.
                            cookieCheck = cookies.get(0);
                        }
                    }
                    // Shuts down this call's connection manager, since each call builds a new
                    // client.
                    httpClient.getConnectionManager().shutdown();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // show is passed as the success flag, so success here means a captcha
                            // is required, not that the request worked.
                            signInCallBack(callBack, "", show);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            signInCallBack(callBack, "网络连接失败，请重试", show);
                        }
                    });
                } finally {
                    isCalling = false;
                }
            }
        }).start();
    }

    /**
     * Receives the decoded image, or null on failure; it is called on the Handler's thread.
     */
    public interface GetCapCodeCallBack {
        void callback(Bitmap bitmap);
    }

    /**
     * Loads a captcha image. Its PHPSESSID cookie is kept for register, and a "U" cookie is taken
     * only if cookieCheck is still empty. A failed request calls back with null.
     */
    public void getVerifyCode(final GetCapCodeCallBack callBack) {
        // Cleared before the request so that an old session cookie is not reused if the new
        // response lacks one.
        cookieCapcode = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost(HTTPS_PASSPORT_2345_COM + "captcha");
                    final BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // A response without an entity throws here and ends in the catch block, so the
                    // caller gets null.
                    httpEntity.writeTo(out);
                    byte[] data = out.toByteArray();
                    // decodeByteArray returns null for bytes that are not an image, so the
                    // callback can get null even without an exception.
                    final Bitmap image = BitmapFactory.decodeByteArray(out.toByteArray(), 0, data.length);
                    bit = image;
                    out.close();
                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    if (cookies != null) {
                        // Any PHPSESSID cookie in the response replaces cookieCapcode. A "U"
                        // cookie is taken only when cookieCheck is empty, so a cookie set by the
                        // captcha-needed check is kept.
                        for (Cookie c : cookies) {
                            if (c.getName().equals("PHPSESSID")) {
                                cookieCapcode = c;
                            } else if (c.getName().equals("U") && cookieCheck == null) {
                                cookieCheck = c;
                            }
                        }
                    }
                    httpClient.getConnectionManager().shutdown();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                // Posts the image decoded by this call, captured in a final local.
                                callBack.callback(image);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.callback(null);
                            }
                        }
                    });
                } finally {
                    isCalling = false;
                }
            }
        }).start();
    }
}
