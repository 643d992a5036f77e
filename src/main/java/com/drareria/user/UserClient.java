/*
 * Wraps account sign-in, sign-out, account switching and game-data upload for a game SDK. Sign-in
 * launches SigninActivity from a worker thread that then waits on sLock until it is notified. The
 * worker then posts to a main-looper handler, which reads the stored Account and hands a User to
 * the callback kept in the static signinCallback. Account switching reuses that path and compares
 * the stored user name before and after to pick a result code. Callbacks live in static fields, so
 * the latest sign-in or registration replaces earlier ones across all instances.
 */
package com.drareria.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elnezo.account.SignOutController;
import com.elnezo.account.SigninActivity;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.BaseHttpCallback;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.util.NetActionController;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClient {

	public static final String HTTP_ZHUSHOU_2345_COM = Constants.BASE_BUSINESS_URL;
	// 切换账号标志变量
	public static final String INTENT_CHANGE = "change";
	private Context context;

	/**
	 * Runs on the main thread for each sign-in result and reads the context set by the last signIn
	 * call on this instance. A message whose obj is Boolean.FALSE, as sent for an empty gameId,
	 * reports not signed in without reading the account. Otherwise a locally signed-in account
	 * becomes a User, and isAuthenticated and birthday are filled only when a birthday is stored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {

			// With no callback registered, the result is dropped.
			if (signinCallback == null) {

				return;
			}
			Account account = Account.getExistedInstance();
			boolean isSignin = false;
			User user = null;
			if (account.isLocalExisted(context) && !Boolean.FALSE.equals(msg.obj)) {
				isSignin = account.isLocalAccountSignin(context);
				if (isSignin) {
					user = new User();
					user.uId = account.getUserInfo(Account.INFOKEY_USERID, context);
					user.uName = account.getUserInfo(Account.INFOKEY_USERNAME,
							context);
					user.uToken = account.getUserInfo(Account.INFOKEY_TOKEN,
							context);
					String birthday = account.getUserInfo(
							Account.INFOKEY_BIRTHDAY, context);
					if (!TextUtils.isEmpty(birthday)) {
						user.isAuthenticated = account
								.isRealNameStatusLocal(context);
						user.birthday = birthday;
					}
				}
			}
			signinCallback.signInResult(isSignin, user);
			Log.i("janan", "callback数据" + isSignin + user);
		}
	};

	/**
	 * Static, so a signIn from any instance replaces the callback still pending from another;
	 * whichever instance's handler fires reads this shared field.
	 */
	private static SigninCallback signinCallback;

	/**
	 * The sign-in worker blocks on this public lock and resumes only when code holding it calls
	 * notify or notifyAll.
	 */
	public static final Object sLock = new Object();


	public static SigninCallback getSigninCallbackListener() {
		return signinCallback;
	}

	/**
	 * 登录接口封装
	 */
	public void signIn(final Context cxt, final SigninCallback callback,
			final String gameId) {
		signIn(cxt, callback, gameId, null);
	}

	/**
	 * 登出接口封装
	 */
	public void signOut(Context cxt, SignoutCallback callback) {
		SignOutController signOutController = new SignOutController();
		signOutController.signOut(cxt);
		Account account = Account.getExistedInstance();

		boolean isSignout;
		// If an account is still stored locally after SignOutController ran, both callbacks hear
		// false and no local state is cleared. Otherwise both hear true, the first floating view
		// entry is deleted, and "hassignedout" is set in the default preferences.
		if (account.isLocalExisted(cxt)) {
			isSignout = false;


			if (callback != null)
				callback.signOutResult(isSignout);
			if (com.elnezo.util.Game2345SDK.quitGameCallback != null) {

				com.elnezo.util.Game2345SDK.quitGameCallback
						.signOutResult(isSignout);
			}

		} else {

			// 应用内的退出回调

			if (com.elnezo.util.Game2345SDK.quitGameCallback != null) {

				com.elnezo.util.Game2345SDK.quitGameCallback
						.signOutResult(true);
			}
			if (callback != null)
				callback.signOutResult(true);
			// 退出后删除悬浮球
			PreferebceManager preferebceManager = new PreferebceManager(cxt);
			preferebceManager.deleteFirstFloatView();
			// commit writes the preference synchronously on the calling thread.
			PreferenceManager.getDefaultSharedPreferences(cxt).edit()
					.putBoolean("hassignedout", true).commit();
		}
	}

	/**
	 * 切换账号
	 */
	public void changeAccount(final Context cxt,
			final ChangeCallback callback, String gameId) {
		context = cxt;
		final String userName = Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_USERNAME, cxt);
		// Result codes: 2 when no user name is stored afterwards, 1 when the name differs from the
		// one before, and 3 when it is unchanged. For example, "a" before and "b" after gives 1.
		// The INTENT_CHANGE tag makes the sign-in screen receive the change extra.
		signIn(cxt, new SigninCallback() {

			@Override
			public void signInResult(boolean isSignIn, User user) {
				String newUserName = Account.getExistedInstance().getUserInfo(
						Account.INFOKEY_USERNAME, cxt);
				if (TextUtils.isEmpty(newUserName)) {
					changeBack(callback, 2, null);
				} else if (!newUserName.equals(userName)) {
					changeBack(callback, 1, user);
				} else {
					changeBack(callback, 3, user);
				}
			}
		}, gameId, INTENT_CHANGE);
	}

	public void changePrivateAccount(final Context cxt, String gameId) {
		context = cxt;
		final String userName = Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_USERNAME, cxt);
		// Same codes as changeAccount, but they go to the statically registered ChangeCallback,
		// which is read when the result arrives rather than when this call is made.
		signIn(cxt, new SigninCallback() {

			@Override
			public void signInResult(boolean isSignIn, User user) {
				Log.e("lhy", getmChangeCallbackListener() + "1");
				String newUserName = Account.getExistedInstance().getUserInfo(
						Account.INFOKEY_USERNAME, cxt);
				if (TextUtils.isEmpty(newUserName)) {
					changeBack(getmChangeCallbackListener(),
							2, null);
				} else if (!newUserName.equals(userName)) {
					changeBack(getmChangeCallbackListener(),
							1, user);
				} else {
					Log.e("lhy", "giveup");
					changeBack(getmChangeCallbackListener(),
							3, user);
				}
			}
		}, gameId, INTENT_CHANGE);
	}

	public void signOutAccount(final Context cxt, String gameId) {
		context = cxt;
		// Reports to the listener set through registSignoutCallbackListener; if none is set, only
		// the game-level quit callback hears the result.
		signOut(cxt, getmSignoutCallbackListener());

	}

	/**
	 * 暂存登录、切换回调接口
	 */
	private static SignoutCallback mSignoutCallbackListener;

	private static ChangeCallback mChangeCallbackListener;

	private void signIn(Context cxt, SigninCallback callback,
			final String gameId, final String tag) {
		// The context and callback are stored before the early return, so even the empty-gameId
		// failure is delivered to this callback.
		context = cxt;
		signinCallback = callback;
		// 游戏id为空，则返回失败
		if (TextUtils.isEmpty(gameId)) {
			// No screen is launched: obj FALSE makes the handler report false with a null user.
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = new Boolean(false);
			handler.sendMessage(message);
			return;
		}

		// 用线程调用避免ANR
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The activity is started from this worker thread, using the context stored on the
				// instance.
				Intent intent = new Intent(context, SigninActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("gameid", gameId);
				// 切换账号标志
				if (!TextUtils.isEmpty(tag) && INTENT_CHANGE.equals(tag))
					intent.putExtra(INTENT_CHANGE, true);
				// A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				context.startActivity(intent);
				// 等待登录界面结束后再回调结果
				synchronized (sLock) {
					try {
						// Blocks until sLock is notified; an interrupt is ignored and the result
						// is posted anyway. Without a notify, the callback is never called.
						sLock.wait();
					} catch (InterruptedException e) {
					}
				}
				// No obj is set, so the handler reads the real account state.
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void changeBack(ChangeCallback back, int code, User user) {
		if (back != null) {
			back.changeResult(code, user);
		}
	}

	/**
	 * 游戏数据收集接口 登录用户游戏信息采集
	 */
	public void collectGameData(Context context, String gameId, String dataType, String serverId, String serverName, String roleId, String roleName, int roleLevel, String extend) {
		collectGameData(context, gameId, dataType, serverId, serverName, roleId, roleName, roleLevel, extend, null);
	}

	public void collectGameData(Context context, String gameId, String dataType, String serverId, String serverName, String roleId, String roleName, int roleLevel, String extend, BaseHttpCallback callback) {
		// The payload holds a request object with the stored uid and the role fields, plus
		// sdkInfo, and the whole string is passed through DataUtils.strCode. If building it
		// throws, data stays null and the request is still sent.
		JSONObject jsonObject = new JSONObject();
		String data = null;
		try {
			jsonObject.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
			Log.i("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
			jsonObject.put("dataType", dataType);
			jsonObject.put("serverId", serverId);
			jsonObject.put("serverName", serverName);
			jsonObject.put("roleId", roleId);
			jsonObject.put("roleName", roleName);
			jsonObject.put("roleLevel", roleLevel);
			jsonObject.put("Extend", extend);
			JSONObject main_obj = new JSONObject();
			main_obj.put("request", jsonObject);
			main_obj.put("sdkInfo", DataUtils.getSDKInfo(gameId, context.getApplicationContext()));
			Log.i("data", main_obj.toString());
			data = DataUtils.strCode(main_obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTransactionBuilder builder = new HttpTransactionBuilder(context);
		// callback is null when this is called through the overload without one.
		builder.setURL(HTTP_ZHUSHOU_2345_COM + "/index.php?c=sdkApi&d=saveUserGameInfo").putParam("data", data).putParam("platform", PhoneData.PLATFORM)
				.setParseTo(NetActionController.ActionResult.class).setCallback(callback).build().execute();
	}

	public static SigninCallback getSigninCallback() {
		return signinCallback;
	}

	/**
	 * These getters are instance methods, but they read static fields shared by every UserClient.
	 */
	public ChangeCallback getmChangeCallbackListener() {
		return mChangeCallbackListener;
	}

	public void registSdkCallbackListener(ChangeCallback changeCallback) {
		mChangeCallbackListener = changeCallback;
		Log.e("lhy", mChangeCallbackListener + "0");
	}

	public SignoutCallback getmSignoutCallbackListener() {
		return mSignoutCallbackListener;
	}

	public void registSignoutCallbackListener(SignoutCallback callback) {
		mSignoutCallbackListener = callback;
	}

}
