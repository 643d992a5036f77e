/*
 * Hosts the payment web page in a WebView, passes the launch extras to a PayJSObject bridge
 * registered as "pay", and turns the outcome of a payment into the next screen. Results arrive as
 * Messages on mHandler (what 1 success, 0 cancel, 2 fail), either from the bridge or from
 * onActivityResult. Failures reload the start URL and set shouldShowDialog, so onPageFinished
 * calls popFail() once. Non-http links are handed to other apps as intents. The activity publishes
 * itself in PayClient.payActivity while alive and notifies a thread waiting on PayClient.sLock
 * whenever finish() runs.
 */
package com.drareria.pay;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.ChannelUtil;
import com.elnezo.util.NetActionController;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.drareria.pay.http.GoldController;
import com.drareria.pay.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends FragmentActivity {
	/**
	 * Start page for the current instance; onCreate rebuilds it, and the handler, retry button,
	 * cookie code and onPageFinished all load or compare against this value.
	 */
	public static String URL = "";
	public static final String BASE_URL = Constants.BASE_BUSINESS_URL + "/index.php";
	public static final String SURL = BASE_URL + "?c=pay&d=indexS";
	public static final String HURL = BASE_URL + "?c=pay&d=indexH";
	private Dialog bindingTelDialog;

	private ImageView iv_close;
	private LinearLayout ll_no_data;
	private Button no_data_retry;
	private LinearLayout progressbar;
	private PayJSObject jsObject;
	WebView web;
	/**
	 * Set after a failed or broken payment; the next finished load of URL or of the bridge's
	 * pay-page URL consumes it by running popFail().
	 */
	private boolean shouldShowDialog = false;
	private String mMoney;
	/**
	 * True only for one exact channel string; then every link stays in this WebView and intent
	 * handling is skipped.
	 */
	private boolean mCanScanPay = false;
	/**
	 * Lets onResume skip closeWxRedirect() on the first resume after onCreate.
	 */
	private boolean mFirstResume = true;
	/**
	 * msg.what goes into PayClient.payResult.success and a non-empty msg.obj replaces its info;
	 * the bridge's endPay() runs before the branch on success.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PayClient.payResult.success = msg.what;
			String info = (String) msg.obj;
			if (!TextUtils.isEmpty(info))
				PayClient.payResult.info = info;

			jsObject.endPay();
			// Any code other than 1 reloads the start page, or shows the no-data view when
			// offline, and the flag makes that reload end in popFail().
			if (PayClient.payResult.success != 1) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					showView(false, true, false);
					web.loadUrl(URL);
				} else {
					showView(false, false, true);
				}
				shouldShowDialog = true;
			} else {
				// On success a chongzhiCallbackUrl cookie on URL takes priority, and its
				// URL-decoded value is loaded instead of closing.
				String chongzhiCallbackUrl = getCookie(URL, "chongzhiCallbackUrl");
				if (!TextUtils.isEmpty(chongzhiCallbackUrl)) {

					if (Utils.isNetworkAvailable(getApplicationContext())) {
						showView(false, true, false);
						web.loadUrl(URLDecoder.decode(chongzhiCallbackUrl));
					} else {
						showView(false, false, true);
					}
				} else {
					// Without that cookie, a user with a phone gets the page closed plus the gold
					// toast; anyone else gets the bind-phone dialog.
					if (Account.getExistedInstance().hasPhone(PayActivity.this)) {
						jsObject.closePage();
						showGoldToast();
					} else {
						createBindingTelDialog();
					}
				}
			}
		};
	};
	/**
	 * Set by onPause when the shown URL contains "wx", and read by onResume.
	 */
	boolean backFinish = false;

	/**
	 * 充值成功后提示绑定手机的弹框
	 */
	private void createBindingTelDialog() {
		// VIP channels get no dialog, so in that case the page stays open.
		if (ChannelUtil.isVipChannel(getApplicationContext())) {
			return;
		}
		bindingTelDialog = new Dialog(PayActivity.this, Utils.getStyle(PayActivity.this, "dialog_belongto2345"));
		LayoutInflater inflater = LayoutInflater.from(PayActivity.this);
		View view = inflater.inflate(Utils.getLayout(PayActivity.this, "dialog_pay_binding_tel"), null);

		// Cancel closes the page; binding opens FloatingActivity and only dismisses the dialog, so
		// the page stays open until a CloseEvent arrives.
		view.findViewById(Utils.getId(PayActivity.this, "tv_cancle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingTelDialog.dismiss();
				jsObject.closePage();
			}
		});
		view.findViewById(Utils.getId(PayActivity.this, "tv_binding")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, FloatingActivity.class);
				intent.putExtra("type", "bindPhone");
				startActivity(intent);
				bindingTelDialog.dismiss();
			}
		});
		bindingTelDialog.setContentView(view);
		bindingTelDialog.show();
	}

	/**
	 * Delivered on the main thread by the event bus registered in onCreate; it drops the bind
	 * dialog if showing and closes the page.
	 */
	public void onEventMainThread(CloseEvent closeEvent) {
		if (bindingTelDialog != null && bindingTelDialog.isShowing()) {
			bindingTelDialog.dismiss();
		}

		jsObject.closePage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TAG", "oncreate调用");
		// The orientation at creation picks both the start URL and the layout further down.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			URL = HURL;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			URL = SURL;
		}
		// For portrait URL becomes SURL + "&sdkver=...&sysver=...&channel=...".
		URL += ("&sdkver=" + PhoneData.SDKVERSIONCODE + "&sysver=" + Build.VERSION.SDK_INT + "&channel="
				+ DataUtils.getChannelStr(this));

		// Registered before anything can post a CloseEvent; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// 初始化
		IpaynowPlugin.getInstance().init(this);
		setTheme(android.R.style.Theme_NoTitleBar);
		jsObject = new PayJSObject(PayActivity.this);

		// Launch extras reach the bridge before the first page load, so page scripts can read them
		// from the start.
		Intent intent = getIntent();
		jsObject.setListInfo(intent.getStringExtra("list"));
		mMoney = intent.getStringExtra("money");
		jsObject.setMoney(mMoney);
		jsObject.setGameId(intent.getStringExtra("gameid"));
		jsObject.setDebug(intent.getBooleanExtra("debug", false));
		jsObject.setHandler(mHandler);
		// Lets onKeyUp swallow the back key for as long as the bridge reports itself held.
		jsObject.holdBack();

		mCanScanPay = "mnqduote".equals(DataUtils.getChannelStr(this));

		NetActionController.commitAction(4, intent.getStringExtra("list"), intent.getStringExtra("gameid"),
				getApplicationContext());

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(
					Utils.getLayout(getApplicationContext(), "fragment_mainweb_constantwidth_landscape"));
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utils.getLayout(PayActivity.this, "fragment_mainweb_landscape"));
		}
		progressbar = (LinearLayout) findViewById(Utils.getId(getApplicationContext(), "progressbar"));
		ll_no_data = (LinearLayout) findViewById(Utils.getId(getApplicationContext(), "no_data"));
		no_data_retry = (Button) findViewById(Utils.getId(getApplicationContext(), "no_data_retry"));
		// Retry shows the spinner for 200 ms, then reloads URL or falls back to the no-data view
		// if still offline.
		no_data_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showView(true, false, false);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Utils.isNetworkAvailable(getApplicationContext())) {
							showView(false, true, false);
							web.loadUrl(URL);
						} else {
							showView(false, false, true);
						}
					}
				}, 200);
			}
		});
		iv_close = (ImageView) findViewById(Utils.getId(getApplicationContext(), "ib_closebutton2"));

		iv_close.setVisibility(View.GONE);

		web = (WebView) findViewById(Utils.getId(getApplicationContext(), "web"));
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null view or an empty URL is consumed by returning true, so nothing loads.
				if (!TextUtils.isEmpty(url) && view != null) {
					if (mCanScanPay) {
						String host = null;
						// An unparsable URL yields an empty host, which matches nothing below.
						try {
							Uri uri = Uri.parse(url);
							host = uri.getAuthority();
						} catch (Exception e) {
							e.printStackTrace();
							host = "";
						}

						if ("excashier.alipay.com".equals(host)) {
							String spiderUa = "UA: Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36";
							web.getSettings().setUserAgentString(spiderUa);
						}
						// Returning false lets the WebView load every URL itself in this mode.
						return false;
					}

					// Non-http schemes go to other apps, and true is returned in every outcome so
					// the WebView never tries to load them.
					if (!UrlUtils.isHttpUrl(url)) {

						if (ActivityUtil.isDestroyed(PayActivity.this))
							return true;

						try {

							// Component and selector are cleared and BROWSABLE is added, so
							// resolution goes only by action, data and category.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							if (UrlUtils.deviceCanHandleIntent(PayActivity.this, intent)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								if (!TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay")) {
									goBackToPayPage();
									Toast.makeText(getApplicationContext(), "请安装微信", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Throwable e) {
							// A parse or start failure returns to the pay page and flags popFail()
							// for when that page finishes loading.
							goBackToPayPage();
							shouldShowDialog = true;
						}
						return true;
					} else {
						// Loads whose URL contains the bridge's mWxpayUrl are reissued with
						// mReferer as the Referer header; both values must be non-empty.
						if (jsObject != null && !TextUtils.isEmpty(jsObject.mWxpayUrl)
								&& !TextUtils.isEmpty(jsObject.mReferer) && url.contains(jsObject.mWxpayUrl)) {
							// 给微信支付的URL加上Referer头信息
							Map<String, String> extraHeaders = new HashMap<String, String>();
							extraHeaders.put("Referer", jsObject.mReferer);
							view.loadUrl(url, extraHeaders);
							return true;
						}

						return super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both checks clear the flag, so popFail() runs once per flag set even when the
				// pay page equals URL.
				if (shouldShowDialog && !TextUtils.isEmpty(url) && jsObject != null && url.equals(jsObject.mPayPageUrl)) {
					shouldShowDialog = false;
					web.loadUrl("javascript:popFail()");
				}

				if (URL.equals(url) && shouldShowDialog) {
					shouldShowDialog = false;
					web.loadUrl("javascript:popFail()");
				}
			}
		});

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (isFinishing()) {
					return;
				}

				// Progress below 100 shows only the spinner; at 100 the page or the no-data view
				// is chosen by connectivity.
				if (progress != 100) {
					showView(true, false, false);
				} else {
					if (Utils.isNetworkAvailable(getApplicationContext())) {
						showView(false, true, false);
					} else {
						showView(false, false, true);
					}
				}
			}
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
					Message msg) {
				// New-window requests are routed back into this same WebView.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
				transport.setWebView(web);
				msg.sendToTarget();
				return true;
			}
		});

		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		// Script windows are allowed, yet onCreateWindow above still hands back this WebView.
		setting.setSupportMultipleWindows(false);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setSupportZoom(false);
		setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		setting.setBuiltInZoomControls(false);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDatabaseEnabled(true);
		setting.setDomStorageEnabled(true);
		// Scripts reach the bridge under the name "pay"; it is added before the first loadUrl so
		// the first page sees it.
		web.addJavascriptInterface(jsObject, "pay");
		web.clearCache(true);
		// The cookie is set for URL, so this must come after URL is built and before it loads.
		setCookie();
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			showView(false, true, false);
			web.loadUrl(URL);
		} else {
			showView(false, false, true);
		}
		PayClient.payActivity = this;
	}

	private void showView(boolean loading, boolean web, boolean nodata) {
		// Skipped while finishing; each flag shows or hides one of the three views on its own.
		if (!isFinishing()) {
			progressbar.setVisibility(loading ? View.VISIBLE : View.GONE);
			this.web.setVisibility(web ? View.VISIBLE : View.GONE);
			ll_no_data.setVisibility(nodata ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (web != null) {
			String webUrl = web.getUrl();
			// Any URL containing "wx" marks the activity to close when it resumes below API 19.
			if (!TextUtils.isEmpty(webUrl) && webUrl.contains("wx")) {
				backFinish = true;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// From the second resume on, the page's closeWxRedirect() runs, and errors thrown here are
		// ignored.
		if(!mFirstResume && web != null){
			try {
				web.loadUrl("javascript:closeWxRedirect()");
			} catch (Throwable e) {}
		}
		mFirstResume = false;
		
		// 进入过微信页面后返回时，API LEVEL 19 以下直接关闭
		if (backFinish && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			finish();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A held back key is consumed; otherwise finish() runs and the event still goes to
			// super.
			if (jsObject.isHolden()) {
				// 不进行任何操作
				return true;
			}
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void finish() {
		Log.i("2345", "pay:finish");
		// Notifying before super.finish lets the waiting caller resume on every finish path,
		// including the back key and onResume.
		notifyCaller();
		super.finish();
	}

	/**
	 * notify() wakes a single thread waiting on PayClient.sLock; with no waiter it has no effect.
	 */
	private void notifyCaller() {
		synchronized (PayClient.sLock) {
			try {
				// 唤醒在 sLock 上等待的调用方
				PayClient.sLock.notify();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data nothing is sent, so the handler never runs.
		if (data == null) {
			return;
		}
		// 结果
		String payResult = data.getStringExtra("pay_result");
		Message msg = mHandler.obtainMessage();
		msg.obj = payResult;

		// "success" also records the pay type and calls GetCoinNum(); any other or null string
		// keeps the obtained message's what of 0, handled like a cancel.
		if ("cancel".equals(payResult)) {// 支付取消
			msg.what = 0;
		} else if ("fail".equals(payResult)) {// 支付失败
			msg.what = 2;
		} else if ("success".equals(payResult)) {// 支付成功
			msg.what = 1;
			jsObject.setLastPayType("unionpaysdk");
			jsObject.GetCoinNum();
		}
		mHandler.sendMessage(msg);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unregisters from the event bus and clears PayClient.payActivity before teardown; WebView and
	 * plugin errors are swallowed so super.onDestroy still runs.
	 */
	protected void onDestroy() {
		Log.i("2345", "pay:onDestroy");
		EventBus.getDefault().unregister(this);
		PayClient.payActivity = null;
		mHandler = null;
		if (web != null) {
			try {
				web.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		try {
			IpaynowPlugin.getInstance().onActivityDestroy();
		} catch (Throwable e) {}
		super.onDestroy();
	};

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setCookie() {
		// Copies the stored sign-in cookie string onto URL so the first page request carries it.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String userInfo = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, getApplicationContext());
		cookieManager.setCookie(URL, userInfo);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Returns null when URL has no cookies or none with that name.
	 */
	public String getCookie(String url, String name) {
		String value = null;
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url); // 获取url的cookie
		if (cookies == null) {
			return null;
		}
		// The name is matched whole, the last match wins, and the value is all the text after the
		// first '='. For "a=1; chongzhiCallbackUrl=x?b=2" the result is "x?b=2".
		String[] cookie = cookies.split(";");
		for (String s : cookie) {
			String[] pair = s.trim().split("=", 2);
			if (pair[0].equals(name) && pair.length > 1) {
				value = pair[1];
			}
		}
		return value;
	}

	private void showGoldToast() {
		// Runs only for a user with a phone and a payment above zero, and mPayment is sent as fee.
		if(Account.getExistedInstance().hasPhone(this) && jsObject.mPayment> 0.0f){
			String data = null;
			try {
				// The body is {"request":{"uid":...,"passid":...,"fee":...}}, encoded by
				// DataUtils.strCode; a JSON error leaves data null and no request is sent.
				JSONObject object = new JSONObject();
				object.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, this));
				object.put("passid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_PASSID, this));
				object.put("fee", jsObject.mPayment);

				JSONObject param = new JSONObject();
				param.put("request", object);
				data = DataUtils.strCode(param.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(data)) {
				return;
			}
			new GoldController().getGoldNum(this, data, new GoldController.GoldCallback() {
				@Override
				public void showGold(int gold) {
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					View view = inflater.inflate(Utils.getLayout(getApplicationContext(), "toast_gold"), null);
					TextView tv = (TextView) view.findViewById(Utils.getId(getApplicationContext(), "tv_gold"));
					tv.setText(gold + "");
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(view);
					toast.show();
				}
			});

		}
	}

	private void goBackToPayPage() {
		// Does nothing until the bridge knows a pay-page URL.
		if (jsObject != null && !TextUtils.isEmpty(jsObject.mPayPageUrl) && web != null) {
			web.loadUrl(jsObject.mPayPageUrl);
		}
	}

}
