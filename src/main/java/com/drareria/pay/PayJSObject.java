/*
 * Exposes payment and account helpers to a web page through @JavascriptInterface methods. The page
 * hands in decoded order strings to start UnionPay, Alipay or Ipaynow payments. Each launcher sets
 * the startPay flag, and a success also sets payResult, calls setLastPayType and refreshes the
 * coin count. Outcomes go to a handler supplied by setHandler as messages whose what is 1 for
 * success, 2 for failure and 0 for an error. The setters store the order's list info, amount, game
 * id and debug flag, and the getters read them back to build JSON parameter strings for the page.
 * Further methods record statistics events, cache URLs and open account screens.
 */
package com.drareria.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.elnezo.account.AuthenticationActivity;
import com.elnezo.account.floating.http.GetCoinNumController;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.ChangeSignInTabEvent;
import com.elnezo.account.model.event.ChargeSuccessEvent;
import com.elnezo.honor.HonorDetailActivity;
import com.elnezo.http.DataUtils;
import com.elnezo.http.DeviceUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.util.Utils;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.drareria.JSObject;
import com.drareria.pay.alipay.AlipayInfo;
import com.drareria.pay.listener.AlipayListener;
import com.drareria.pay.utils.EncryptionUtils;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js交互
 *
 */
public class PayJSObject extends JSObject {

	private String listInfo;
	private String money;
	private String gameId;
	private boolean debug;
	/**
	 * Set by each payment launcher and cleared only by endPay; payResult is set by a success and
	 * is never reset in this class.
	 */
	private boolean startPay = false;
	private boolean payResult = false;
	/**
	 * Must be supplied through setHandler: sendMessage checks it for null, but payUseIpaynow and
	 * the Alipay listener use it directly.
	 */
	private Handler mHandler;
	private int coin;

	public PayJSObject(Activity act) {
		super(act);
	}

	/**
	 * 银联支付接口 与H5的交互 js:{bridge.payUseUnionPaySdk(json加密串);}
	 */
	@JavascriptInterface
	public void payUseUnionPaySdk(final String acJson) {
		// The argument is passed through EncryptionUtils.strDeCode before it is parsed as JSON.
		String forPay = EncryptionUtils.strDeCode(acJson);
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(forPay);
			// 为true时使用"01"值，否则使用"00"值
			boolean usetestmode = jsonObject.optBoolean("usetestmode", false);
			// 银联支付TN
			String tn = jsonObject.optString("tn", "");
			// Without a tn nothing is launched and the startPay flag stays as it was; malformed
			// JSON is only logged.
			if (!TextUtils.isEmpty(tn)) {
				UPPayAssistEx.startPay(activity, null, null, tn,
						usetestmode ? "01" : "00");
				startPay();
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	public String getCookie(String url, String name) {
		String value = null;
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);
		if (cookies == null) {
			return null;
		}
		// Splits the cookie header on ";", then each pair on its first "=" only. For "a=1; b=x=y"
		// and the name b the result is "x=y"; if a name appears twice, the last one wins, and no
		// match returns null.
		String[] cookie = cookies.split(";");
		for (String s : cookie) {
			String[] pair = s.trim().split("=", 2);
			if (pair[0].equals(name) && pair.length > 1) {
				value = pair[1];
			}
		}
		return value;
	}

	/**
	 * 支付宝支付接口 与H5的交互 js:{bridge.payUseAlipay(json加密串);}
	 */
	@JavascriptInterface
	public void payUseAlipay(String acJson) {
		String forPay = EncryptionUtils.strDeCode(acJson);
		try {
			AlipayInfo info = new AlipayInfo();
			info.signedParam = forPay;
			// The listener reports success as 1, payment errors as 2 and other errors as 0 through
			// sendMessage.
			Pay2345.pay(info, activity, new AlipayListener(mHandler) {

				@Override
				public void paySuccess(String msg) {
					PayJSObject.this.sendMessage(1, msg);
					PayJSObject.this.paySuccessThis();
					PayJSObject.this.setLastPayType("alipaysdk");
					PayJSObject.this.GetCoinNum();
				}

				@Override
				public void payError(int errorCode, String errInfo) {
					PayJSObject.this.sendMessage(2, errInfo);
				}

				@Override
				public void payBefore() {
					super.payBefore();
				}

				@Override
				public void error(int code, String msg) {
					PayJSObject.this.sendMessage(0, msg);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when an exception was caught above, so the flag is set even if the launch
		// failed.
		startPay();
	}

	@JavascriptInterface
	public void jumpHonor(String params) {
		HonorDetailActivity.actionStart(activity);
	}

	/**
	 * 现在支付接口 与H5的交互 js:{bridge.payUseIpaynow(json加密串);}
	 */
	@JavascriptInterface
	public void payUseIpaynow(final String acJson) {
		// JavaScript bridge calls do not come in on the UI thread, so the plugin setup and pay
		// call are posted to mHandler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String mhtorder = EncryptionUtils.strDeCode(acJson);
				Log.d("ipaynow", mhtorder);
				// H5调取支付
				IpaynowPlugin
						.getInstance()
						.setCustomLoading(
								IpaynowPlugin.getInstance().getDefaultLoading())
						.setCallResultReceiver(new ReceivePayResult() {
							// 支付结果的回调函数
							@Override
							public void onIpaynowTransResult(
									ResponseParams responseParams) {
								String respCode = responseParams.respCode;
								String errorCode = responseParams.errorCode;
								String respMsg = responseParams.respMsg;

								StringBuilder payInfo = new StringBuilder();
								// "00" is success, "02" is cancel, "01" is failure and "03" is
								// unknown; every case except success reports what 2 with respMsg.
								if (respCode.equals("00")) {
									payInfo.append("交易状态:"
											+ "成功");
									sendMessage(1, respMsg);
									paySuccessThis();
									setLastPayType("wxipaynow");
									GetCoinNum();
								} else if (respCode.equals("02")) {
									payInfo.append("交易状态:"
											+ "取消");
									sendMessage(2, respMsg);
								} else if (respCode.equals("01")) {
									// PE007 and PE008 only add a toast before the ordinary failure
									// report.
									if (errorCode.equals("PE007")) {
										Toast.makeText(activity, "请安装微信",
												Toast.LENGTH_LONG).show();
									} else if (errorCode.equals("PE008")) {
										Toast.makeText(activity,
												"微信版本过低，请先升级", Toast.LENGTH_LONG)
												.show();
									}
									payInfo.append("交易状态:" + "失败")
											.append("\n").append("错误码:")
											.append(errorCode)
											.append("原因:" + respMsg);
									sendMessage(2, respMsg);
								} else if (respCode.equals("03")) {
									payInfo.append("交易状态:"
											+ "未知").append("\n")
											.append("原因:" + respMsg);
									sendMessage(2, respMsg);
								} else {
									payInfo.append("respCode=").append(respCode)
											.append("\n").append("respMsg=")
											.append(respMsg);
									sendMessage(2, respMsg);
								}
							}

							// IpaynowPlugin 调起支付时的错误信息回调
							public void onPluginError(Throwable throwable) {
								String errorInfo = "原因:"
										+ throwable.getMessage();
								sendMessage(2, "交易状态:" + "未知" + "\n"
										+ errorInfo);
							}
						});
				IpaynowPlugin.getInstance().pay(mhtorder);
				startPay();
			}
		});
	}

	/**
	 * Drops the message with only a log entry when no handler has been set.
	 */
	private void sendMessage(int what, String message) {
		if (null != mHandler) {
			Message obj = mHandler.obtainMessage();
			obj.what = what;
			obj.obj = message;

			mHandler.sendMessage(obj);
		} else {
			Log.i("2345", "handler为null");
		}
	}

	/**
	 * 获取充值所需参数
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getListInfo() {
		JSONObject json = new JSONObject();
		try {
			// money must be a numeric string set through setMoney: the feeCheck step parses it,
			// and a parse failure is not a JSONException, so the catch below does not handle it.
			json.put("fee", money);
			json.put("idThird", listInfo);
			json.put("subject", "游戏充值");
			json.put("userId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERID, activity));
			json.put("userName", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERNAME, activity));
			json.put("passId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_PASSID, activity));
			json.put("token", "");
			json.put("gameId", gameId);
			json.put("debug", debug ? 1 : 0);

			// Reads the count stored on the device without requesting a fresh one, unlike
			// getListInfoCache.
			json.put("coinNum", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_COINNUM, activity));
			// The fee is converted to hundredths before encoding, so money "6" is encoded as
			// "600.0".
			json.put(
					"feeCheck",
					Utils.strCode(""
							+ ((Double.parseDouble(money)) * 100d)));
			json.put("platform", PhoneData.PLATFORM);
			json.put("terminal", getTerminalInfo());
			json.put("voucherInfo", getVoucherInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 获取充值所需参数
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getListInfoCache() {
		// Builds the same JSON as getListInfo and also starts a coin refresh.
		JSONObject json = new JSONObject();
		try {
			json.put("fee", money);
			json.put("idThird", listInfo);
			json.put("subject", "游戏充值");
			json.put("userId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERID, activity));
			json.put("userName", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERNAME, activity));
			json.put("passId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_PASSID, activity));
			json.put("token", "");
			json.put("gameId", gameId);
			json.put("debug", debug ? 1 : 0);

			// GetCoinNum answers later, so the page gets the count stored on the device, which the
			// refresh then updates.
			GetCoinNum();
			json.put("coinNum", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_COINNUM, activity));
			json.put(
					"feeCheck",
					Utils.strCode(""
							+ ((Double.parseDouble(money)) * 100d)));
			json.put("platform", PhoneData.PLATFORM);
			json.put("terminal", getTerminalInfo());
			json.put("voucherInfo", getVoucherInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 获取购买财富点时所需参数
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getInfoForbuyCoin() {
		JSONObject json = new JSONObject();
		try {
			json.put("platform", PhoneData.PLATFORM);
			json.put("channel", DataUtils.getChannelStr(activity));
			json.put("userId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERID, activity));
			json.put("userName", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERNAME, activity));
			json.put("passId", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_PASSID, activity));
			json.put("token", "");
			json.put("gameId", gameId);
			json.put("debug", debug ? 1 : 0);

			// uid carries the user id and game id, encoded by getUidInfo.
			json.put("uid", getUidInfo());
			json.put("terminal", getTerminalInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Any failure while building or encoding is ignored and gives an empty string.
	 */
	private String getUidInfo() {
		String uidInfo = "";
		try {
			JSONObject json = new JSONObject();
			json.put("uid", Account.getExistedInstance().getUserInfo(
					Account.INFOKEY_USERID, activity));
			json.put("gameId", gameId);
			uidInfo = DataUtils.strCodeVoucher(json.toString());
		} catch (Exception e) {
		}
		return uidInfo;
	}

	@JavascriptInterface
	public void reflushUserCoin() {
		GetCoinNum();
	}

	/**
	 * 请求服务器获取最新财富点
	 * 
	 * @return
	 */
	public int GetCoinNum() {
		// The returned value is coin as it stands when the method returns; a successful callback
		// updates coin, stores the count in the account info and posts ChargeSuccessEvent.
		GetCoinNumController controller = new GetCoinNumController();
		controller.getCoinNum(activity,
				new GetCoinNumController.GetResultCallback() {

					@Override
					public void getResult(boolean isOk, String info, int coinNum) {
						if (isOk) {
							coin = coinNum;
							Account.getExistedInstance().setUserInfo(
									Account.INFOKEY_COINNUM, coinNum + "",
									activity);
							EventBus.getDefault().post(
									new ChargeSuccessEvent());
						}
					}
				});
		return coin;
	}

	/**
	 * H5调用，保存上一次支付类型 js:{bridge.setLastPayType("lastpaytype");}
	 */
	@JavascriptInterface
	public void setLastPayType(String type) {
		// commit writes synchronously, so a getLastPayType call made next reads the new value.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("lastpaytype", type).commit();
	}

	/**
	 * 获取sdk版本号
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getSdkVersionCode() {
		return PhoneData.SDKVERSION;
	}

	/**
	 * 获取sdk版本号
	 * 
	 * @return
	 */
	@JavascriptInterface
	public int getSdkVersionCodeNew() {
		return PhoneData.SDKVERSIONCODE;
	}

	/**
	 * 获取上一次支付类型
	 * **/
	@JavascriptInterface
	public String getLastPayType() {
		// Returns "" when no payment type has been saved.
		return PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("lastpaytype", "");
	}

	/** 获取实名认证状态 */
	@JavascriptInterface
	public String getRealNameStatus() {
		return Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_ISREALNAME, activity);
	}

	@JavascriptInterface
	public void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void wapPayResult(int result, String jsonStr) {
		// result goes to the handler unchanged as msg.what, so the page must use the same codes as
		// the SDK paths.
		sendMessage(result, jsonStr);
	}

	public boolean isPayStarted() {
		return startPay;
	}

	public boolean isPaySuccess() {
		return payResult;
	}

	private void startPay() {
		startPay = true;
	}

	private void paySuccessThis() {
		payResult = true;
	}

	/**
	 * The only place the startPay flag is cleared.
	 */
	public void endPay() {
		startPay = false;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setListInfo(String listInfo) {
		this.listInfo = listInfo;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setDebug(boolean val) {
		debug = val;
	}

	public void setGameId(String val) {
		gameId = val;
	}

	private String getTerminalInfo() {
		// A raw Map of device and build identifiers that Gson serializes into a flat JSON object
		// for the page.
		Map map = new HashMap();
		map.put("imei", DeviceUtils.getIMEI(activity));
		map.put("mac", DeviceUtils.getMAC(activity));
		map.put("imsi", DeviceUtils.getIMSI(activity));
		map.put("adid", DeviceUtils.getAndroidId(activity));
		map.put("brand", DeviceUtils.getBrand());
		map.put("model", DeviceUtils.getModel());
		map.put("resolution", DeviceUtils.getResolution(activity));
		map.put("netinfo", DeviceUtils.getNetworkType(activity));

		map.put("50uid", DeviceUtils.get50UID(activity));
		map.put("osVerName", Build.VERSION.RELEASE);
		map.put("osVerCode", Build.VERSION.SDK_INT + "");
		map.put("sdkVerCode", "" + PhoneData.SDKVERSIONCODE);
		// 加入渠道号
		map.put("channel", DataUtils.getChannelStr(activity));
		map.put("iccid", DeviceUtils.getIccid(activity));

		map.put("oaid", DeviceUtils.get50OAID());
		return new Gson().toJson(map);
	}

	/**
	 * 
	 * @Title: getVoucherInfo
	 * @Description: 获取凭证所需参数并且加密
	 * @return: String
	 */
	private String getVoucherInfo() {
		// Encodes the user id, game id and fee; on any exception it returns an empty string.
		String voucherInfo = "";
		try {
			JSONObject json = new JSONObject();
			json.put(
					"uid",
					Account.getExistedInstance().getUserInfo(
							Account.INFOKEY_USERID, activity));
			json.put("gameId", gameId);
			json.put("fee", money);
			voucherInfo = DataUtils.strCodeVoucher(json.toString());
		} catch (Exception e) {
		}
		return voucherInfo;
	}

	// 支付页面的url
	public String mPayPageUrl;
	public String mWxpayUrl;
	public String mReferer;
	public float mPayment;

	@JavascriptInterface
	public void canShowGold(String payment) {
		float value;
		try {
			// A null or non-numeric string is caught and stored as 0.
			value = Float.valueOf(payment);
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		mPayment = value;
	}

	@JavascriptInterface
	public void goToAuthentication() {
		try {
			Intent intent = new Intent(activity, AuthenticationActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void showUnderAgeWarning() {
		try {
			Intent intent = new Intent(activity, AuthenticationActivity.class);
			intent.putExtra("key_show_under_age_tip", true);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void closeWebView(String params) {
		// finish runs in finally, so the activity closes even when params is not valid JSON; a
		// missing tab is sent as -1.
		if (activity != null && !activity.isFinishing()) {
			try {
				JSONObject json = new JSONObject(params);
				int tab = json.optInt("tab", -1);
				ChangeSignInTabEvent e = new ChangeSignInTabEvent();
				e.tab = tab;
				EventBus.getDefault().post(e);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				activity.finish();
			}
		}
	}

	/**
	 * 传入wxUrl和referer，Android WebView设置HTTP Header头加入Referer字段。
	 * 
	 * @param wxUrl
	 * @param referer
	 */
	@JavascriptInterface
	public void addRefererHeader(String wxUrl, String referer) {
		// If either value is empty, the call is ignored and earlier values stay.
		if (TextUtils.isEmpty(wxUrl) || TextUtils.isEmpty(referer))
			return;
		mWxpayUrl = wxUrl;
		mReferer = referer;
	}

	@JavascriptInterface
	public void cachePayPageUrl(String payPageUrl) {
		mPayPageUrl = payPageUrl;
	}

	/**
	 * 客户端统计
	 * 
	 * @param type
	 *            0代表支付方式页，1代表充值档位页
	 */
	@JavascriptInterface
	public void clickPayButton(int type) {
		// A type other than 0 or 1 sends no event.
		if (0 == type)
			StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
					.setActionId("click").setPageName("pay").setMaterial("pay")
					.build());
		else if (1 == type)
			StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
					.setActionId("click").setPageName("Recharge")
					.setMaterial("pay").build());

	}

	/**
	 * 客户端统计
	 * 
	 * @param type
	 *            0代表支付方式页，1代表充值档位页
	 */
	@JavascriptInterface
	public void showPayPage(int type) {
		if (0 == type)
			StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
					.setActionId("show").setPageName("pay").build());
		else if (1 == type)
			StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
					.setActionId("show").setPageName("Recharge").build());
	}

	@JavascriptInterface
	public void sendEvent(String params) {
		if (params == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(params);
			// The event field holds a JSON string that Gson maps onto StatisticEvent.Builder; an
			// empty event returns early, and parse errors are only logged.
			String event = json.optString("event");
			if (TextUtils.isEmpty(event)) {
				return;
			}
			StatisticEvent.Builder builder = new Gson().fromJson(event, StatisticEvent.Builder.class);
			if(builder!=null){
				StatisticSpec.sendNewEvent(builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
