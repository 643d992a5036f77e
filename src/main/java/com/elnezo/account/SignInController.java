/*
 * Signs a user in three ways: with a password and optional captcha, automatically from a stored
 * login source, or with an access token. isNeedCaptchacode and getVerifyCode each run on their own
 * background thread with a fresh HTTP client. They store response cookies in cookieCheck and
 * cookieCapcode, and signIn later passes both cookies to the proxy. Their results reach the caller
 * through a Handler bound to the thread that built the controller. All three sign-in callbacks
 * work the same way: on success they save the cookie and fetch user info, otherwise they report a
 * message and mark the user signed out.
 */
package com.elnezo.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elnezo.account.model.Account;
import com.elnezo.account.model.CommonCallResult;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.http.Constants;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;
import com.drareria.pay.utils.MD5Utils;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SignInController extends BaseController {

	private SigninProxy proxy;
	private Bitmap bit;
	private Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * Cleared at the start of isNeedCaptchacode, which fills it with its first response cookie;
	 * getVerifyCode may also fill it with a cookie named "U" while it is still null.
	 */
	private Cookie cookieCheck = null;
	/**
	 * Holds the PHPSESSID cookie from the captcha image response, and is cleared at the start of
	 * each getVerifyCode call.
	 */
	private Cookie cookieCapcode = null;
	/**
	 * Written on the worker thread and read in the posted runnable; if the check throws, the value
	 * left by the previous check is reported.
	 */
	boolean show = false;

	public static final String HTTPS_PASSPORT_2345_COM = Constants.BASE_URL;

	public SignInController(Context context) {
		this.mContext = context;
		proxy = new SigninProxy();
	}

	/**
	 * 登录
	 * 
	 * @param verificationcode
	 *            验证码
	 */
	public void signIn(String loginUname, String loginPassword,
			String verificationcode, final SigninCallBack cb) {
		// The list always holds two entries, and either may be null when the captcha calls have
		// not run or found no matching cookie.
		List<Cookie> cookies = new ArrayList<Cookie>();
		cookies.add(cookieCheck);
		cookies.add(cookieCapcode);
		// On success cb is not called here; it is handed to getUserInfo with ACTION_LOGIN. The
		// message defaults to the network-failure text and takes the server's msg whenever a
		// result is parsed, even when that result is not ok.
		HttpCallback callback = new HttpCallback() {

			@Override
			public void callback(int statusCode, ResponseCluster cluster) {

				String msg = "网络连接失败，请重试";
				boolean isSuccess = false;
				if (NetUtils.isSuccessResponseCode(statusCode)) {
					SigninCallResult result = (SigninCallResult) cluster;
					if (result != null && result.isOk()) {
						isSuccess = true;
						// 保存cookie
						saveSigninCookie(result.signinCookie, mContext);
						// 获取用户信息
						getUserInfo(ACTION_LOGIN, cb, mContext);
					}
					if (result != null) {
						msg = result.msg;
					}

				}
				// The signed-out status is recorded even when cb is null.
				if (!isSuccess) {
					// 更改用户登陆状态
					if (cb != null) {
						signInCallBack(cb, msg, isSuccess);
					}
					changeSigninStatus(isSuccess, mContext);
				}
			}
		};

		proxy.signIn(cookies, loginUname, loginPassword, verificationcode,
				callback, mContext, SigninCallResult.class);
	}

	/**
	 * 检查登录是否需要验证码
	 */
	public void isNeedCaptchacode(final SigninCallBack cb) {
		// Cleared so that a cookie from an earlier check cannot stand in for this one.
		cookieCheck = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// Only the connection timeout is set here, at 5000 ms.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							5000);
					DefaultHttpClient client = new DefaultHttpClient(
							httpParameters);
					String url = HTTPS_PASSPORT_2345_COM
							+ "clientapi/check/enableLoginCaptcha?mid="
							+ PhoneData.MID;

					HttpGet getRequest = new HttpGet(url);
					HttpResponse response = client.execute(getRequest);
					HttpEntity entity = response.getEntity();
					if (response.getStatusLine().getStatusCode() == 200) {
						CommonCallResult result = new CommonCallResult();
						result.fill(entity ==null ? null: EntityUtils.toString(entity));
						// For example, a result code of 304 sets show to true, and that value is
						// delivered as the success flag, meaning a captcha is needed.
						show = result.code == 304;
						List<Cookie> cookies = client.getCookieStore()
								.getCookies();
						// Only the first cookie is taken, and only if getVerifyCode, running on
						// another thread, has not already filled the field.
						if (cookieCheck == null && !cookies.isEmpty()) {
							cookieCheck = cookies.get(0);
						}
					}
					client.getConnectionManager().shutdown();
					// Posted even when the status is not 200, so the caller gets an empty message
					// with the current value of show.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							signInCallBack(cb, "", show);

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							signInCallBack(cb, "网络连接失败，请重试", show);

						}
					});
				}
			}
		}).start();

	}

	/**
	 * 获取验证码
	 */
	public void getVerifyCode(final SignUpController.GetCapCodeCallBack cb) {
		// Cleared so that a session cookie from an earlier image is not sent with a new captcha
		// answer.
		cookieCapcode = null;
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							5000);
					DefaultHttpClient client = new DefaultHttpClient(
							httpParameters);
					String url = HTTPS_PASSPORT_2345_COM + "captcha";
					HttpPost request = new HttpPost(url);

					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The whole response body is buffered in memory; BitmapFactory returns null
					// when the bytes cannot be decoded as an image.
					entity.writeTo(baos);// 用这个方法将数据取出
				    byte[] data = baos.toByteArray();
					final Bitmap image = BitmapFactory.decodeByteArray(baos.toByteArray(),
							0, data.length);
					bit = image;
					baos.close();
					List<Cookie> cookies = client.getCookieStore().getCookies();
					if (cookies != null) {
						for (int i = 0; i < cookies.size(); i++) {
							Cookie cookie = cookies.get(i);
							// PHPSESSID goes to cookieCapcode; "U" only fills cookieCheck if the
							// captcha check left it empty.
							if (cookie.getName().equals("PHPSESSID")) {
								cookieCapcode = cookie;
							} else if (cookie.getName().equals("U")) {
								if (cookieCheck == null) {
									cookieCheck = cookie;
								}
							}
						}
					}
					client.getConnectionManager().shutdown();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (cb != null) {
								// image can be null after a failed decode, and the exception path
								// also passes null, so callers should treat null as failure.
								cb.callback(image);
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (cb != null) {
								cb.callback(null);
							}

						}
					});
				}
			}
		}).start();
	}

	/**
	 * 自动登陆
	 */
	public void signInAuto(final SigninCallBack cb) {

		// The stored user-info value read with index 15 is passed to the proxy as the login
		// source.
		String loginSource = Account.getExistedInstance().getUserInfo(
				15, mContext);
		HttpCallback callback = new HttpCallback() {

			@Override
			public void callback(int statusCode, ResponseCluster cluster) {

				String msg = "网络连接失败，请重试";
				boolean isSuccess = false;
				if (NetUtils.isSuccessResponseCode(statusCode)) {
					SigninCallResult result = (SigninCallResult) cluster;
					// Same handling as signIn, except that getUserInfo receives ACTION_LOGIN_AUTO.
					if (result != null && result.isOk()) {
						isSuccess = true;
						// 保存cookie
						saveSigninCookie(result.signinCookie, mContext);
						// 获取用户信息
						getUserInfo(ACTION_LOGIN_AUTO, cb, mContext);

					}
					if (result != null) {
						msg = result.msg;
					}

				} 

				if (!isSuccess) {
					// 更改用户登陆状态
					if (cb != null) {
						signInCallBack(cb, msg, isSuccess);
					}
					changeSigninStatus(isSuccess, mContext);
				}
			}
		};
		proxy.signInAuto(loginSource, callback, mContext,
				SigninCallResult.class);

	}

	/**
	 * access-token自动登入接口
	 * 
	 * @param access_token
	 * @param passId
	 * @param cb
	 */

	public void signInAutoWithToken(String access_token, String passId,
			final SigninCallBack cb) {
		String key = "YOUR_SIGN_KEY";
		// sign is the MD5 of access_token followed by key; only passId and this sign go to the
		// proxy, not the token itself.
		String sign = MD5Utils.string2MD5(access_token + key);

		HttpCallback callback = new HttpCallback() {

			@Override
			public void callback(int statusCode, ResponseCluster cluster) {
				String msg = "网络连接失败，请重试";
				boolean isSuccess = false;
				if (NetUtils.isSuccessResponseCode(statusCode)) {
					SigninCallResult result = (SigninCallResult) cluster;
					if (result != null && result.isOk()) {
						isSuccess = true;
						// 保存cookie
						saveSigninCookie(result.signinCookie, mContext);
						// 获取用户信息
						getUserInfo(ACTION_LOGIN_AUTO, cb, mContext);

					}
					if (result != null) {
						msg = result.msg;
					}

				}

				// On failure cb gets the message with false, and the status is set to signed out
				// whether or not cb is null.
				if (!isSuccess) {
					// 更改用户登陆状态
					if (cb != null) {
						signInCallBack(cb, msg, isSuccess);
					}
					changeSigninStatus(isSuccess, mContext);
				}

			}
		};

		proxy.signInAutoWithToken(passId, sign, callback, mContext,
				SigninCallResult.class);
	}

}
