/*
 * Loads a list of events for the current user and shows them in a ListView. getNativeEventData
 * builds a JSON body holding the user id and SDK info, encodes it with DataUtils.strCode and
 * passes it to NativeEventController. The callback picks one of three states: the list, an
 * empty-list text, or an error panel with retry. A non-empty result replaces
 * nativeEventInfoDetails and sends a message to handler, which creates the adapter on first use
 * and otherwise refreshes it. Each row's detail button opens PersonEventDetailActivity with that
 * row's event.
 */
package com.elnezo.account.floating.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnezo.account.floating.http.event.NativeEventController;
import com.elnezo.account.floating.http.event.NativeEventInfoDetail;
import com.elnezo.account.floating.person.PersonEventDetailActivity;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends BackHandledFragment {

	private TextView tvNodata;
	private ListView lv_gift;
	private LinearLayout progressbar;
	private LinearLayout ll_no_data;
	private Button no_data_retry;
	private EventAdapter eventAdapter;
	private TextView tv_title;
	private View devide;
	private PreferebceManager preferebceManager;
	/**
	 * Starts as an empty list in onCreateView and is then replaced by the controller's list. The
	 * adapter reads it directly for both count and rows.
	 */
	private List<NativeEventInfoDetail> nativeEventInfoDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Utils.getLayout(getActivity(), "fragment_event"), container, false);
		initView(view);
		initListener();

		getResources().getConfiguration();

		// The title and divider from the layout are hidden on this screen.
		tv_title.setVisibility(View.GONE);
		devide.setVisibility(View.GONE);
		nativeEventInfoDetails=new ArrayList<>();
		// Must be created before getNativeEventData, which reads the game id from it.
		preferebceManager=new PreferebceManager(getActivity());
		getNativeEventData();
		return view;
	}

	@Override
	protected void onViewVisible() {
		super.onViewVisible();
		StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
				.setActionId("show").setPageName("personalcenter").setMaterial("activity").build());
	}

	private void initListener() {
		no_data_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNativeEventData();
			}
		});
	}



	private void initView(View view) {
		lv_gift = (ListView) view.findViewById(Utils.getId(getActivity(), "lv_gift"));
		tvNodata = (TextView) view.findViewById(Utils.getId(getActivity(), "tv_nodata"));
		progressbar = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "progressbar"));
		ll_no_data = (LinearLayout) view.findViewById(Utils.getId(getActivity(), "no_data"));
		no_data_retry = (Button) view.findViewById(Utils.getId(getActivity(), "no_data_retry"));
		tv_title = (TextView) view.findViewById(Utils.getId(getActivity(), "tv_title"));
		devide = view.findViewById(Utils.getId(getActivity(), "devide"));
	}


	private void getNativeEventData() {
		showView(true, false, false);
		// Stays null if building the JSON fails, and in that case no request is sent.
		String data=null;
		try {
			JSONObject request=new JSONObject();
			request.put("uid",Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID,getActivity()));
			Log.i("uid",Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID,getActivity()));
			JSONObject body=new JSONObject();
			body.put("request",request);
			body.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(),getActivity().getApplicationContext()));
			Log.i("data",body.toString());
			data= DataUtils.strCode(body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(data)){
			NativeEventController controller=new NativeEventController();
			controller.getNativeEventData(getActivity(), data,new NativeEventController.NativeEventCallback() {
				@Override
				public void eventResult(boolean ret, String msg, List<NativeEventInfoDetail> nativeEventInfoDetails) {
					if (ret) {
						// A successful call with null or no events shows the empty text instead of
						// the list.
						if (nativeEventInfoDetails==null||nativeEventInfoDetails.isEmpty()) {
							showView(false, true, false);
						}else {
							EventFragment.this.nativeEventInfoDetails = nativeEventInfoDetails;
							showView(false, false, false);
							// The adapter is set or refreshed through handler rather than directly
							// inside the callback.
							handler.sendEmptyMessage(0);
						}
					} else {
						// 加载错误
						showView(false, false, true);
					}
				}
			});
		}

	}

	/**
	 * Toggles the loading spinner, the empty-list text and the error panel. The list itself is not
	 * hidden here.
	 */
	private void showView(boolean isShowLoading, boolean isShowTvNogift, boolean isShowLLnodata) {
		progressbar.setVisibility(isShowLoading ? View.VISIBLE : View.GONE);
		tvNodata.setVisibility(isShowTvNogift ? View.VISIBLE : View.GONE);
		ll_no_data.setVisibility(isShowLLnodata ? View.VISIBLE : View.GONE);
	}

	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The size comes straight from the fragment's list, so a refresh after the list is
			// replaced picks up the new count.
			return nativeEventInfoDetails.size();
		}



		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {

			// Rows are inflated once and then reused, and the ViewHolder stored as the tag avoids
			// repeated id lookups.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), Utils.getLayout(getActivity(), "item_event"), null);
				holder = new ViewHolder();
				holder.event_title = (TextView) convertView.findViewById(Utils.getId(getActivity(), "event_title"));
				holder.event_time = (TextView) convertView.findViewById(Utils.getId(getActivity(), "event_time"));
				holder.event_keyworld = (TextView) convertView.findViewById(Utils.getId(getActivity(), "event_keyworld"));
				holder.ll_keyworld = (LinearLayout) convertView.findViewById(Utils.getId(getActivity(), "ll_keyworld"));
				holder.btn_detail = (Button) convertView.findViewById(Utils.getId(getActivity(), "btn_detail"));
				holder.tv_html = (WebView) convertView.findViewById(Utils.getId(getActivity(), "tv_html"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.event_title.setText(nativeEventInfoDetails.get(position).getTitle());
			holder.event_time.setText("时间:"+nativeEventInfoDetails.get(position).getActiveTime());
			// The time and keyword rows are hidden when their value is empty, although the time
			// text is still set with its prefix just before.
			holder.event_time.setVisibility(TextUtils.isEmpty(nativeEventInfoDetails.get(position).getActiveTime())?View.GONE:View.VISIBLE);
			holder.ll_keyworld.setVisibility(TextUtils.isEmpty(nativeEventInfoDetails.get(position).getKeyword())?View.GONE:View.VISIBLE);
			holder.event_keyworld.setText(nativeEventInfoDetails.get(position).getKeyword());
			// A new listener is set on each bind, so a recycled row opens the event at its current
			// position.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PersonEventDetailActivity.actionStart(getActivity(),nativeEventInfoDetails.get(position));
				}
			});

			return convertView;
		}
	}

	private ViewHolder holder;
	public static class ViewHolder {
		public TextView event_title;
		public TextView event_time;
		public Button btn_detail;
		public WebView tv_html;
		public TextView event_keyworld;
		public LinearLayout ll_keyworld;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first result creates and attaches the adapter. Later results only notify it,
			// since the adapter reads the updated list field.
			if (eventAdapter == null) {
				eventAdapter = new EventAdapter();
				lv_gift.setAdapter(eventAdapter);
			} else {
				eventAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
