/*
 * Shows a customer-service web page in a WebView, choosing one of four fixed addresses by screen
 * orientation and by whether ChannelUtil reports a VIP channel. The chosen address is kept in the
 * static URL so the retry button can reload it. showView switches between a spinner, the web view
 * and a no-network panel, and the network is checked before each load. Page JavaScript can call
 * returnToUserCenter through the bindPhone interface to go back, and a statistics event is sent
 * whenever the view becomes visible.
 */
package com.elnezo.account.floating.fragment;

import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.http.Constants;
import com.elnezo.util.ChannelUtil;
import com.elnezo.util.Utils;

public class CustomerServiceFragment extends BackHandledFragment {


    private LinearLayout ll_no_data;
    private Button no_data_retry;
    private LinearLayout progressbar;
    private WebView web;

    /**
     * Set in onCreateView from the orientation. If the orientation is neither landscape nor
     * portrait, it keeps its previous value, which is initially empty.
     */
    public static String URL = "";
    public static final String SURL = Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=kefuS";
    /**
     * The landscape variants pass needTopBar=false in the query.
     */
    public static final String HURL = Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=kefuH&needTopBar=false";

    public static final String SURL_VIP = Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=kefuVipS";
    public static final String HURL_VIP = Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=kefuVipH&needTopBar=false";

    private ImageView iv_cancleButton;

    /**
     * Decides whether the close icon is shown; the no-argument constructor leaves it visible.
     */
    private boolean mIsNeedClose = true;

    public CustomerServiceFragment() {

    }

    public CustomerServiceFragment(boolean isNeedClose) {
        mIsNeedClose = isNeedClose;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_mainweb_landscape"), null);

        progressbar = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "progressbar"));
        ll_no_data = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "no_data"));
        no_data_retry = (Button) view.findViewById(Utils.getId(getActivity(), "no_data_retry"));
        no_data_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the spinner for 200 ms before re-checking the network, so a press
                // gives visible feedback even when the result is immediate.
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

        Configuration config = getActivity().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            URL = ChannelUtil.isVipChannel(getActivity().getApplicationContext()) ? HURL_VIP : HURL;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            URL = ChannelUtil.isVipChannel(getActivity().getApplicationContext()) ? SURL_VIP : SURL;
        }

        web = (WebView) view.findViewById(Utils.getId(getActivity().getApplicationContext(), "web"));

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);


                // The web view is already made visible before loading starts, so reaching 100 only
                // reasserts that state.
                if (newProgress == 100) {
                    showView(false, true, false);
                }
            }
        });

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        web.setBackgroundDrawable(getResources().getDrawable(Utils.getDrawable(getActivity().getApplicationContext(), "dialog_bg")));
        // Exposes JSObjectLocal to page scripts under the name bindPhone. Only methods annotated
        // with JavascriptInterface are callable.
        web.addJavascriptInterface(new JSObjectLocal(), "bindPhone");

        iv_cancleButton = (ImageView) view.findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton2"));
        iv_cancleButton.setVisibility(mIsNeedClose ? View.VISIBLE : View.GONE);
        iv_cancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }

        });


        // The initial load uses the same network check as the retry path, but without the delay.
        if (Utils.isNetworkAvailable(getActivity())) {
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
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                .setActionId("show").setPageName("personalcenter").setMaterial("customerservice").build());
    }

    /**
     * Each flag maps to one panel: true makes it visible, and false removes it from layout with
     * GONE.
     */
    private void showView(boolean progressbarView, boolean webView, boolean nonetworkView) {
        progressbar.setVisibility(progressbarView ? View.VISIBLE : View.GONE);
        web.setVisibility(webView ? View.VISIBLE : View.GONE);
        ll_no_data.setVisibility(nonetworkView ? View.VISIBLE : View.GONE);
    }

    /**
     * Used only for postDelayed from the retry button; no messages are sent to it.
     */
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

        }

    };

    private class JSObjectLocal {

        @JavascriptInterface
        public void returnToUserCenter() {
            getActivity().onBackPressed();
        }
    }
}
