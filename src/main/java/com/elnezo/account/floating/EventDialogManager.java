/*
 * Shows a floating banner at the top of the app window with the static eventContent text, at most
 * three times per calendar day, keeping the date and count through PreferebceManager. Each
 * getInstance call builds a new manager for the given activity. If that activity is finishing or
 * destroyed, the fields stay null and showEventTip does nothing. The banner is removed by its
 * close icon, by tapping the notice button (which also opens FloatingActivity), or after five
 * seconds. Removal happens only while the activity is still alive.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.DateUtil;
import com.elnezo.util.Utils;

import java.lang.ref.WeakReference;

public class EventDialogManager {

	/**
	 * Daily cap on banner displays.
	 */
	private static final int TOAST_TIMES = 3;
	private WeakReference<Activity> mWeakReference;
	private WindowManager mWdm;
	private PreferebceManager preferebceManager;
	private View eventView;
	private Context mContext;
	/**
	 * Static and shared by every instance. It is cleared after a display is attempted, so the same
	 * text is not shown again until it is set anew.
	 */
	public static String eventContent;

	private EventDialogManager(Activity context) {
		if (context != null && !context.isFinishing() && context.getFragmentManager() != null
				&& !context.getFragmentManager().isDestroyed()) {
			// The application context serves inflation, resources and startActivity. The activity
			// is held only weakly, so a pending timer does not keep it alive.
			mContext = context.getApplicationContext();
			mWeakReference = new WeakReference<>(context);
			preferebceManager = new PreferebceManager(mContext);
			mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	/**
	 * Not a singleton: every call returns a fresh, independent manager.
	 */
	public static EventDialogManager getInstance(Activity context) {
		return new EventDialogManager(context);
	}


	public void showEventTip() {
		if (mContext == null || TextUtils.isEmpty(eventContent)) {
			return;
		}
		//首先判断保存的上次提示日期
		if (!DateUtil.isToday(preferebceManager.getEventToastDate())) {
			//如果不是今天，则清空当日已提示次数
			preferebceManager.setEventToastTimes(0);
			//设置今天为提示日期
			preferebceManager.setEventToastDate();
		}
		// Example: if the stored date is today and the count is 2, the banner is shown and the
		// count becomes 3, and later calls that day are skipped. On a new day the count resets to
		// 0.
		int toastTimes = preferebceManager.getEventToastTimes();
		if (DateUtil.isToday(preferebceManager.getEventToastDate())
				&& toastTimes < TOAST_TIMES) {
			Configuration configuration = mContext.getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				eventView = LayoutInflater.from(mContext).inflate(Utils.getLayout(mContext, "layout_event_landscape"), null);
			} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				eventView = LayoutInflater.from(mContext).inflate(Utils.getLayout(mContext, "layout_event_portrait"), null);
			}

			//粘附提示框，显示5秒或者点击消失，并且增加当日提示次数
			TextView noticeBtn = (TextView) eventView.findViewById(Utils.getId(mContext, "btn_notice"));
			ImageView noticeClose = (ImageView) eventView.findViewById(Utils.getId(mContext, "btn_notice_close"));
			TextView noticeTitle = (TextView) eventView.findViewById(Utils.getId(mContext, "tv_notice_title"));
			noticeTitle.setText(eventContent);

			noticeClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFloatView();
				}
			});


			noticeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent noticeIntent = new Intent(mContext, FloatingActivity.class);
					noticeIntent.putExtra("type", "活动");
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(noticeIntent);
					removeFloatView();
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
			params.format = PixelFormat.RGBA_8888;//支持透明
			// Not focusable and not touch-modal, so key input stays with the app and touches
			// outside the banner reach the window beneath.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			// Offsets the banner 40dp below the top edge.
			params.y = Utils.dip2px(mContext,40);
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;

			if (mWdm != null) {
				mWdm.addView(eventView, params);
				// The count rises only when the view was actually added.
				preferebceManager.setEventToastTimes(toastTimes + 1);
				//5秒后自动关闭提示框
				eventView.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeFloatView();
					}
				}, 5000);
			}
			// Cleared whenever the daily limit allowed a display, even if no window manager was
			// available.
			eventContent = "";
		}
	}

	private void removeFloatView() {
		// Null when the constructor's activity check failed.
		if (mWeakReference == null) {
			return;
		}
		Activity activity = mWeakReference.get();
		if (activity != null && !activity.isFinishing()
				&& activity.getFragmentManager() != null && !activity.getFragmentManager().isDestroyed()) {
			// Setting eventView to null makes later calls, such as the five-second timer after a
			// tap, do nothing instead of removing a view that is no longer attached.
			if (mWdm != null && eventView != null) {
				mWdm.removeViewImmediate(eventView);
				eventView = null;
			}
		}
	}

}
