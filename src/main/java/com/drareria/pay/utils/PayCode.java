package com.drareria.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Result statuses of the payment providers and of this SDK's own pay steps, with their texts.
 * A status not listed here is reported as 99999.
 */
public class PayCode {

	public static Map<Integer, String> ResultStatus = new HashMap<Integer, String>();

	static {
		// Alipay
		ResultStatus.put(9000, "支付成功");
		ResultStatus.put(8000, "正在处理中");
		ResultStatus.put(4000, "支付失败");
		ResultStatus.put(6001, "支付已取消");
		ResultStatus.put(6002, "网络连接出错");
		// order
		ResultStatus.put(4001, "订单信息为空");
		// Shengpay
		ResultStatus.put(70000, "支付组件校验失败");
		// WeChat
		ResultStatus.put(80001, "获取微信access_token解析失败");
		ResultStatus.put(80002, "未安装微信或微信版本过低");
		ResultStatus.put(80004, "微信订单信息错误");
		ResultStatus.put(80005, "获取微信预支付订单失败");
		ResultStatus.put(99999, "未知错误");
	}
}
