package com.drareria.pay.wxpay;

import com.drareria.pay.listener.PayInfo;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * A WeChat order: the prepay JSON, the app's keys, and the pay request built for a prepay id.
 */
public interface WXpayInfoIface extends PayInfo {
	@Override
	String getInfo();

	String getAppid();

	String getApp_secret();

	String getApp_key();

	String getPartner_key();

	String getPartner();

	PayReq getPayReq(String prepayId);
}
