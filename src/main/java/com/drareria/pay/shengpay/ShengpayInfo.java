package com.drareria.pay.shengpay;

import org.json.JSONObject;

/**
 * A Shengpay order held as the JSON object the Shengpay SDK takes.
 */
public class ShengpayInfo implements ShengpayInfoIface {

	private JSONObject order;

	public ShengpayInfo(JSONObject order) {
		this.order = order;
	}

	@Override
	public Object getInfo() {
		return order;
	}
}
