/*
 * Shows a coupon-list web page in a WebView. The URL's data parameter carries an encoded JSON body
 * with the user id, the screen orientation and SDK info. onCreateView inflates the layout, wires
 * the retry button and the WebView clients, then calls getURL, which builds the URL and loads it.
 * showView switches between three panels: progress, web page and no-data. During loading, the
 * chrome client's progress callbacks call showView again, so the visible panel follows load
 * progress and network availability, and back presses walk the WebView history before finishing
 * the activity.
 */
package com.elnezo.account.floating.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.util.Utils;
import com.drareria.pay.PayJSObject;

import java.net.URLEncoder;

import org.json.JSONObject;

public class VoucherFragment extends BackHandledFragment {
      /**
       * Base page URL that already has a query string; getURL appends "&data=" and "&platform="
       * directly, so it must not end with an ampersand.
       */
      private String URL = Constants.BASE_BUSINESS_URL
              + "/index.php?c=apiGameSdk&d=getCouponList&needTopBar=false";
      private LinearLayout progressbar;
      private WebView web;
      private PayJSObject jsObject;
      private PreferebceManager preferebceManager;
      private LinearLayout ll_no_data;
      private Button no_data_retry;
      private ImageView iv_cancleButton;

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
          // Layout and view ids are looked up by resource name through Utils at runtime, so a
          // renamed resource must be renamed in these strings too.
          View view = inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_mainweb_landscape"), null);
          progressbar = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "progressbar"));
          ll_no_data = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "no_data"));
          no_data_retry = (Button) view.findViewById(Utils.getId(getActivity(), "no_data_retry"));
          // Retry rebuilds the whole URL rather than reloading the WebView, so the body is
          // re-encoded with the current orientation and user id.
          no_data_retry.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  getURL();
              }
          });
          web = (WebView) view.findViewById(Utils.getId(getActivity().getApplicationContext(), "web"));

          jsObject = new PayJSObject(getActivity());
          preferebceManager = new PreferebceManager(getActivity());


          web.setWebViewClient(new WebViewClient() {
              @Override
              public void onReceivedSslError(WebView view, SslErrorHandler handler,
                      SslError error) {
                  // Any SSL error cancels the load instead of proceeding with the certificate.
                  handler.cancel();
              }

              @Override
              public void onReceivedError(WebView view, int errorCode, String description,
                      String failingUrl) {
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
          });
          web.setWebChromeClient(new WebChromeClient() {

              @Override
              public void onProgressChanged(WebView view, int newProgress) {
                  super.onProgressChanged(view, newProgress);
                  // Progress can arrive after the fragment is detached; without this guard the
                  // getActivity() calls below would see null.
                  if (getActivity() == null || getActivity().isFinishing()) {
                      return;
                  }
                  // Any progress below 100 shows the spinner; at 100 the page is shown if the
                  // network is available, otherwise the no-data panel with its retry button. For
                  // example, 40 shows progress and 100 while offline shows no-data.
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
          });
          web.getSettings().setJavaScriptEnabled(true);
          web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
          // Exposes the PayJSObject to page scripts under the name pay; it relies on JavaScript
          // being enabled just above.
          web.addJavascriptInterface(jsObject, "pay");
          iv_cancleButton = (ImageView) view.findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton2"));
          iv_cancleButton.setVisibility(View.GONE);
          // Loads at creation time; progressbar, web and ll_no_data must already be assigned
          // because getURL calls showView first.
          getURL();
          return view;
      }

      @Override
      protected void onViewVisible() {
          super.onViewVisible();
          // Sends a show event for the voucher material each time the fragment becomes visible.
          StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId(
                  "show").setPageName(
                  "personalcenter").setMaterial("voucher").build());
      }

      /**
       * Sets each panel independently; every caller in this class passes exactly one true, so only
       * one panel is visible at a time.
       */
      private void showView(boolean progress, boolean webview, boolean nonet) {
          progressbar.setVisibility(progress ? View.VISIBLE : View.GONE);
          web.setVisibility(webview ? View.VISIBLE : View.GONE);
          ll_no_data.setVisibility(nonet ? View.VISIBLE : View.GONE);
      }

      public void getURL() {
          showView(true, false, false);
          String strData = null;
          try {
              JSONObject request = new JSONObject();
              request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, getActivity()));
              // Portrait sends the integer 1 and every other orientation sends the string "0", so
              // the JSON value type differs between the two cases.
              request.put("screen",
                      getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : "0");

              JSONObject body = new JSONObject();
              body.put("request", request);
              body.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(),getActivity().getApplicationContext()));
              // The body goes through DataUtils.strCode and is then URL-encoded so it fits in a
              // query parameter. Any exception here, including a null activity, leaves strData
              // null.
              strData = DataUtils.strCode(body.toString());
              strData = URLEncoder.encode(strData, "utf-8");
          } catch (Exception e) {
              e.printStackTrace();
              strData = null;
          }
          // A null or empty result shows the no-data panel and loads nothing.
          if (!TextUtils.isEmpty(strData)) {
              String url = URL + "&data=" + strData + "&platform=" + PhoneData.PLATFORM;
              // The web panel is shown before loading starts; the progress callback switches back
              // to the spinner until progress reaches 100.
              showView(false, true, false);
              web.loadUrl(url);
          } else {
              showView(false, false, true);
          }
      }

      /**
       * Steps back through the WebView history while there is any, and finishes the host activity
       * only when there is none.
       */
      public void onBackPressed() {
          if (web != null && web.canGoBack()) {
              web.goBack();
          } else {
              getActivity().finish();
          }
      }
  }
