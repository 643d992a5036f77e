/*
 * Parses the SDK configuration response into public fields. fill reads the top-level code and,
 * only when isOk() accepts it, copies agreement and privacy texts and URLs, contact details, and
 * the QQ-login, anti-addiction and phone-binding switches from the nested sdkConfig object. Any
 * parsing failure leaves code at -1 with a fixed error message.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

/**
 * 用来处理获取sdk配置回来的数据，行为结果
 */
public class ConfigInfoCallResult extends BaseRequestResult {

    public String agreementUrl;
    public String privacyUrl;
    public String tipsForQQLogin;//qq登陆提示语
    public String contactTel;//联系电话
    public String contactQQ;//联系qq
    public String tipsAuthen;
    public String userAgreement;
    public String privacyAgreement;
    public String teenProtocol;
    /**
     * Starts at 1, so the entry stays shown when the response is not ok or fails to parse.
     * antiAddiction and bindPhone start at 0 instead.
     */
    public int showQQLogin = 1;  //是否展示qq登录入口（1-展示；0-不展示）
    public int antiAddiction;// 是否开启防沉迷（1-开启；0-不开极）
    public int bindPhone;    //是否开启绑定手机号（1-开启；0-不开极）
    public String qq;
    public String telephone;

    @Override
    public void fill(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code");
            if (isOk()) {
                // optJSONObject gives null when sdkConfig is absent; the next read then throws,
                // and the catch sets code to -1.
                JSONObject jsonObjectSdkConfig = jsonObject.optJSONObject("sdkConfig");
                agreementUrl = jsonObjectSdkConfig.optString("agreementUrl");
                privacyUrl = jsonObjectSdkConfig.optString("privacyUrl");
                tipsForQQLogin = jsonObjectSdkConfig.optString("tipsForQQLogin");//qq登陆提示语
                tipsAuthen = jsonObjectSdkConfig.optString("tipsAuthen");
                contactTel = jsonObjectSdkConfig.optString("contactTel");//联系电话
                contactQQ = jsonObjectSdkConfig.optString("contactQQ");//联系qq
                // Missing switches default to 1, so an sdkConfig without them turns QQ login,
                // anti-addiction and phone binding on.
                showQQLogin = jsonObjectSdkConfig.optInt("showQQLogin", 1);
                antiAddiction = jsonObjectSdkConfig.optInt("antiAddiction", 1);
                bindPhone = jsonObjectSdkConfig.optInt("bindPhone", 1);
                userAgreement = jsonObjectSdkConfig.optString("userAgreement");
                privacyAgreement = jsonObjectSdkConfig.optString("privacyAgreement");
                teenProtocol = jsonObjectSdkConfig.optString("teenProtocol");
                qq = jsonObjectSdkConfig.optString("qq");
                telephone = jsonObjectSdkConfig.optString("telephone");
            }
        } catch (Exception e) {
            code = -1;
            msg = "返回解析出错";

        }
    }
}
