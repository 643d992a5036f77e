/*
 * Starts a Shengpay payment and reports the outcome through the inherited ZFPay send methods. In
 * the PROD stage, pay first checks the APK certificate and reports 70000 on failure. It reports
 * 4001 for null payment info, and otherwise hands the JSONObject info to SMCPaymentClient together
 * with the shared callback. The callback reports success with the raw JSON, or a pay error built
 * from the code and msg fields.
 */
package com.drareria.pay.shengpay;

import android.app.Activity;

import com.drareria.pay.listener.IZFPay;
import com.drareria.pay.listener.ZFPay;
import com.drareria.pay.utils.PayCode;
import com.shengpay.smc.sdk.SMCHelper;
import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ZFShengpay extends ZFPay implements IZFPay {

	private ShengpayInfoIface mInfo;
	private Activity mActivity;
	/**
	 * Maps unparsable JSON to 6001. Any other failure, such as a missing field or a non-numeric
	 * code, maps to 4000. isSuccess is inherited from AbstractPaymentCallback.
	 */
	private IDispatcherCallback callback = new AbstractPaymentCallback() {
		
		@Override
		protected void onPaymentFinished(String resultJson) {
			try {
				JSONObject object = new JSONObject(resultJson);
				if(isSuccess()){
					sendPaySuccess(resultJson);
				}else{
					sendPayError(Integer.parseInt(object.get("code").toString()), object.get("msg").toString());
				}
			}catch (JSONException e) {
				e.printStackTrace();
				sendPayError(6001, PayCode.ResultStatus.get(6001));
			}catch (Exception e) {
				e.printStackTrace();
				sendPayError(4000, PayCode.ResultStatus.get(4000));
			}
		}
	};

	public ZFShengpay(Activity activity, ShengpayInfoIface info) {
		mActivity = activity;
		mInfo = info;
	}

	@Override
	public String pay() {
		try {
			sendPayBefore();
			if (ConfigUtil.getInstance(mActivity).getTargetStage() == Stage.PROD) {
				if (!SMCHelper.getInstance(mActivity).verifyAPKCert()) {
					//检查支付包的合法性
					sendError(70000, PayCode.ResultStatus.get(70000));
					return null;
				}
			}
			if (mInfo.getInfo() == null) {
				sendError(4001, PayCode.ResultStatus.get(4001));
				return null;
			}
			// getInfo must return a JSONObject here; anything else throws ClassCastException,
			// which is caught and reported as 99999.
			SMCPaymentClient.performPay(mActivity, callback, (JSONObject) mInfo.getInfo(), ConfigUtil.getInstance(mActivity).getTargetStage());
		} catch (Exception e) {
			e.printStackTrace();
			sendError(99999, PayCode.ResultStatus.get(99999));
		}
		// Returns null on every path; results arrive only through the listener.
		return null;
	}
}
