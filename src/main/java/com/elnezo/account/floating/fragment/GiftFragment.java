/*
 * Shows the current user's gift packages in a list, lets the user claim one, and shows the claimed
 * code in a dialog where it can be copied. onCreateView binds the views and calls getGiftData.
 * That method builds a JSON body with the uid and SDK info, encodes it with DataUtils.strCode and
 * asks GiftController for the list. Each callback stores its result in giftInfos and posts to
 * handler, which creates GiftAdapter or refreshes it. A row's button acts on its item's btnStatus:
 * a claim goes through getGift, which writes the new btnStatus back and posts again. Dialogs for
 * the code, an app download prompt and phone binding are built on demand, and a CloseEvent from
 * EventBus closes the binding dialog.
 */
package com.elnezo.account.floating.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.http.GiftController;
import com.elnezo.account.floating.http.GiftInfo;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends BackHandledFragment {

	private ListView lv_gift;
	/**
	 * Backing list for GiftAdapter. A successful fetch replaces it outright, while claims change
	 * btnStatus on its items in place; the adapter reads this field on every call, so both kinds
	 * of change show after a refresh.
	 */
	private List<GiftInfo> giftInfos;
	private GiftAdapter giftAdapter;
	private Dialog giftSuccessDialog;
	private Dialog download2345dialog;
	private Dialog bindingTelDialog;
	private ImageView iv_nogift;
	private LinearLayout progressbar;
	private LinearLayout ll_no_data;
	private Button no_data_retry;
	private TextView textView;
	private PreferebceManager preferebceManager;
	private TextView tv_title;
	private View devide;

	/**
	 * Shared by every getView call and valid only for the row being bound at that moment; click
	 * listeners use the captured position, not this field.
	 */
	private ViewHolder holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Utils.getLayout(getActivity(), "fragment_floating"), container, false);
		// This registration is paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		initView(view);
		initListener();
		this.getResources().getConfiguration();
		tv_title.setVisibility(View.GONE);
		devide.setVisibility(View.GONE);
		giftInfos = new ArrayList<>();
		// A view made again, as after a back-stack pop, gets its own adapter on the new list.
		giftAdapter = null;
		// Must exist before getGiftData runs, because the request body reads the game id from it.
		preferebceManager = new PreferebceManager(getActivity());
		getGiftData();
		return view;
	}

	@Override
	protected void onViewVisible() {
		// Sends a "show" statistic each time the page becomes visible, not only the first time.
		super.onViewVisible();
		StatisticSpec.sendNewEvent(
				new StatisticEvent.Builder().setActionId("show").setPageName("personalcenter").setMaterial("giftpackage").build());
	}

	private void initListener() {

		// Retry runs the whole fetch again, which first switches back to the progress bar.
		no_data_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGiftData();
			}
		});

	}

	private void initView(View view) {
		lv_gift = (ListView) view.findViewById(Utils.getId(getActivity(), "lv_gift"));
		iv_nogift = (ImageView) view.findViewById(Utils.getId(getActivity(), "iv_nogift"));
		progressbar = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "progressbar"));
		ll_no_data = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "no_data"));
		no_data_retry = (Button) view.findViewById(Utils.getId(getActivity(), "no_data_retry"));
		tv_title = (TextView) view.findViewById(Utils.getId(getActivity(), "tv_title"));
		devide = view.findViewById(Utils.getId(getActivity(), "devide"));
	}

	private void getGiftData() {
		// Only the progress bar shows while loading. Each branch of the callback below then picks
		// exactly one state: the list, the no-gift image or the retry panel.
		showView(true, false, false);
		String dataJson = null;
		try {

			JSONObject request = new JSONObject();
			request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, getActivity()));
			Log.i("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, getActivity()));
			JSONObject body = new JSONObject();
			body.put("request", request);
			body.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(),getActivity().getApplicationContext()));
			Log.i("data", body.toString());
			// The request goes out as this encoded string, not as raw JSON. If building the body
			// throws, dataJson stays null and no request is sent.
			dataJson = DataUtils.strCode(body.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(dataJson)) {
			new GiftController().getGift(getActivity(), dataJson, new GiftController.GiftCallback() {
				@Override
				public void giftResult(boolean isOk, String Msg, List<GiftInfo> list) {
					if (isOk) {

						// A successful but empty result shows the no-gift image rather than the
						// retry panel.
						if (list != null && !list.isEmpty()) {
							giftInfos = list;
							showView(false, false, false);
							// The adapter is set up or refreshed through handler rather than here;
							// messages 0 and 1 are handled the same way.
							handler.sendEmptyMessage(0);
						} else {
							showView(false, true, false);
						}

					} else {
						showView(false, false, true);
					}

				}

				@Override
				public void refreshGiftResult(int isOk, String Msg, String data, int giftSend, int giftTotal) {
				}
			});
		}
	}

	/**
	 * Each flag drives one indicator on its own. For example, (false, true, false) shows only the
	 * no-gift image, and all false leaves only the list visible.
	 */
	private void showView(boolean isShowProgressbar, boolean isShowNoGift, boolean isShowNoData) {
		progressbar.setVisibility(isShowProgressbar ? View.VISIBLE : View.GONE);
		iv_nogift.setVisibility(isShowNoGift ? View.VISIBLE : View.GONE);
		ll_no_data.setVisibility(isShowNoData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Claims the gift at position. The callback writes btnStatus back by that same index, so
	 * position must still point to the same item in giftInfos when the reply arrives.
	 */
	private void getGift(final int position) {
		String dataJson = null;
		try {

			JSONObject request = new JSONObject();
			request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, getActivity()));
			request.put("giftId", giftInfos.get(position).giftId);
			JSONObject body = new JSONObject();
			body.put("request", request);
			body.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(),getActivity().getApplicationContext()));
			Log.i("dats", body.toString());
			dataJson = DataUtils.strCode(body.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("json", dataJson);
		if (!TextUtils.isEmpty(dataJson)) {
			new GiftController().refreshGift(getActivity(), dataJson, new GiftController.GiftCallback() {

				@Override
				public void giftResult(boolean isOk, String Msg, List<GiftInfo> list) {

				}

				@Override
				public void refreshGiftResult(int isOk, String Msg, String data, int giftSend, int giftTotal) {
					// Codes 0 and 4 both mark the item as claimed (btnStatus 4), which turns its
					// button into copy mode. Only code 0 sends the success statistic. The
					// first-success flag and the code dialog both need non-null data, which is
					// shown as the code.
					if (isOk == 0 || isOk == 4) {
						giftInfos.get(position).btnStatus = 4;
						if (data != null) {
							Log.d("EventJsonData->", "refreshGiftResult: "+isOk);
							if (isOk == 0) {

								StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
										.setActionId("success").setPageName("personalcenter").setMaterial("get")
										.build());
							}
							preferebceManager.setFirstSuccessGet(true);
							createSuccessDialog(data);
						}

					} else if (isOk == 5) {
						// Code 5 marks the item as used up (btnStatus 2), and the row listener
						// then ignores taps on it.
						StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
								.setActionId("fail").setPageName("personalcenter").setMaterial("get").build());
						giftInfos.get(position).btnStatus = 2;
						Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
					} else if (isOk == 9) {
						// Code 9 asks the user to bind a phone. btnStatus stays unchanged, so the
						// button still offers a claim afterwards.
						createBindingTelDialog();
					} else {

						Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
					}
					// Every outcome refreshes the rows, so any btnStatus change shows at once.
					handler.sendEmptyMessage(1);
				}

			});
		}
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first message after a fetch sets the adapter on lv_gift. Later messages only
			// notify it, since it reads the current giftInfos field each time.
			if (giftAdapter == null) {
				giftAdapter = new GiftAdapter();
				lv_gift.setAdapter(giftAdapter);
			} else {
				giftAdapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * Rows are addressed only by position into giftInfos. getItem and getItemId return fixed
	 * values that the rest of this code does not use.
	 */
	class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// A new row is inflated once and its holder is stored as the tag; recycled rows take
			// their holder back from that tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), Utils.getLayout(getActivity(), "item_gift"), null);
				holder = new ViewHolder();
				holder.gift_title = (TextView) convertView.findViewById(Utils.getId(getActivity(), "gift_title"));
				holder.gift_content = (TextView) convertView.findViewById(Utils.getId(getActivity(), "gift_content"));
				holder.gift_over_time = (TextView) convertView.findViewById(Utils.getId(getActivity(), "gift_over_time"));
				holder.gift_get = (TextView) convertView.findViewById(Utils.getId(getActivity(), "gift_get"));
				holder.gift_use = (TextView) convertView.findViewById(Utils.getId(getActivity(), "gift_use"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.gift_title.setText(giftInfos.get(position).name);
			holder.gift_content.setText(giftInfos.get(position).content);
			holder.gift_over_time.setText("过期时间:" + giftInfos.get(position).endDate);
			holder.gift_use.setText(giftInfos.get(position).tip);
			// btnStatus 4 means claimed (copy), 2 means none left and 1 means claimable. Only
			// these three values change the button's text, colour and background.
			if (giftInfos.get(position).btnStatus == 4) {
				holder.gift_get.setText("复制礼包码");
				holder.gift_get.setTextColor(Color.parseColor("#FD7054"));
				holder.gift_get.setBackgroundResource(
						Utils.getDrawable(getActivity(), "btn_gift_orange"));

			} else if (giftInfos.get(position).btnStatus == 2){
				holder.gift_get.setText("抢光了");
				holder.gift_get.setTextColor(Color.parseColor("#666666"));
				holder.gift_get.setBackgroundResource(
						Utils.getDrawable(getActivity(), "btn_gift_gray"));
			} else if (giftInfos.get(position).btnStatus == 1){
				holder.gift_get.setText("抢礼包");
				holder.gift_get.setTextColor(Color.parseColor("#FD7054"));
				holder.gift_get.setBackgroundResource(
						Utils.getDrawable(getActivity(), "btn_gift_orange"));
			}

			// Each bind sets a new listener that captures this row's position. This replaces the
			// listener a recycled view kept from its earlier position.
			holder.gift_get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Fast repeat taps are dropped so a claim is not sent twice.
					if (Utils.isFastDoubleClick())
						return;
					if(giftInfos.get(position).btnStatus == 2){
						return;
					}else if (giftInfos.get(position).btnStatus == 4) {
						StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
								.setActionId("click").setPageName("personalcenter").setMaterial("copy").build());
						// A claimed item with a stored code shows that code locally. Without one,
						// getGift asks again, and a reply of 0 or 4 returns the code as data.
						if (giftInfos.get(position).userGiftCode != null&&!TextUtils.isEmpty(giftInfos.get(position).userGiftCode)) {
							createSuccessDialog(giftInfos.get(position).userGiftCode);
						} else {
							getGift(position);
						}
					} else if (giftInfos.get(position).btnStatus == 1) {
						// After a first successful claim, the first claimable tap while the named
						// package is not installed shows the download prompt instead of claiming.
						// The flag set below keeps this to a single prompt, and only later taps
						// claim.
						if(preferebceManager.getFirstSuccessGet()) {
							if (!preferebceManager.getGetGiftClick() && Utils.notInstalled(getActivity(), "com.market2345")) {
								createDownLoad2345Dialog();
								preferebceManager.setGetGiftClick(true);
							} else {
								getGift(position);
							}
						}else{
							getGift(position);
						}
					}
					
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView looks them up once per inflated row.
	 */
	public static class ViewHolder {
		public TextView gift_title;
		public TextView gift_content;
		public TextView gift_over_time;
		public TextView gift_get;
		public TextView gift_use;
		public TextView gift_rest;
	}

	/**
	 * Either button closes the prompt; the download button first opens the link in a browser.
	 */
	private void createDownLoad2345Dialog() {
		download2345dialog = new Dialog(getActivity(),Utils.getStyle(getActivity(), "dialog_belongto2345"));
		View dialogView = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(), "dialog_downloading_2345"), null);
		dialogView.findViewById(Utils.getId(getActivity(), "tv_cancle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download2345dialog.dismiss();

			}
		});
		dialogView.findViewById(Utils.getId(getActivity(), "tv_downloading")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openUrlWithBrowser("https://download.vendor.example/mobile/androidmarket-assistant_sdkgift_ad.apk", getActivity());
				download2345dialog.dismiss();
			}
		});
		download2345dialog.setContentView(dialogView);
		download2345dialog.show();
	}

	/**
	 * Shows data as the code, with a copy button that puts the label's current text on the
	 * clipboard and a close button. The window is 280 by 225 dp, converted to pixels through
	 * Utils.dip2px.
	 */
	protected void createSuccessDialog(String data) {
			giftSuccessDialog = new Dialog(getActivity(), Utils.getStyle(getActivity(), "dialog_belongto2345"));
			View dialogView = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(), "dialog_get_gift_success"), null);
			final TextView textView = (TextView) dialogView.findViewById(Utils.getId(getActivity(), "gift_code"));
		textView.setText(data);
			dialogView.findViewById(Utils.getId(getActivity(), "button")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					giftSuccessDialog.dismiss();
				}
			});
		dialogView.findViewById(Utils.getId(getActivity(), "copy")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
						.setActionId("click").setPageName("personalcenter").setMaterial("copysuccess").build());
				Utils.copy(getActivity(), textView.getText());
				Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
			giftSuccessDialog.setContentView(dialogView);
			Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				giftSuccessDialog.getWindow().setLayout(Utils.dip2px(getActivity(), 280.0F), Utils.dip2px(getActivity(), 225.0F));
			} else {
				giftSuccessDialog.getWindow().setLayout(Utils.dip2px(getActivity(), 280.0F), Utils.dip2px(getActivity(), 225.0F));
			}
			giftSuccessDialog.show();

	}

	/**
	 * Kept in a field so onEventMainThread can close it. The bind button calls gotoBindPhone only
	 * when the host activity is a FloatingActivity, and closes the dialog either way.
	 */
	private void createBindingTelDialog() {
		bindingTelDialog = new Dialog(getActivity(),Utils.getStyle(getActivity(), "dialog_belongto2345"));
		View view = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(), "dialog_binding_tel"), null);
		view.findViewById(Utils.getId(getActivity(), "tv_cancle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingTelDialog.dismiss();

			}
		});
		view.findViewById(Utils.getId(getActivity(), "tv_binding")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof FloatingActivity) {
					((FloatingActivity) getActivity()).gotoBindPhone();
				}
				bindingTelDialog.dismiss();
			}
		});
		bindingTelDialog.setContentView(view);
		bindingTelDialog.show();
	}

	/**
	 * EventBus finds this handler by its name and calls it on the main thread. It closes only the
	 * binding dialog, and only while that dialog is showing.
	 */
	public void onEventMainThread(CloseEvent event) {
		if (bindingTelDialog != null && bindingTelDialog.isShowing()) {
			bindingTelDialog.dismiss();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this call, CloseEvent no longer reaches this fragment, so a binding dialog still
		// open on a destroyed view is not closed by it.
		EventBus.getDefault().unregister(this);
	}
}
