/*
 * Shows the signed-in account's settings panel: username, coin balance, bound phone, real-name
 * status and support contacts. Its rows open the bind-phone, change-password, recharge,
 * customer-service and verification screens. Navigation goes through changeFragmentByTag when the
 * host is a FloatingActivity or a PersonSettingActivity; taps in any other host do nothing. Values
 * come from Account and PreferebceManager. They are refreshed in onResume and by EventBus events
 * for phone binding and charges, which are received between onActivityCreated and onDestroyView.
 */
package com.elnezo.account.floating.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnezo.account.AuthenticationActivity;
import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.person.PersonSettingActivity;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.BindPhoneSuccessEvent;
import com.elnezo.account.model.event.ChargeSuccessEvent;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.ChannelUtil;
import com.elnezo.util.Utils;
import com.drareria.user.SignoutCallback;
import com.drareria.user.UserClient;

import de.greenrobot.event.EventBus;

public class PrivateFragment extends BackHandledFragment {

	private RelativeLayout rl_phone_number;

	private RelativeLayout rl_showpassword;

	private RelativeLayout rl_real_name;

	private RelativeLayout rl_customer;

	private RelativeLayout rl_pay;

	private TextView hasPhone;

	private TextView tv_2345title;

	private TextView tvSetRealName;

	private TextView tv_switch;

	private TextView tvContactNumber, tvContactQQ;

	private TextView tvCoinCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				Utils.getLayout(getActivity(), "fragment_private"), container,
				false);

		rl_phone_number = (RelativeLayout) view.findViewById(Utils.getId(
				getActivity(), "rl_phone_number"));
		rl_showpassword = (RelativeLayout) view.findViewById(Utils.getId(
				getActivity(), "rl_showpassword"));
		rl_customer = (RelativeLayout) view.findViewById(Utils.getId(
				getActivity(), "rl_customer"));
		rl_pay = (RelativeLayout) view.findViewById(Utils.getId(getActivity(),
				"rl_pay"));
		hasPhone = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_hasPhone"));
		rl_real_name = (RelativeLayout) view.findViewById(Utils.getId(
				getActivity(), "rl_real_name"));
		tv_2345title = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_2345title"));
		tv_switch = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_switch"));
		tvCoinCount = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_zhangyubi"));
		tvSetRealName = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_set_real_name"));

		// Values are read from the existing shared Account instance, which must already be set up
		// when the view is built.
		tv_2345title.setText(Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_USERNAME, getActivity()));

		// Fills the balance once at creation, and ChargeSuccessEvent redraws it later.
		setCoinNumView();

		String thirdparty = Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_REGTYPE, getActivity());
		// Accounts whose reg type is "1" or "2" get no change-password row.
		if ("1".equals(thirdparty) || "2".equals(thirdparty)) {
			rl_showpassword.setVisibility(View.GONE);
		}

		rl_real_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click goes on only when isClick returns true. A locally verified account
				// opens the screen in show-info mode; otherwise a statistics event records the tap
				// first.
				if (!Account.getExistedInstance().isClick(getActivity())) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						AuthenticationActivity.class);
				if (Account.getExistedInstance().isRealNameStatusLocal(getActivity())) {
					intent.putExtra("key_show_authen_info", true);
				} else {
					StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
							.setPageName("set").setMaterial("verified").build());
				}
				startActivity(intent);
			}
		});

		// 如果当前渠道包是vip正式渠道包，那么去掉修改密码跟绑定手机号
		if (ChannelUtil.isVipChannel(getActivity().getApplicationContext())) {
			rl_showpassword.setVisibility(View.GONE);
			rl_phone_number.setVisibility(View.GONE);
		}

		// 点击绑定手机号
		rl_phone_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The statistics event is sent only for accounts without a bound phone, but the
				// navigation below runs either way.
				if (!Account.getExistedInstance().hasPhone(getActivity())) {
					StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
							.setPageName("set").setMaterial("associatedphone").build());
				}

				// 点击绑定手机
				if (getActivity() instanceof FloatingActivity) {
					((FloatingActivity) getActivity())
							.changeFragmentByTag(FloatingActivity.bindTelFragmentTag);
				} else if (getActivity() instanceof PersonSettingActivity) {
					((PersonSettingActivity) getActivity())
							.changeFragmentByTag(PersonSettingActivity.bindTelFragmentTag);
				}
			}

		});

		// 修改密码
		rl_showpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof FloatingActivity) {
					((FloatingActivity) getActivity())
							.changeFragmentByTag(FloatingActivity.changePasswordFragmentTag);
				} else if (getActivity() instanceof PersonSettingActivity) {
					((PersonSettingActivity) getActivity())
							.changeFragmentByTag(PersonSettingActivity.changePasswordFragmentTag);
				}
			}

		});

		// 充值中心
		rl_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
						.setPageName("set").setMaterial("Recharge").build());
				
				if (getActivity() instanceof FloatingActivity) {
					((FloatingActivity) getActivity())
							.changeFragmentByTag(FloatingActivity.payFragmentTag);
				} else if (getActivity() instanceof PersonSettingActivity) {
					((PersonSettingActivity) getActivity())
							.changeFragmentByTag(PersonSettingActivity.payFragmentTag);
				}
			}

		});

		// 客服中心
		rl_customer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof FloatingActivity) {
					((FloatingActivity) getActivity())
							.changeFragmentByTag(FloatingActivity.customerServiceFragmentTag);
				} else if (getActivity() instanceof PersonSettingActivity) {
					((PersonSettingActivity) getActivity())
							.changeFragmentByTag(PersonSettingActivity.customerServiceFragmentTag);
				}
			}

		});
		// 注销
		tv_switch.setOnClickListener(new View.OnClickListener() {

			/**
			 * 当变成注销了做一些清除操作
			 */
			@Override
			public void onClick(View v) {
				UserClient client = new UserClient();
				client.registSignoutCallbackListener(new SignoutCallback() {

					@Override
					public void signOutResult(boolean success) {
						// The host and every FloatingActivity are closed whether success is true
						// or false.
						getActivity().finish();
						// 注销后把activity整个栈关闭
						ActivityUtil.finishActivity(FloatingActivity.class);
					}
				});
				// The game id stored in preferences goes with the sign-out request.
				client.signOutAccount(getActivity(),
						new PreferebceManager(getActivity()).getGameId());
			}
		});
		tvContactNumber = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_kefu_number"));
		tvContactQQ = (TextView) view.findViewById(Utils.getId(getActivity(),
				"tv_qq_number"));
		PreferebceManager preferebceManager=new PreferebceManager(getActivity());
		String tel=preferebceManager.getTelephone();
		String qq=preferebceManager.getQQ();
		// The contact fields keep the layout's own text unless preferences hold a non-empty value.
		if(!TextUtils.isEmpty(tel)){
			tvContactNumber.setText(tel);
		}
		if(!TextUtils.isEmpty(qq)){
			tvContactQQ.setText(qq);
		}
		return view;

	}

	/**
	 * Updates only the masked number, and only when a phone is bound. refreshPhone also sets the
	 * color.
	 */
	public void onEventMainThread(BindPhoneSuccessEvent event) {
		if (Account.getExistedInstance().hasPhone(
				getActivity().getApplicationContext())) {
			hasPhone.setText(getHandledNumber(Account.getExistedInstance()
					.getUserInfo(Account.INFOKEY_PHONENUMBER, getActivity())));
		}

	}

	public void onEventMainThread(ChargeSuccessEvent event) {
		setCoinNumView();

	}

	/**
	 * A missing balance shows as 0. Values above 100000 are shown in units of ten thousand: for
	 * example 250000 gives 250000 * 1.0 / 10000 = 25.0, shown as 25.0万. 100000 itself is shown
	 * unchanged.
	 */
	private void setCoinNumView() {
		String handleZYBNum = Account.getExistedInstance().getUserInfo(
				Account.INFOKEY_COINNUM, getActivity());
		String zybNum = TextUtils.isEmpty(handleZYBNum) ? "0" : handleZYBNum;

		if (Integer.parseInt(zybNum) > 100000) {
			zybNum = Integer.parseInt(zybNum) * 1.0 / 10000 + "万";
		}

		if (null != tvCoinCount) {
			tvCoinCount.setText(zybNum);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unregistered in onDestroyView, so a view made again, as after a back-stack pop,
		// registers once more without clashing.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Masks only 11-character numbers, keeping the first three and last four, so 12345678901
	 * becomes 123****8901. Any other value, including null or empty, is returned unchanged.
	 */
	public String getHandledNumber(String mobile) {
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			return mobile.substring(0, 3) + "****"
					+ mobile.substring(mobile.length() - 4);
		}
		return mobile;
	}

	/**
	 * Reads the phone and verification status again on every resume, so changes made in the
	 * screens opened from this panel show on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshPhone();
		updateAuthStatus();
	}

	private void updateAuthStatus() {
		if (tvSetRealName != null) {
			String realNameStatusLocalStr = Account.getExistedInstance()
					.getRealNameStatusLocalStr(getActivity());
			tvSetRealName.setText(realNameStatusLocalStr);
			// Any status text other than the verified label is drawn in orange, and the verified
			// label in grey.
			if (!"已认证".equals(realNameStatusLocalStr)) {
				tvSetRealName.setTextColor(Color.parseColor("#FF792B"));
			} else {
				tvSetRealName.setTextColor(Color.parseColor("#666666"));
			}
		}
	}

	private void refreshPhone() {
		// A bound phone shows masked in grey; otherwise the not-bound label shows in orange.
		if (Account.getExistedInstance().hasPhone(getActivity())) {
			Log.i("hasphone",
					Account.getExistedInstance().getUserInfo(Account.INFOKEY_HASPHONE,
							getActivity()));
			Log.i("hasphone",
					Account.getExistedInstance().getUserInfo(Account.INFOKEY_PHONENUMBER,
							getActivity()));
			hasPhone.setText(getHandledNumber(Account.getExistedInstance()
					.getUserInfo(Account.INFOKEY_PHONENUMBER, getActivity())));
			hasPhone.setTextColor(Color.parseColor("#666666"));
		} else {
			hasPhone.setText("未绑定");
			hasPhone.setTextColor(Color.parseColor("#FF792B"));

		}
	}

}
