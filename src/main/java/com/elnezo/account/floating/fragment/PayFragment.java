/*
 * Hosts a recharge web page in a WebView and bridges it to native payment handling. onCreateView
 * picks the landscape or portrait page, appends SDK and system version parameters, wires a
 * JavaScript object exposed as "pay", and either loads the page or shows the no-data panel when
 * offline. mHandler is the shared reload path: the JS object gets it, delayed load errors post to
 * it, and union-pay result events post to it, and every message reloads URL. Non-HTTP links are
 * handed out as intents, and pause and resume track returns from an outside payment flow.
 */
package com.elnezo.account.floating.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.UnionPayFinishEvent;
import com.elnezo.http.Constants;
import com.elnezo.http.PhoneData;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.Utils;
import com.drareria.pay.PayJSObject;
import com.drareria.pay.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PayFragment extends BackHandledFragment {

	/**
	 * Static, and rebuilt by each onCreateView, so it holds the URL chosen for the last
	 * orientation seen, with the version query appended.
	 */
	public static String URL = "";
	public static final String WXPAY_DEEPLINK_PREFIX = "weixin://wap/pay";
	/**
	 * The two pages differ only in screenType, s for portrait and h for landscape, and both ask
	 * the page to hide its own top bar.
	 */
	public static final String SURL = Constants.BASE_BUSINESS_URL
			+ "/index.php?c=pay&d=buyCoin&screenType=s&needTopBar=false";
	public static final String HURL = Constants.BASE_BUSINESS_URL
			+ "/index.php?c=pay&d=buyCoin&screenType=h&needTopBar=false";

	private LinearLayout progressbar;

	private WebView web;

	private LinearLayout ll_no_data;

	private Button no_data_retry;

	private ImageView iv_cancleButton;

	private PayJSObject jsObject;

	/**
	 * Set when a non-HTTP link cannot be parsed. onPageFinished clears it and calls popFail() once
	 * the pay page has loaded again.
	 */
	private boolean shouldShowDialog = false;

	/**
	 * Lets onResume tell the first resume after creation apart from a later return to this
	 * fragment.
	 */
	private boolean mFirstResume = true;

	/**
	 * Every message gets the same handling, whatever its what value: 10 from a failed load, or a
	 * union-pay result. The case 1 branch and default match, reloading URL when the network is up
	 * and otherwise showing only the no-data panel.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (Utils.isNetworkAvailable(getActivity()) == true) {
					showView(false, true, false);
					web.loadUrl(URL);
				} else {
					showView(false, false, true);
				}
				break;

			default:
				if (Utils.isNetworkAvailable(getActivity()) == true) {
					showView(false, true, false);
					web.loadUrl(URL);
				} else {
					showView(false, false, true);
				}
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Utils.getLayout(getActivity()
				.getApplicationContext(), "fragment_mainweb_landscape"), null);

		Configuration cf = this.getActivity().getResources()
				.getConfiguration();

		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			URL = HURL;
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			URL = SURL;
		}

		// For example, in landscape URL becomes HURL followed by &sdkver= with
		// PhoneData.SDKVERSIONCODE and &sysver= with the device's SDK_INT.
		URL += "&sdkver=" + PhoneData.SDKVERSIONCODE + "&sysver="
				+ android.os.Build.VERSION.SDK_INT;

		progressbar = (LinearLayout) view.findViewById(Utils.getId(
				getActivity(), "progressbar"));
		ll_no_data = (LinearLayout) view.findViewById(Utils.getId(
				getActivity(), "no_data"));
		no_data_retry = (Button) view.findViewById(Utils.getId(getActivity(),
				"no_data_retry"));
		no_data_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner shows at once and the connectivity check runs 200 ms later, so the
				// tap gets visible feedback before the result.
				showView(true, false, false);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Utils.isNetworkAvailable(getActivity())) {
							showView(false, true, false);
							web.loadUrl(URL);
						} else {
							showView(false, false, true);
						}
					}

				}, 200);

			}

		});
		web = (WebView) view.findViewById(Utils.getId(getActivity()
				.getApplicationContext(), "web"));
		// The JS object receives mHandler and the game id stored in preferences before it is
		// exposed to the page as pay further down.
		jsObject = new PayJSObject(getActivity());
		jsObject.setHandler(mHandler);
		jsObject.setGameId(new PreferebceManager(getActivity()).getGameId());
		// js对象回到
		jsObject.holdBack();
		web.setWebViewClient(new WebViewClient() {

			// 证书校验失败时中止加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Message msg = mHandler.obtainMessage();
				msg.what = 10;
				// The reload waits a little, so a page that keeps failing, as with the server
				// down, is not reloaded in a tight loop.
				mHandler.sendMessageDelayed(msg, 3000);
			}

			// 防止拦截微信等第三方scheme链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(url) || view == null)
					return true;
				// A URL that is not HTTP is never loaded by the WebView, because every path in
				// this branch returns true.
				if (!UrlUtils.isHttpUrl(url)) {
					Activity context = getActivity();
					if (ActivityUtil.isDestroyed(context))
						return true;
					Intent intent;
					try {
						intent = Intent
								.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component and selector leaves only the intent's action,
						// data and browsable category, so it resolves to whatever app declares the
						// scheme.
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						if (UrlUtils.deviceCanHandleIntent(context, intent)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							// When no app can handle a WeChat pay deep link, the view goes back to
							// the pay page and a toast asks the user to install the app. Other
							// unhandled schemes are dropped without notice.
							if (!TextUtils.isEmpty(url)
									&& url.startsWith(WXPAY_DEEPLINK_PREFIX)) {
								goBackToPayPage();
								Toast.makeText(context.getApplicationContext(),
										"请安装微信", Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Throwable e) {
						// A URI that cannot be parsed sends the view back to the pay page and
						// raises the flag, so the page's failure popup shows once that page
						// finishes.
						goBackToPayPage();
						shouldShowDialog = true;
					}
					return true;
				}

				// An HTTP link containing the WeChat pay URL recorded by the JS object is loaded
				// again with the Referer that object recorded. All other HTTP links take the
				// default handling.
				if (null != jsObject
						&& !TextUtils.isEmpty(jsObject.mWxpayUrl)
						&& !TextUtils.isEmpty(jsObject.mReferer)
						&& url.contains(jsObject.mWxpayUrl)) {
					Map<String, String> extra = new HashMap<String, String>();
					extra.put("Referer", jsObject.mReferer);
					view.loadUrl(url, extra);
					return true;

				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Matches mPayPageUrl exactly and resets the flag, so the popup shows only once
				// for each failure.
				if (shouldShowDialog && !TextUtils.isEmpty(url) && null != jsObject
						&& url.equals(jsObject.mPayPageUrl)) {
					shouldShowDialog = false;
					web.loadUrl("javascript:popFail()");
				}
			}

		});

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (null != getActivity() && !getActivity().isFinishing()) {
					// Below 100 percent only the spinner is shown. At 100, the web view or the
					// no-data panel replaces it, depending on connectivity.
					if (newProgress != 100) {
						showView(true, false, false);
					} else {
						if (Utils.isNetworkAvailable(getActivity())) {
							showView(false, true, false);
						} else {
							showView(false, false, true);
						}
					}
				}
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// The new window is given this same WebView, so window.open targets load here and
				// not in a separate view.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(web);
				resultMsg.sendToTarget();
				return true;
			}
		});
		WebSettings webSettings = web.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// 不支持多窗口
		webSettings.setSupportMultipleWindows(false);
		// 获取窗口焦点，支持Js操作窗口,window.open()等
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 支持可调放大缩小的比例控制
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 设置内置缩放控件，false时不可缩放
		webSettings.setBuiltInZoomControls(false);
		// 设置自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		web.addJavascriptInterface(jsObject, "pay");
		iv_cancleButton = (ImageView) view.findViewById(Utils.getId(getActivity()
				.getApplicationContext(), "ib_closebutton2"));
		iv_cancleButton.setVisibility(View.GONE);
		iv_cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}

		});
		
		// The first load follows the same connectivity rule as the handler and the retry button.
		if (Utils.isNetworkAvailable(getActivity()) == true) {
			showView(false, true, false);
			web.loadUrl(URL);
		} else {
			showView(false, false, true);
		}

		return view;

	}
	
	
	
	@Override
	protected void onViewVisible() {
		super.onViewVisible();
	}

	/**
	 * Does nothing until the JS object has recorded a non-empty pay page URL and the WebView
	 * exists.
	 */
	private void goBackToPayPage() {
		if (null != jsObject
				&& !TextUtils.isEmpty(jsObject.mPayPageUrl)) {
			if (null != web) {
				web.loadUrl(jsObject.mPayPageUrl);
			}
		}
	}

	/**
	 * The isAdded guard makes callbacks that arrive after detach leave the views alone. Every
	 * caller passes exactly one true flag, so one panel shows at a time.
	 */
	private void showView(boolean showProgress, boolean showWeb, boolean showNoData) {
		if (isAdded()) {
			progressbar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			web.setVisibility(showWeb ? View.VISIBLE : View.GONE);
			ll_no_data.setVisibility(showNoData ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Runs on the main thread for each union-pay result. A result of 1 first records the pay type
	 * and asks the JS object for the coin count. The result is then posted as the message's what,
	 * and the handler reloads the page for any value.
	 */
	public void onEventMainThread(UnionPayFinishEvent event) {
		if (mHandler != null) {
			if (event.result == 1) {
				jsObject.setLastPayType("unionpaysdk");
				jsObject.GetCoinNum();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = event.result;
			mHandler.sendMessage(msg);
		} else {
			Log.i("2345", "handler为null");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration spans attach to detach, so payment results arrive only while the fragment
		// is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		// A reload still waiting after a failed load is dropped with the page.
		mHandler.removeMessages(10);
	}

	// 适配4.4之前的
	boolean backFinish = false;

	@Override
	public void onPause() {
		super.onPause();
		if (null != web) {
			String url = web.getUrl();
			// For example, leaving while a page whose URL includes wx is showing makes the next
			// resume finish the host activity, but only on systems older than KitKat.
			if (!TextUtils.isEmpty(url) && url.contains("wx")) {
				backFinish = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume after the first tells the page to close its WeChat redirect, and any error
		// from that call is swallowed.
		if (!mFirstResume) {
			if (null != web) {
				try {
					web.loadUrl("javascript:closeWxRedirect()");
				} catch (Throwable t) {

				}
			}
		}
		mFirstResume = false;
		if (backFinish && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

}
