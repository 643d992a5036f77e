/*
 * Holds the merchant and app settings for a WeChat payment, filled in through setters, and turns
 * them into the two forms the payment flow needs. getInfo builds the JSON body that is posted to
 * request a prepay id. Once that id is known, getPayReq builds the SDK PayReq and signs it with a
 * SHA-1 over its alphabetically ordered key=value pairs. The signature is computed only when
 * checkParams finds every required field set; otherwise the request carries a null sign.
 */
package com.drareria.pay.wxpay;

import android.text.TextUtils;

import com.drareria.pay.utils.PayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WXpayInfo implements WXpayInfoIface {


    private String appid;//初始化WXAPIFactory时用到appID

    private String partnerId;// 商户号

    private String noncestr;//随机字符串

    private String traceid;//订单号

    private String app_signature;//app签名

    private String sign_method = "sha1";

    private String app_key;//支付签名需要的key

    private String partner_key;//加密key

    /**
     * Zero counts as unset in checkParams, so a payment needs a non-zero value; getPayReq sends it
     * as its decimal string, e.g. 1400000000 becomes "1400000000".
     */
    private int timestamp;//生成签名的时间戳

    private String package_str;//应用企业扩展信息

    private String app_secret;//access_token需要用到

    private String callbackClassName;//回调Activity的类名

    private final String input_charset = "UTF-8";

    private final String bank_type = "WX";

    private final String fee_type = "1";

    public WXpayInfo() {
    }

    /**
     * 组装微信订单号json串
     */
    @Override
    public String getInfo() {
        try {
            // Null fields are left out of the JSON, because JSONObject.put with a null value
            // removes the key rather than storing null; the int timestamp is stored as a JSON
            // number.
            JSONObject json = new JSONObject();
            json.put("appid", appid);
            json.put("traceid", traceid);
            json.put("noncestr", noncestr);
            json.put("package", package_str);
            json.put("timestamp", timestamp);
            json.put("app_signature", app_signature);
            json.put("sign_method", "sha1");
            return json.toString();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Null is returned only when building the JSON throws; ZFWXpay treats null the same as an
        // empty string and reports 80004.
        return null;
    }

    /**
     * 签名方式，目前只支持sha1方式签名，可以不用处理。
     */
    public void setSign_method(String sign_method) {
        this.sign_method = sign_method;
    }

    /**
     * 支付完成或取消时将会返回的 由外部应用回调本应用的activity的类名称。
     */
    public String getCallbackClassName() {
        return callbackClassName;
    }

    public void setCallbackClassName(String callbackClassName) {
        this.callbackClassName = callbackClassName;
    }

    public String getPackage_str() {
        return package_str;
    }

    public void setPackage_str(String package_str) {
        this.package_str = package_str;
    }

    /**
     * 应用注册为微信支付开放平台的应用编号
     */
    @Override
    public String getAppid() {
        return appid;
    }

    /**
     * 访问token用到的密钥
     */
    @Override
    public String getApp_secret() {
        return app_secret;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    @Override
    public String getApp_key() {
        return app_key;
    }

    /**
     * 获取到的微信支付的sdkkey
     */
    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    /**
     * 加密key
     */
    @Override
    public String getPartner_key() {
        return partner_key;
    }

    public void setPartner_key(String partner_key) {
        this.partner_key = partner_key;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * 商家订单号，应用内唯一。
     */
    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getApp_signature() {
        return app_signature;
    }

    public void setApp_signature(String app_signature) {
        this.app_signature = app_signature;
    }

    public String getSign_method() {
        return sign_method;
    }

    /**
     * 商家的商户号
     */
    @Override
    public String getPartner() {
        return partnerId;
    }

    public void setPartner(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * 用于判断条件是否已经填充完整
     */
    private boolean checkParams() {
        // Every listed string must be non-empty and the timestamp non-zero; app_key and app_secret
        // are not part of this test.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(noncestr) || timestamp == 0
                || TextUtils.isEmpty(sign_method) || TextUtils.isEmpty(package_str)
                || TextUtils.isEmpty(partner_key) || TextUtils.isEmpty(app_signature)
                || TextUtils.isEmpty(partnerId))
            return false;
        return true;
    }

    /**
     * 获取签名
     */
    private String getSign(List<NameValuePair> params) {
        // Validation happens here, so a missing field yields a null signature instead of an
        // exception.
        if (!checkParams())
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        // 把参数拼接成一个string,并计算sha1
        int i = 0;
        // Joins every pair but the last with a trailing '&' and then appends the last pair bare,
        // e.g. [appid=a, appkey=k] gives "appid=a&appkey=k". At least one pair is required, and
        // getPayReq always passes seven. Values are appended raw, without encoding.
        for (; i < params.size() - 1; i++) {
            stringBuilder.append(params.get(i).getName());
            stringBuilder.append('=');
            stringBuilder.append(params.get(i).getValue());
            stringBuilder.append('&');
        }
        stringBuilder.append(params.get(i).getName());
        stringBuilder.append('=');
        stringBuilder.append(params.get(i).getValue());
        return PayUtils.sha1(stringBuilder.toString());
    }

    /**
     * 转换成微信支付能用的payReq
     */
    @Override
    public PayReq getPayReq(String prepayId) {
        PayReq req = new PayReq();
        // Callback options are attached only when a callback class name was set.
        if (!TextUtils.isEmpty(callbackClassName)) {
            PayReq.Options options = new PayReq.Options();
            options.callbackClassName = callbackClassName;
            options.callbackFlags = -1;
            req.options = options;
        }
        req.appId = appid;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = noncestr;
        req.timeStamp = String.valueOf(timestamp);
        // The "Sign=" prefix is part of packageValue, and it is this prefixed value, not
        // package_str alone, that gets signed.
        req.packageValue = "Sign=" + package_str;
        // Pairs are added in alphabetical key order, and the signing string keeps that order, so
        // reordering these lines changes the signature. appkey is signed but is not set on the
        // request itself.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("appkey", app_key));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        // When checkParams fails, sign is null and the unsigned request is still returned.
        req.sign = getSign(signParams);
        return req;
    }

    @Override
    public String toString() {
        return "appid:" + appid + "\n" + "appkey:" + app_key + "\n" + "app_secret:"
                + app_secret + "\n" + "app_signature:" + app_signature + "\n"
                + "noncestr:" + noncestr + "\n" + "package_str:" + package_str
                + "\n" + "partnerId:" + partnerId + "\n" + "partner_key:"
                + partner_key + "\n" + "timestamp:" + timestamp;
    }

}
