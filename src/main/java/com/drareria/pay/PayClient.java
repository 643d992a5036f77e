/*
 * Starts a game payment and reports its outcome to a PayCallback on the main thread. pay checks
 * the amount and the game parameters, and signs the user in first if no local account is signed
 * in. It then calls startPay, which opens PayActivity on a worker thread and blocks until another
 * thread notifies sLock. After that it reads the shared static payResult and posts the outcome
 * through mHandler. Every outcome is a Message whose what decides success (1) and whose obj holds
 * one of the string codes.
 */
package com.drareria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnezo.account.model.Account;
import com.drareria.user.SigninCallback;
import com.drareria.user.User;
import com.drareria.user.UserClient;

/**
 * 充值接口
 *
 */
public class PayClient {

	/**
	 * Keys for the extras that startPay puts on the PayActivity intent.
	 */
	public static final String INTENT_LIST = "list";
	public static final String INTENT_MONEY = "money";
	public static final String INTENT_GAMEID = "gameid";
	public static final String INTENT_DEBUG = "debug";

	/**
	 * Codes delivered as the callback's message string; the handler works out success from
	 * msg.what alone, not from these codes.
	 */
	private static final String PAYSUCCESS = "1";
	private static final String PAYFAIL = "2";
	private static final String NOTSIGN = "3";
	private static final String INCORRECT_AMOUNT = "4";

	private Context context;

	private PayCallback payCallback;

	public static Activity payActivity = null;

	/**
	 * Static, so it is shared by every PayClient instance; pay resets it to failure, and only code
	 * outside this class can set success to 1 before sLock is notified.
	 */
	protected final static PayResult2345 payResult = new PayResult2345();
	protected static final Object sLock = new Object();

	/**
	 * 游戏充值接口
	 * <p>
	 * 若未登陆，会弹出登陆页面
	 * </p>
	 * 
	 * @param cxt
	 *            上下文
	 * @param callback
	 *            充值结果回调接口
	 * @param listInfo
	 *            游戏的列表信息
	 * @param money
	 *            充值金额单位：元
	 * @param debug
	 *            true为测试模式 false为正常模式。
	 */
	public void pay(final Context cxt, final PayCallback callback,
			final String gameId, final String listInfo, final float money,
			final boolean debug) {
		context = cxt;
		payCallback = callback;
		payResult.init();
		// Zero or negative amounts report failure with code "4" before any sign-in or payment
		// starts.
		if (money <= 0) {
			Message message = mHandler.obtainMessage();
			message.what = 4;
			message.obj = INCORRECT_AMOUNT;
			mHandler.sendMessage(message);
			return;
		}
		// gameId and listInfo must both be non-empty; otherwise the callback gets failure with
		// code "3".
		if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(listInfo)) {
			if (Account.getExistedInstance().isLocalExisted(context)
					&& Account.getExistedInstance().isLocalAccountSignin(
							context)) {
				// The amount is turned into a string by concatenation, so 6f becomes "6.0".
				startPay(cxt, callback, gameId, listInfo, "" + money, debug);
			} else {
				UserClient userClient = new UserClient();
				userClient.signIn(context, new SigninCallback() {

					@Override
					public void signInResult(boolean isSuccess, User user) {
						if (isSuccess) {
							startPay(cxt, callback, gameId, listInfo, ""
									+ money, debug);
						} else {
							// payResult was reset by init at the top of pay, so here success is 2
							// and a failed sign-in reports PAYFAIL.
							Message message = mHandler.obtainMessage();
							message.what = payResult.success;
							message.obj = payResult.success == 1 ? PAYSUCCESS
									: PAYFAIL;
							mHandler.sendMessage(message);
						}
					}
				}, gameId);
			}

		} else {
			Message message = mHandler.obtainMessage(2, NOTSIGN);
			mHandler.sendMessage(message);
		}
	}

	private void startPay(final Context cxt, PayCallback callback,
			final String gameId, final String listInfo, final String money,
			final boolean debug) {
		// A worker thread is needed because the run blocks on sLock until the payment page's
		// result is signalled.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra(INTENT_LIST, listInfo);
				intent.putExtra(INTENT_MONEY, money);
				intent.putExtra(INTENT_GAMEID, gameId);
				intent.putExtra(INTENT_DEBUG, debug);
				// A non-Activity context can only start an activity as a new task.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				// 等待支付页面结束后再回调结果
				synchronized (sLock) {
					try {
						// Waits for a notify on sLock; an interrupt also ends the wait, and
						// whatever payResult then holds is reported.
						sLock.wait();
					} catch (InterruptedException e) {
					}
				}
				Message message = mHandler.obtainMessage();
				message.what = payResult.success;
				message.obj = payResult.success == 1 ? PAYSUCCESS : PAYFAIL;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	private void pay(Context cxt, String gameId, PayCallback callback,
			String listInfo, boolean debug) {
		pay(cxt, callback, gameId, listInfo, 0, debug);
	}

	static class PayResult2345 {
		public int success;
		public String info;

		public void init() {
			success = 2;
			info = PAYFAIL;
		}
	}

	/**
	 * Bound to the main looper, so payCallback always runs on the UI thread; only what == 1 counts
	 * as success.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (payCallback != null)
				payCallback.payResult(msg.what == 1, (String) msg.obj);
		}
	};
}
