package com.drareria.pay.shengpay;

import com.drareria.pay.listener.PayInfo;

/**
 * A Shengpay order; getInfo gives the order as an org.json.JSONObject.
 */
public interface ShengpayInfoIface extends PayInfo {
	@Override
	Object getInfo();
}
