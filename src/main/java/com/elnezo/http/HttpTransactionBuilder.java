/*
 * Assembles one HTTP request through chained setters, runs it on a worker thread via ThreadUtils,
 * and delivers the outcome on the main thread. The builder fills a single inner
 * HttpTransactionIml, and build returns that same object, so setters called afterwards still
 * change it unless reset swaps in a fresh one. run copies the requested page, checks the network,
 * sends a GET or POST with Apache HttpClient, and hands the body or an error code to
 * onConnectionHasDone. That method fills the ResponseCluster and posts the code to a main-looper
 * Handler, which calls the callback. Paging state lives in the transaction, so executeNextPage
 * reuses the same parameters with the next page number.
 */
package com.elnezo.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpTransactionBuilder {

    /**
     * The transaction being configured; every setter writes straight into it.
     */
    private HttpTransactionIml transaction;

    /**
     * Kept so that reset can give the replacement transaction the same context.
     */
    private Context mContext;

    public HttpTransactionBuilder(Context context) {
        mContext = context;
        transaction = new HttpTransactionIml();
        transaction.mContext = context;
    }

    public HttpTransactionBuilder setMethod(Method method) {
        transaction.method = method;
        return this;
    }

    public HttpTransactionBuilder setCookie(List<Cookie> cookies) {
        transaction.cookies = cookies;
        return this;
    }

    /**
     * 设置url
     */
    public HttpTransactionBuilder setURL(String url) {
        transaction.url = url;
        return this;
    }

    public HttpTransactionBuilder setKeyWord(String key) {
        transaction.keyWord = key;
        return this;
    }

    /**
     * 设置连接超时时间（毫秒）
     */
    public HttpTransactionBuilder setTimeOut(int millisecond) {
        transaction.timeOut = millisecond;
        return this;
    }

    public HttpTransactionBuilder putParam(String key, String value) {
        transaction.params.add(new BasicNameValuePair(key, value));
        return this;
    }

    public HttpTransactionBuilder setJson(String jsonParams) {
        transaction.jsonParams = jsonParams;
        return this;
    }

    /**
     * 返回的数据结果将传递到callback，回调在主线程中执行
     */
    public HttpTransactionBuilder setCallback(BaseHttpCallback callback) {
        transaction.callback = callback;
        return this;
    }

    /**
     * 对返回的字符串进行解析，实现该类的各种具体的数据结构
     */
    public HttpTransactionBuilder setParseTo(Class<? extends ResponseCluster> clazz) {
        // Instantiates clazz through its no-argument constructor; if that throws, parseObject
        // stays null and onConnectionHasDone then delivers nothing to the callback.
        try {
            transaction.parseObject = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The string is sent verbatim as a "cookie" request header, in addition to any cookies given
     * through setCookie.
     */
    public HttpTransactionBuilder setHeader(String header) {
        transaction.header = header;
        return this;
    }

    /**
     * Discards every earlier setting, including params, callback and paging; only the context
     * carries over.
     */
    public HttpTransactionBuilder reset() {
        transaction = new HttpTransactionIml();
        transaction.mContext = mContext;
        return this;
    }

    /**
     * The page number is only stored in the buffer; run copies it into currentPage and getRequest
     * sends it under pageKey. A null pageKey turns paging off.
     */
    public HttpTransactionBuilder setInitialPage(String pageKey, int initialPage) {
        transaction.intentPageBuffer = initialPage;
        transaction.pageKey = pageKey;
        return this;
    }

    /**
     * Returns the live transaction, not a copy, so further setters on this builder keep changing
     * it until reset is called.
     */
    public HttpTransaction build() {
        return transaction;
    }

    /**
     * Holds one request's settings and its parsed result; it runs as a Runnable on a worker
     * thread, and parseObject is written there and then read by the main-thread Handler.
     */
    class HttpTransactionIml implements HttpTransaction, Runnable {

        /**
         * POST unless setMethod changes it.
         */
        private Method method = Method.POST;

        private String url = "", userAgent = "";

        /**
         * timeOut is in milliseconds and sets only the connection timeout, not the read timeout.
         * intentPageBuffer is the page to request on the next run, and currentPage is the page of
         * the current or last run.
         */
        private int timeOut = 5000, currentPage = 0,
                    intentPageBuffer = 0;

        private ArrayList<BasicNameValuePair> params = new ArrayList<>();

        private BaseHttpCallback callback;

        private ResponseCluster parseObject;

        private String keyWord;

        private String pageKey;

        private String jsonParams;

        private List<Cookie> cookies;

        private String header;

        private Context mContext;

        /**
         * Bound to the main looper, so callback.callback runs on the UI thread; msg.what carries
         * the response code and parseObject carries the parsed data.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                if (callback != null) {
                    callback.callback(msg.what, parseObject);
                }
            }
        };

        public HttpTransactionIml() {
        }

        @Override public void execute() {
            ThreadUtils.execute(this);
        }

        /**
         * Does nothing on the last page or for an unpaged transaction; otherwise it bumps the page
         * buffer and reruns with the same params. Example: after setInitialPage("page", 1), the
         * first run sends page=1 and this call sends page=2. hasMore is called on parseObject, so
         * setParseTo must have succeeded.
         */
        @Override public void executeNextPage() {
            if (parseObject.hasMore() && isMultiPages()) {
                moveToNextPage();
                ThreadUtils.execute(this);
            }
        }

        @Override public void run() {
            // The snapshot is taken first, so a moveToNextPage during this run affects only the
            // next run.
            currentPage = intentPageBuffer;
            // Without a network the request is skipped, and 600100 goes to the callback with empty
            // data.
            if (!NetUtils.isNetworkAvailable(mContext)) {
                onConnectionHasDone(600100, "");
                return;
            }
            HttpResponse response = null;

            String result = "";

            // -100 remains the code if a non-IO exception is thrown before any status is read.
            int statusCode = -100;
            DefaultHttpClient httpClient = null;
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
                httpClient = new DefaultHttpClient(httpParameters);
                // Only when cookies were given does the client get a store pre-filled with them;
                // otherwise it keeps its own default store.
                if (cookies != null) {  //首先刷新会话Cookie
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    for (Cookie currentCookie : cookies) {
                        cookieStore.addCookie(currentCookie);
                    }
                    httpClient.setCookieStore(cookieStore);
                }
                HttpUriRequest toSend = getRequest();
                if (header != null) {
                    toSend.addHeader("cookie", header);
                }

                // 遇到NoHttpResponseException时最多尝试三次
                for (int i = 0; i < 3; i++) {
                    try {
                        response = httpClient.execute(toSend);
                        break;
                    } catch (Exception e) {
                        // The first two NoHttpResponseExceptions are logged and retried. A third
                        // one, or any other exception, is rethrown to the outer handlers, so
                        // response is non-null once the loop finishes normally.
                        if (e instanceof NoHttpResponseException && i < 2) {
                            e.printStackTrace();
                        } else {
                            throw e;
                        }
                    }
                }
                StatusLine statusLine = response.getStatusLine();
                statusCode = statusLine.getStatusCode();
                // A non-200 status is passed on as the code with empty data; the body is not read
                // and no cookies are saved, though the finally block still shuts the client down.
                if (statusCode != 200) {

                    onConnectionHasDone(statusCode, "");
                    return;
                }
                HttpEntity entity = response.getEntity();

                String content = null;
                if (entity != null) {
                    content = EntityUtils.toString(entity, "UTF-8");
                }
                // A 200 response with no entity is reported as 600103 with null data.
                if (content == null) {
                    statusCode = 600103;
                }
                result = content;

                // The cookies now in the client's store are handed to saveHttpCookie, and this
                // happens only on the 200 path.
                List<Cookie> cookies = httpClient.getCookieStore().getCookies();

                if (callback != null) {
                    callback.saveHttpCookie(cookies);
                }
            } catch (IOException e) {
                // Connection timeouts and other I/O failures, including those while reading the
                // body, become 600104.
                statusCode = 600104;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each run makes its own client, so its connections are released here.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            // Reached after success and after caught exceptions; the no-network and non-200 paths
            // have already reported and returned.
            onConnectionHasDone(statusCode, result);
        }

        /**
         * Does nothing unless both a callback and a parse object are set. fill runs on the worker
         * thread; if it throws, the code becomes 600103 whatever the HTTP outcome was. The chosen
         * code is stored in parseObject and posted to the main thread.
         */
        private void onConnectionHasDone(int code, String data) {
            if (callback != null && null != parseObject) {
                parseObject.setUrl(url);
                if (keyWord != null) {
                    parseObject.setKeyWord(keyWord);
                }
                int responseCode;
                try {
                    parseObject.fill(data);
                    responseCode = code;
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = 600103;
                }
                parseObject.setResponseCode(responseCode);
                Message message = mHandler.obtainMessage();
                message.what = responseCode;
                mHandler.sendMessage(message);
            }
        }

        private void verifyUrl() {
        }

        private void verifyParams() {
        }

        /**
         * Paging is on exactly when a page key was set.
         */
        private boolean isMultiPages() {
            return pageKey != null;
        }

        /**
         * Builds the request from a copy of params, so the page parameter is never added to the
         * stored list and repeated runs do not pile up page entries.
         */
        private HttpUriRequest getRequest() throws IOException {
            // A paged transaction sends its current page under the page key, next to the params.
            ArrayList<BasicNameValuePair> params = new ArrayList<>(this.params);
            if (isMultiPages()) {
                params.add(new BasicNameValuePair(pageKey, String.valueOf(currentPage)));
            }
            if (Method.GET == method) {
                return new HttpGet(getGetRequestUrl(this.url, params));
            } else if (Method.POST == method) {
                // A non-empty JSON body takes precedence, and the form params, including any page
                // parameter, are then not sent.
                if (!TextUtils.isEmpty(this.jsonParams)) {
                    StringEntity e = new StringEntity(this.jsonParams, "UTF-8");
                    e.setContentType("application/json");
                    HttpPost httpost = new HttpPost(url);
                    httpost.setEntity(e);
                    return httpost;
                }

                // With no params, getPostRequestEntity returns null and the POST carries no body.
                HttpEntity httpEntity = getPostRequestEntity(params);
                HttpPost httpost = new HttpPost(url);
                httpost.setEntity(httpEntity);
                return httpost;
            } else {
                return null;
            }
        }

        /**
         * Names and values are URL-encoded in UTF-8, and pairs with a null value are skipped.
         * Example: a=1, b=x y gives url?a=1&b=x+y.
         */
        private String getGetRequestUrl(String url, ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
            if (params != null && params.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(url).append("?");
                for (int i = 0; i < params.size(); i++) {
                    BasicNameValuePair basicNameValuePair = params.get(i);
                    if (basicNameValuePair.getValue() != null) {
                        builder.append(URLEncoder.encode(basicNameValuePair.getName(), "UTF-8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(basicNameValuePair.getValue(), "UTF-8"));
                        if (i != params.size() - 1) {
                            builder.append("&");
                        }
                    }
                }
                url = builder.toString();
            }

            return url;
        }

        private HttpEntity getPostRequestEntity(ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
            // An empty list gives no entity; otherwise the body is UTF-8 form encoding such as
            // a=1&b=x+y.
            if (params == null || params.size() == 0) { return null; }
            return new UrlEncodedFormEntity(params, "UTF-8");
        }

        @Override public int getCurrentPage() {
            return currentPage;
        }

        /**
         * Takes effect on the next run and always selects page 1, whatever the initial page was.
         */
        @Override public void moveToFirstPage() {
            intentPageBuffer = 1;
        }

        /**
         * Changes only the buffer; nothing is sent until execute or run.
         */
        @Override public void moveToNextPage() {
            intentPageBuffer++;
        }

        @Override public String getKeyWord() {
            return keyWord;
        }

        /**
         * Constant true for every transaction.
         */
        @Override public boolean isFastConnection() {
            return true;
        }
    }

    public enum Method {
        GET, POST
    }
}
