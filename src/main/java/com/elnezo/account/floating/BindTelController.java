/*
 * Sends phone-binding requests through BindTelProxy and turns each reply into a success flag and a
 * message for a SigninCallBack. Every public method reads the sign-in cookie from the Account
 * instance, passes it as the first proxy argument and asks for a CommonCallResult reply. All of
 * them apply the same rule: success needs a passing response code plus a non-null result whose
 * isOk holds. The message is the result's msg whenever a result exists. Outcomes go back through
 * the inherited signInCallBack.
 */
package com.elnezo.account.floating;

import android.content.Context;

import com.elnezo.account.BaseController;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.CommonCallResult;
import com.elnezo.http.BindTelProxy;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class BindTelController extends BaseController {

    /**
     * Used to read the stored cookie and handed to each proxy call.
     */
    private Context mContext;
    /**
     * One proxy per controller, shared by all requests it sends.
     */
    private BindTelProxy proxy;

    public BindTelController(Context context) {
        super();
        mContext = context;
        proxy = new BindTelProxy();
    }

    /**
     * 获取短信验证码
     */
    public void sendBindCode(String tel, final SigninCallBack callback) {
        final Account account = Account.getExistedInstance();
        // The stored sign-in cookie, passed to the proxy as its url argument.
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.sendBindCode(url, tel, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                // Default message for a failing response code or a missing result.
                String msg = "网络连接失败，请重试";
                // Example: a passing code with isOk false and msg "code expired" reports false and
                // "code expired"; a failing code reports false and the default text.
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    // The cast relies on CommonCallResult.class being passed as the reply type
                    // below.
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    // The server's msg replaces the default even on success; a null msg field is
                    // passed on as null.
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                // With a null callback the request is still sent, but its outcome is discarded.
                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(final SigninCallBack callback) {
        // Same flow with no phone number: the proxy gets only the cookie.
        final Account account = Account.getExistedInstance();
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.sendVerifyCode(url, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

    /**
     * 检查验证码
     */
    public void checkVerifyCode(String verifyCode, final SigninCallBack callback) {
        // The user's code goes to the server; only the reply decides success.
        final Account account = Account.getExistedInstance();
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.checkVerifyCode(url, verifyCode, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

    /**
     * 发送修改绑定手机验证码
     */
    public void sendEditCode(String tel, String validata, final SigninCallBack callback) {
        // Passes both tel and validata to the proxy, with the same result rule.
        final Account account = Account.getExistedInstance();
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.sendEditCode(url, tel, validata, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

    /**
     * 绑定手机
     */
    public void bindTel(String tel, String checkcode, final SigninCallBack callback) {
        // Number and checkcode are sent together; success depends solely on the reply's response
        // code and isOk.
        final Account account = Account.getExistedInstance();
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.bindTel(url, tel, checkcode, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

    /**
     * 修改绑定手机
     */
    public void editTel(String newtel, String checkcode, final SigninCallBack callback) {
        // Same flow as bindTel but through proxy.editTel, with the new number and the check code.
        final Account account = Account.getExistedInstance();
        String url = account.getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
        proxy.editTel(url, newtel, checkcode, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster response) {
                boolean isSucc = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(responseCode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        isSucc = true;
                    }
                    if (result != null) {
                        msg = result.msg;
                    }
                }

                if (callback != null) {
                    signInCallBack(callback, msg, isSucc);
                }
            }
        }, mContext, CommonCallResult.class);
    }

}
