/*
 * Chooses a payment implementation by the runtime type of the info object, hands it the listener
 * and starts it.
 */
package com.drareria.pay;

import android.app.Activity;

import com.drareria.pay.alipay.AlipayInfo;
import com.drareria.pay.alipay.ZFAlipay;
import com.drareria.pay.listener.IZFPay;
import com.drareria.pay.listener.Pay;
import com.drareria.pay.shengpay.ShengpayInfo;
import com.drareria.pay.shengpay.ZFShengpay;
import com.drareria.pay.wxpay.WXpayInfo;
import com.drareria.pay.wxpay.ZFWXpay;

class Pay2345 {
	//支付
    public static void pay(Object obj,Activity activity,Pay listener) {
        if(obj != null){
            IZFPay pay = null;
            if(obj instanceof AlipayInfo) {
                pay = new ZFAlipay(activity,(AlipayInfo)obj);
            }else if(obj instanceof WXpayInfo) {
                pay = new ZFWXpay(activity,(WXpayInfo)obj);
            } else if(obj instanceof ShengpayInfo) {
                pay = new ZFShengpay(activity,(ShengpayInfo)obj);
            }

            // A null or unrecognised info object does nothing, and the listener is never called.
            if(pay != null){
                // The listener is set before pay() so results from that call can reach it.
                pay.setPayListener(listener);
                pay.pay();
            }
        }
    }
}
