/*
 * Shows either a web address or an HTML string, both taken from the starting Intent, in a WebView,
 * and switches among a progress panel, the page and a no-data panel with a retry button. onCreate
 * looks up the views, reads the extras and then calls loadData, and the chrome client follows load
 * progress to pick which panel shows. Links that are not http or https are turned into Intents and
 * handed to another app when one can take them. A PayJSObject is exposed to page scripts under the
 * name "login", and the close button finishes the activity.
 */
package com.elnezo.honor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import java.util.List;

public class WebHtmlViewActivity extends FragmentActivity {

    private LinearLayout progressbar;
    private LinearLayout ll_no_data;
    private Button no_data_retry;
    private WebView web;
    private PayJSObject jsObject;

    /**
     * Page address from KEY_URL. When it is non-empty it wins over htmlText in loadData, and it
     * also decides how a finished load is judged in onProgressChanged.
     */
    private String mUrl;
    /**
     * Raw markup from KEY_HTML, used only when mUrl is empty.
     */
    private String htmlText;

    public static final String KEY_URL = "key_url";
    public static final String KEY_HTML = "key_html";

    private ImageView iv_cancleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getLayout(getApplicationContext(), "activity_webview_html"));

        // Both initView and initData must run before loadData, because loadData reads mUrl and
        // htmlText and showView uses the views found in initView.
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
                loadData();
            }
        });

        web = (WebView) findViewById(Utils.getId(this, "web"));
        jsObject = new PayJSObject(this);
        web.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of going on to the
                // page.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 普通http链接不需要拦截
                if (isHttpUrl(url)) {
                    return false;
                }
                try {
                    // Any other scheme is parsed as an intent URI. For example, a "mailto:" link
                    // becomes a VIEW Intent carrying that data, while a malformed "intent:" string
                    // throws and falls through to return false.
                    Intent outerIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    outerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the explicit component, the selector and the URI grant flags, and
                    // adding the browsable category, leaves the system to choose a target from
                    // action, data and category alone.
                    outerIntent.setComponent(null);
                    outerIntent.setSelector(null);
                    outerIntent.setFlags(outerIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // The Intent is started only when some activity resolves it, and true then
                    // stops the WebView's own load; otherwise the WebView tries the URL itself.
                    if (deviceCanHandleIntent(WebHtmlViewActivity.this, outerIntent)) {
                        outerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(outerIntent);
                        return true;
                    }
                } catch (Throwable e) {
                }
                return false;
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress callbacks can still arrive while the activity is closing, so panel
                // changes are skipped then.
                if (WebHtmlViewActivity.this.isFinishing()) {
                    return;
                }
                // Below 100 percent the progress panel shows. At 100 the page shows for HTML
                // content or when the network is up; otherwise the no-data panel with its retry
                // button shows.
                if (newProgress != 100) {
                    showView(true, false, false);
                } else {
                    if (TextUtils.isEmpty(mUrl) || Utils.isNetworkAvailable(getApplicationContext())) {
                        showView(false, true, false);
                    } else {
                        showView(false, false, true);
                    }
                }
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach jsObject as window.login, which works because JavaScript is enabled
        // just above.
        web.addJavascriptInterface(jsObject, "login");

        iv_cancleButton = (ImageView) findViewById(Utils.getId(this, "ib_closebutton2"));
        iv_cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadData() {
        // mUrl is checked first, so when both extras are given the HTML is ignored. The web view
        // is shown at once, and onProgressChanged then switches panels as the page loads.
        if (!TextUtils.isEmpty(mUrl)) {// 加载网页
            showView(false, true, false);
            web.loadUrl(mUrl);
        } else if (!TextUtils.isEmpty(htmlText)) {// 加载富文本
            WebSettings webSettings = web.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setTextZoom(100);
            // The markup goes in as UTF-8 bytes on one unwrapped Base64 line, and the "base64"
            // argument makes the WebView decode it, so characters such as '#' and '%' reach the
            // page unchanged.
            web.loadData(Base64.encodeToString(htmlText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                    "text/html;charset=UTF-8", "base64");
        } else {// 数据异常处理
            // With neither extra set, the no-data panel appears. Its retry calls loadData again,
            // which lands here again because the extras are read only once, in onCreate.
            showView(false, false, true);
        }
    }

    /**
     * Each call site here passes exactly one true flag, so one panel is visible at a time.
     */
    private void showView(boolean isShowProgress, boolean isShowWeb, boolean isShowNoData) {
        progressbar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
        web.setVisibility(isShowWeb ? View.VISIBLE : View.GONE);
        ll_no_data.setVisibility(isShowNoData ? View.VISIBLE : View.GONE);
    }


    public boolean isHttpUrl(final String url) {
        return url != null && (url.startsWith("http:") || url.startsWith("https:"));
    }

    public boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 list every activity matching the Intent. An empty list, or any exception
            // from the package manager, yields false.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            return !activities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
