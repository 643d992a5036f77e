/*
 * Runs a WeChat payment in stages: pay checks the installed client, then a background
 * WXGetAccessTokenTask fetches an access token. The task's listener posts the order JSON from
 * WXpayInfoIface.getInfo to the prepay endpoint and hands the returned prepay id to the SDK as a
 * signed PayReq. Outcomes are reported through the inherited sendPayBefore, sendError and
 * sendPaySuccess. The listener runs on the task's thread, so the prepay HTTP call and the later
 * reports happen off the caller's thread. pay always returns null and reports only through those
 * callbacks.
 */
package com.drareria.pay.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.drareria.pay.listener.IZFPay;
import com.drareria.pay.listener.Pay;
import com.drareria.pay.listener.ZFPay;
import com.drareria.pay.utils.PayCode;
import com.drareria.pay.utils.PayHttpRequestUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付
 */
public class ZFWXpay extends ZFPay implements IZFPay {

    private WXpayInfoIface mInfo;
    private Activity mActivity;
    private Pay mPay;
    private IWXAPI iWXApi;

    /**
     * 执行微信支付之前，应该先设置好如Appid等必要条件
     */
    public ZFWXpay(Activity activity, WXpayInfoIface info) {
        mActivity = activity;
        mInfo = info;
        // The IWXAPI is created from the appid at construction time, so the appid must already be
        // set on info when this object is built.
        iWXApi = WXAPIFactory.createWXAPI(activity, info.getAppid());
    }

    @Override
    public String pay() {
        sendPayBefore();
        if (check()) {
            // The appid is registered with the SDK before any request is sent to the client.
            iWXApi.registerApp(mInfo.getAppid());
            WXTaskListener listener = new WXTaskListener() {

                @Override
                public void success(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A token response without access_token is treated as a WeChat error, and
                        // its errcode and errmsg are passed on. If those keys are missing too,
                        // getInt throws and the outer catch reports 80001.
                        if (json.has("access_token")) {
                            String accessToken = json
                                    .getString("access_token");
                            // Reading expires_in throws when it is absent, which leads to 80001.
                            // Its value is discarded and the token is not cached, so every pay
                            // call fetches a new one.
                            json.getInt("expires_in");
                            try {
                                // 组装微信订单号josn串
                                String payStr = mInfo.getInfo();
                                if (TextUtils.isEmpty(payStr)) {
                                    sendError(80004,
                                            PayCode.ResultStatus
                                                    .get(80004));
                                } else {
                                    String url = String
                                            .format("https://api.weixin.qq.com/pay/genprepay?access_token=%s",
                                                    accessToken);
                                    String prepayIdReqReturnValue = PayHttpRequestUtil
                                            .getInstace()
                                            .sentPostRequestReturnString(
                                                    url, payStr);
                                    // An empty prepay response is reported as 80005.
                                    if (!TextUtils.isEmpty(prepayIdReqReturnValue)) {
                                        JSONObject prepayJson = new JSONObject(
                                                prepayIdReqReturnValue);
                                        // Success needs both a prepayid key and errcode 0. A body
                                        // without errcode throws and ends in the inner catch as
                                        // 80004.
                                        if(prepayJson.has("prepayid") && prepayJson.getInt("errcode") == 0){
                                            String prepayId = prepayJson.getString("prepayid");
                                            iWXApi.sendReq(mInfo.getPayReq(prepayId));
                                            // Success here means only that the request was handed
                                            // to the WeChat client, not that the payment
                                            // completed.
                                            sendPaySuccess("正在打开微信支付");
                                        }else{
                                            sendError(prepayJson.getInt("errcode"), prepayJson.getString("errmsg"));
                                        }
                                    } else {
                                        sendError(80005,
                                                PayCode.ResultStatus
                                                        .get(80005));
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                                sendError(80004,
                                        PayCode.ResultStatus.get(80004));
                            }
                        } else {
                            sendError(json.getInt("errcode"),
                                    json.getString("errmsg"));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        sendError(80001, PayCode.ResultStatus.get(80001));
                    }

                }

                @Override
                public void error(int errno, String error) {
                    sendError(errno, error);
                }
            };
            new Thread(new WXGetAccessTokenTask(mInfo.getAppid(),
                    mInfo.getApp_secret(), listener)).start();
        } else {
            // A missing or too-old client is reported as 80002 right away, on the caller's thread,
            // with no network call.
            sendError(80002, PayCode.ResultStatus.get(80002));
        }
        return null;
    }

    private boolean check() {
        return iWXApi != null
                && iWXApi.getWXAppSupportAPI() >= 570425345;
    }

}
