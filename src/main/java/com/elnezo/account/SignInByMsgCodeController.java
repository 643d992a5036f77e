/*
 * Runs a phone-number sign-in and registration flow against a remote service, carrying the session
 * cookies from one request to the next through one cookie map per controller. Each request method
 * copies the current cookies with loadRequestCookies, sends them through the proxy, or through a
 * raw HTTP client for the captcha image, and merges returned cookies back with saveCookie. The
 * flow can fetch a captcha image, ask whether a captcha is required, check whether a phone is
 * registered, request an SMS code and then log in or register with it. A havephone flag selects
 * the login path or the registration path. On success, the sign-in cookie is saved and user info
 * is fetched through the base controller.
 */
package com.elnezo.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elnezo.account.model.QuickRegisterResult;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.account.model.SimpleRequest2345Result;
import com.elnezo.account.model.VerifyIsShowCaptchaResult;
import com.elnezo.account.model.VerifyPhoneNumberResult;
import com.elnezo.http.BaseHttpCallback;
import com.elnezo.http.Constants;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninByPhoneProxy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SignInByMsgCodeController extends BaseController {

	private Bitmap bit;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so getVerifyCode's
	 * callback runs on that thread; construct the controller on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Cookies are keyed by name, so a later cookie with the same name replaces the earlier one.
	 * This map carries session cookies from one request in this flow to the next. Worker threads
	 * write it while the UI thread reads it, so it is a concurrent map.
	 */
	private Map<String, Cookie> mCookieMap = new ConcurrentHashMap<String, Cookie>();
	private SigninByPhoneProxy proxy;

	private Context mContext;

	public SignInByMsgCodeController(Context context) {
		mContext = context;
		proxy = new SigninByPhoneProxy();
	}

	public interface VerifyIsShowCaptchaCallBack {
		void callback(boolean ok, String msg, boolean showcaptcha);
	}

	public interface VerifyPhoneNumberCallBack {
		void callback(boolean ok, String msg, boolean havephonenum);
	}

	/**
	 * Does blocking network I/O on a new thread and hands the decoded image to the callback. Any
	 * exception is only printed, so on failure the callback never fires and the caller gets no
	 * result.
	 */
	public void getVerifyCode(final SignUpController.GetCapCodeCallBack callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BasicHttpParams params = new BasicHttpParams();
					// 设置连接超时
					HttpConnectionParams.setConnectionTimeout(params, 5000);
					// 这个对象已经过期
					DefaultHttpClient client = new DefaultHttpClient(params);
					// 添加cookie参数
					List<Cookie> loadRequestCookies = loadRequestCookies();
					// Seeds the client's cookie store from the map, so the captcha request carries
					// the same session as the proxy requests.
					if (loadRequestCookies != null) {
						BasicCookieStore store = new BasicCookieStore();
						for (Cookie cookie : loadRequestCookies) {
							store.addCookie(cookie);
						}
						client.setCookieStore(store);
					}
					StringBuilder builder = new StringBuilder(Constants.BASE_URL + "captcha");
					// The millisecond timestamp makes each captcha URL distinct, so repeated
					// requests fetch a new image rather than a cached one.
					builder.append("?mid=" + PhoneData.MID).append("&t=" + System.currentTimeMillis());
					HttpPost post = new HttpPost(builder.toString());
					HttpResponse response = client.execute(post);
					// 获得响应的消息实体
					final HttpEntity entity = response.getEntity();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					entity.writeTo(outputStream);
					final byte[] data = outputStream.toByteArray();
					// decodeByteArray returns null when the body is not a decodable image, and
					// that null is what the callback then receives.
					final Bitmap image = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, data.length);
					bit = image;
					outputStream.close();

					// Cookies are read from the client before its connection manager shuts down.
					// The session cookie the server sets alongside the image is stored, so later
					// requests are tied to the same captcha.
					CookieStore cookieStore = client.getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					saveCookie(cookies);
					client.getConnectionManager().shutdown();

					// Posting through mHandler moves the callback off the worker thread onto the
					// constructing thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (callBack != null) {
								callBack.callback(image);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public interface QuickRegisterCallBack extends SigninCallBack {
		void callback(boolean ok, String msg, String username, String password, String uid);
	}

	/**
	 * 快速注册
	 */
	public void quickRegister(String deviceId, final QuickRegisterCallBack callBack) {
		// The callback is invoked with the raw result first; on success it is then also passed to
		// getUserInfo after the sign-in cookie is saved. On a failed status, it gets false, the
		// default network-failure message and null fields.
		final List<Cookie> loadRequestCookies = loadRequestCookies();
		proxy.quickRegister(loadRequestCookies, deviceId, new BaseHttpCallback() {

			@Override
			public void callback(int resultState, ResponseCluster cluster) {
				boolean success = NetUtils.isSuccessResponseCode(resultState);
				boolean ok = false;
				String msg = "网络连接失败，请重试";
				String username = null;
				String password = null;
				String uid = null;

				if (success) {
					QuickRegisterResult result = (QuickRegisterResult) cluster;
					if (result != null) {
						ok = result.isOk();
						msg = result.msg;
						username = result.getUsername();
						password = result.getPassword();
						uid = result.getUid();
					}
					if (callBack != null) {
						callBack.callback(ok, msg, username, password, uid);
					}
					// ok can only be true when result was non-null, so result.signinCookie is read
					// only from a real result.
					if (ok) {
						saveSigninCookie(result.signinCookie, mContext);
						getUserInfo(ACTION_QUICK_REGISTER, callBack, mContext);
					}
				} else {
					if (callBack != null) {
						callBack.callback(false, "网络连接失败，请重试", null, null, null);
					}
				}
			}

			@Override
			public void saveHttpCookie(List<Cookie> cookies) {
				saveCookie(cookies);
			}
		}, mContext, QuickRegisterResult.class);
	}

	/**
	 * Asks the server whether a captcha is required for this phone. A failed status or null result
	 * reports false for both flags, with the network-failure message.
	 */
	public void isShowCaptcha(String phone, final VerifyIsShowCaptchaCallBack callBack) {
		List<Cookie> loadRequestCookies = loadRequestCookies();
		proxy.isShowCaptcha(loadRequestCookies, phone, new BaseHttpCallback() {

			@Override
			public void callback(int resultState, ResponseCluster cluster) {
				boolean success = NetUtils.isSuccessResponseCode(resultState);
				boolean isshowcaptcha = false;
				boolean isok = false;
				String msg = "网络连接失败，请重试";
				if (success) {
					VerifyIsShowCaptchaResult vResult = (VerifyIsShowCaptchaResult) cluster;
					if (vResult != null) {
						isshowcaptcha = vResult.isShow();
						isok = vResult.isOk();
						msg = vResult.msg;
					}
				}
				if (callBack != null) {
					callBack.callback(isok, msg, isshowcaptcha);
				}
			}

			@Override
			public void saveHttpCookie(List<Cookie> cookies) {
				saveCookie(cookies);
			}
		}, mContext, VerifyIsShowCaptchaResult.class);
	}

	/**
	 * Checks the phone and captcha. havephone comes from phoneHasRegister and is false whenever
	 * the request fails, so a caller passing it on would take the registration path.
	 */
	public void verifyPhoneNumber(String phone, String captcha, final VerifyPhoneNumberCallBack callBack) {
		List<Cookie> loadRequestCookies = loadRequestCookies();
		proxy.checkPhoneNumber(loadRequestCookies, phone, captcha, new BaseHttpCallback() {

			@Override
			public void callback(int resultState, ResponseCluster cluster) {
				boolean success = NetUtils.isSuccessResponseCode(resultState);
				boolean havephone = false;
				boolean isok = false;
				String msg = "网络连接失败，请重试";

				if (success) {
					VerifyPhoneNumberResult result = (VerifyPhoneNumberResult) cluster;
					if (result != null) {
						havephone = result.phoneHasRegister();
						isok = result.isOk();
						msg = result.msg;
					}
				}

				if (callBack != null) {
					callBack.callback(isok, msg, havephone);
				}

			}

			@Override
			public void saveHttpCookie(List<Cookie> cookies) {
				saveCookie(cookies);
			}
		}, mContext, VerifyPhoneNumberResult.class);
	}

	/**
	 * Requests an SMS code. Both branches share one callback and differ only in the proxy call,
	 * which the havephone flag chooses.
	 */
	public void sendMsgCode(String phone, String captcha, boolean havephone, final Request2345CallBack callBack) {
		BaseHttpCallback callback = new BaseHttpCallback() {

			@Override
			public void callback(int resultState, ResponseCluster cluster) {
				boolean success = NetUtils.isSuccessResponseCode(resultState);
				boolean isok = false;
				String msg = "网络连接失败，请重试";

				if (success) {
					SimpleRequest2345Result result = (SimpleRequest2345Result) cluster;
					if (result != null) {
						isok = result.isOk();
						msg = result.msg;
					}
				}

				if (callBack != null) {
					callBack.callback(isok, msg);
				}

			}

			@Override
			public void saveHttpCookie(List<Cookie> cookies) {
				saveCookie(cookies);
			}
		};

		List<Cookie> loadRequestCookies = loadRequestCookies();
		// true requests a login code for a registered phone; false requests a registration code.
		if (havephone) {
			proxy.fetchLoginCode(loadRequestCookies, phone, captcha, callback, mContext, SimpleRequest2345Result.class);
		} else {
			proxy.fetchRegCode(loadRequestCookies, phone, captcha, callback, mContext, SimpleRequest2345Result.class);
		}
	}

	/**
	 * On success the callback is not called here: it is handed to getUserInfo after the sign-in
	 * cookie is saved. On any failure, signInCallBack reports the message and the sign-in status
	 * is set to false, even when callBack is null.
	 */
	public void loginByMsgCode(String phone, String msgcode, boolean havephone, final SigninCallBack callBack) {
		BaseHttpCallback callback = new BaseHttpCallback() {

			@Override
			public void callback(int resultState, ResponseCluster cluster) {
				boolean success = NetUtils.isSuccessResponseCode(resultState);
				boolean isok = false;
				String msg = "网络连接失败，请重试";

				if (success) {
					SigninCallResult result = (SigninCallResult) cluster;
					if (result != null) {
						isok = result.isOk();
						if (isok) {
							saveSigninCookie(result.signinCookie, mContext);
							getUserInfo(ACTION_LOGIN_BY_PHONE_CAPTCHA, callBack, mContext);
						}
						msg = result.msg;
					}
				}

				if (!isok) {
					if (callBack != null) {
						signInCallBack(callBack, msg, isok);
					}
					changeSigninStatus(isok, mContext);
				}
			}

			// Cookies from the login or registration response are not merged into the map; the
			// sign-in cookie is kept through saveSigninCookie instead.
			@Override
			public void saveHttpCookie(List<Cookie> cookies) {
				// nothing
			}
		};

		List<Cookie> loadRequestCookies = loadRequestCookies();
		if (havephone) {
			proxy.loginByMsgcode(loadRequestCookies, phone, msgcode, callback, mContext, SigninCallResult.class);
		} else {
			proxy.regByMsgcode(loadRequestCookies, phone, msgcode, callback, mContext, SigninCallResult.class);
		}
	}

	/**
	 * A null list is ignored. Cookies are merged into the map, never cleared, so cookies from
	 * earlier steps persist for the controller's lifetime.
	 */
	public void saveCookie(List<Cookie> cookies) {
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				mCookieMap.put(cookie.getName(), cookie);
			}
		}
	}

	/**
	 * Returns a new list copied from the map, empty when no cookies are stored, so callers can
	 * iterate it while worker threads keep writing the map.
	 */
	public List<Cookie> loadRequestCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		cookies.addAll(mCookieMap.values());
		return cookies;
	}

}
