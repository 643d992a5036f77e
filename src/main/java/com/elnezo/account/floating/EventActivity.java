/*
 * Shows an event web page full-screen in a WebView, loading the landscape or portrait URL passed
 * in the intent depending on the current orientation. The back icon and the hardware back key both
 * step back through the WebView's history. The back icon is shown only while there is history to
 * return to, and this is rechecked whenever a page starts or finishes loading. Page script can
 * call setTitle on the object exposed as "active", and the call is passed through the handler so
 * the title view is changed on the UI thread. The close icon finishes the activity.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnezo.util.Utils;

public class EventActivity extends Activity {
	private WebView webView;
	private ImageView iv_back;
	private ImageView iv_close;
	private TextView tv_title;
	private String contentUrl;
	private String contentUrlLand;
	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * which is the main thread, so handleMessage may safely update the title view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String eventTitle = (String) msg.obj;
			tv_title.setText(eventTitle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayout(this,"activity_event_landscape"));
		tv_title = (TextView) findViewById(Utils.getId(this,"tv_title"));
		iv_back = (ImageView) findViewById(Utils.getId(this,"iv_back"));
		iv_close = (ImageView) findViewById(Utils.getId(this,"iv_close"));
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history this tap does nothing, although the icon is normally hidden in
				// that state.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		// If an extra is missing, its URL stays null.
		if (getIntent()!=null) {
			contentUrl = getIntent().getStringExtra("contentUrl");
			contentUrlLand = getIntent().getStringExtra("contentUrlLand");
		}
		//加载event界面
		webView = (WebView) findViewById(Utils.getId(this,"wv_event"));
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Checking history on both page start and finish keeps the back icon in step with
				// navigation, including redirects.
				if (webView.canGoBack()) {
					iv_back.setVisibility(View.VISIBLE);
				} else {
					iv_back.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (webView.canGoBack()) {
					iv_back.setVisibility(View.VISIBLE);
				} else {
					iv_back.setVisibility(View.GONE);
				}
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		Configuration configuration = getResources().getConfiguration();
		// Any orientation other than landscape or portrait loads no page.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			webView.loadUrl(contentUrlLand);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			webView.loadUrl(contentUrl);
		}
		JSObjectLocal jsObjectLocal = new JSObjectLocal();
		// Page script reaches this object as window.active, for example active.setTitle("...").
		webView.addJavascriptInterface(jsObjectLocal,"active");

	}

	private class JSObjectLocal {
		/**
		 * Bridge methods run on a WebView background thread, not the UI thread, so the title goes
		 * through the handler instead of touching tv_title directly.
		 */
		@JavascriptInterface
		public void setTitle(final String eventTitle) {
			Message message = handler.obtainMessage();
			message.obj = eventTitle;
			handler.sendMessage(message);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key pops WebView history first, and only when none is left does the default
		// handling (closing the activity) run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}




}
