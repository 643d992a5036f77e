package com.drareria.pay.alipay;

import com.drareria.pay.listener.PayInfo;

/**
 * An Alipay order: the signed order string the page hands over.
 */
public class AlipayInfo implements PayInfo {

	public String signedParam;

	public AlipayInfo() {
	}

	@Override
	public Object getInfo() {
		return signedParam;
	}
}
