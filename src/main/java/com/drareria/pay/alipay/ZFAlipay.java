/*
 * Runs an Alipay payment on a new thread and reports the outcome through the inherited ZFPay send
 * methods. AlipayResult parses the status from the result string that the SDK returns. Status 9000
 * is reported as success and any other known code as a pay error with its PayCode message. Unknown
 * codes and unparsable results are reported as 99999.
 */
package com.drareria.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.drareria.pay.ZFResult;
import com.drareria.pay.listener.IZFPay;
import com.drareria.pay.listener.PayInfo;
import com.drareria.pay.listener.ZFPay;
import com.drareria.pay.utils.PayCode;

public class ZFAlipay extends ZFPay implements IZFPay {

	private PayInfo mInfo;
	private Activity mActivity; 

	public ZFAlipay(Activity activity, PayInfo info) {
		mActivity = activity;
		mInfo = info;
	}

	@Override
	public String pay() {
		try {
			sendPayBefore();
			new Thread() {
				public void run() {
					PayTask alipay = new PayTask(mActivity);
					String result = alipay.pay((String) mInfo.getInfo());
					try {
						int status = Integer.parseInt(ZFResult.result(new AlipayResult(), result));
						if (status == 9000) {
							sendPaySuccess(result);
						}else{
							// Codes missing from PayCode.ResultStatus are mapped to 99999 so the
							// lookup below still finds a message.
							if(!PayCode.ResultStatus.containsKey(status))
								status = 99999;
							sendPayError(status, PayCode.ResultStatus.get(status));
						}
					}catch (NumberFormatException e) {
						// A non-numeric status goes to sendError, not sendPayError.
						sendError(99999, PayCode.ResultStatus.get(99999));
					}
				};
			}.start();
		}catch (Exception e) {
			sendError(99999, PayCode.ResultStatus.get(99999));
		}
		// Returns before the thread finishes; the outcome arrives only through the listener.
		return null;
	}
}
