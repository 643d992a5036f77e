/*
 * Shows either a web page or an inline HTML string from the launching intent in a WebView. It
 * switches between a progress panel, the page and a no-data panel that has a retry button.
 * onCreate must call initView before initData and loadData, because loading uses both the views
 * and the extras. A PayJSObject is exposed to page script under the name "login". Link navigation
 * keeps that bridge only on the host of the starting URL and hands non-web schemes to other apps.
 */
package com.elnezo.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.util.Utils;
import com.drareria.pay.PayJSObject;

import java.nio.charset.StandardCharsets;

/**
 * 加载网页或HTML内容的activity
 * 
 */
public class WebViewActivity extends FragmentActivity {

    private LinearLayout progressbar;
    private LinearLayout ll_no_data;
    private WebView web;
    private ImageView iv_cancleButton;
    /**
     * Bridge object that is added and removed under the JavaScript name "login".
     */
    private PayJSObject jsObject;
    private Button no_data_retry;
    /**
     * Read from KEY_URL and KEY_HTML; when both are set, loadData uses the URL.
     */
    private String mUrl;
    private String htmlText;

    /**
     * 跳转时使用的key
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_HTML = "key_html";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayout(getApplicationContext(), "activity_webview"));
        initView();
        initData();
        loadData();
    }

    private void initData() {
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(KEY_URL);
            htmlText = getIntent().getStringExtra(KEY_HTML);
        }
    }

    private void initView() {
        progressbar = (LinearLayout) findViewById(Utils.getId(this, "progressbar"));
        ll_no_data = (LinearLayout) findViewById(Utils.getId(this, "no_data"));
        no_data_retry = (Button) findViewById(Utils.getId(this, "no_data_retry"));
        no_data_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry makes the same choice of URL, HTML or no-data panel again; mUrl and
                // htmlText are not reread from the intent.
                loadData();
            }
        });
        web = (WebView) findViewById(Utils.getId(this, "web"));
        jsObject = new PayJSObject(WebViewActivity.this);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Only pages of the site this screen opened keep the bridge; others load without it.
                if (isHttpUrl(url)) {
                    // Hosts are compared with TextUtils.equals; a null mUrl always leads to
                    // removal of the bridge.
                    if (mUrl != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                        webView.addJavascriptInterface(jsObject, "login");
                    } else {
                        webView.removeJavascriptInterface("login");
                    }
                }
                // Non-web schemes are parsed as intent URIs; a parse failure, no matching app or a
                // failed start all fall through to return false.
                if(!isHttpUrl(url)) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // BROWSABLE limits matching to activities that declare they can be opened
                        // from links.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // A link names no component of its own: only a browsable app may take it.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // Check whether to open an external app
                        if (deviceCanHandleIntent(WebViewActivity.this, intent)){
                            // Let the system handle the intent
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Throwable ignored){
                    }
                }
                // false lets the WebView load the URL itself, which is what happens for every http
                // and https link.
                return false;
            }


        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (WebViewActivity.this.isFinishing())
                    return;

                // Below 100 the progress panel shows. At 100 the page shows if HTML was loaded
                // (mUrl empty) or the network is up; a URL that finishes while offline shows the
                // no-data panel instead.
                if (newProgress != 100) {
                    WebViewActivity.this.showView(true, false, false);
                } else {
                    if (TextUtils.isEmpty(mUrl) || Utils.isNetworkAvailable(getApplicationContext())) {
                        WebViewActivity.this.showView(false, true, false);
                    } else {
                        WebViewActivity.this.showView(false, false, true);
                    }
                }
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Added before the first load so the starting page, URL or HTML, can reach the bridge;
        // shouldOverrideUrlLoading adjusts it on later link navigations.
        web.addJavascriptInterface(jsObject, "login");

        iv_cancleButton = (ImageView) findViewById(Utils.getId(this, "ib_closebutton2"));
        iv_cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });

    }

    private void loadData() {
        if (!TextUtils.isEmpty(mUrl)) {
            // The page panel shows at once; onProgressChanged then swaps in the progress panel
            // until loading reaches 100.
            WebViewActivity.this.showView(false, true, false);
            web.loadUrl(mUrl);
        } else if (!TextUtils.isEmpty(htmlText)) {
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setTextZoom(100);
            // Base64-encoding the UTF-8 bytes keeps characters such as '#' and '%' in the HTML
            // from being read as URL syntax; text zoom is fixed at 100 percent.
            web.loadData(Base64.encodeToString(htmlText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                    "text/html;charset=UTF-8", "base64");
        } else {
            // With neither extra there is nothing to load, so only the no-data panel shows.
            WebViewActivity.this.showView(false, false, true);
        }

    }

    /**
     * Sets each panel to VISIBLE or GONE; every caller passes exactly one true.
     */
    private void showView(boolean showProgressbar, boolean showWeb, boolean showNonet) {
        progressbar.setVisibility(showProgressbar ? View.VISIBLE : View.GONE);
        web.setVisibility(showWeb ? View.VISIBLE : View.GONE);
        ll_no_data.setVisibility(showNonet ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true if url is a valid HTTP/HTTPS URL.
     */
    public boolean isHttpUrl(final String url) {
        if(url == null) {
            return false;
        }

        if(url.startsWith("http:") || url.startsWith("https:")) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the device can handle a given intent.
     *
     * @param context context.
     * @param intent Intent in question.
     * @return true if the device can handle the intent, false otherwise.
     */
    public boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            // Flags 0 means any activity resolving the intent counts; any exception is treated as
            // no handler.
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
