/*
 * Hosts the sign-in and registration dialog. onCreate hands the launching extras, or a default
 * game id, to a non-cancelable MainDialogFragment, records the game id and subscribes to EventBus.
 * CloseEvent and MainDialogCloseEvent end the activity through the overridden finish. That finish
 * fades the content out for 300 ms, then really finishes and wakes a thread waiting on
 * UserClient.sLock. Permission results are forwarded to the hosted fragments.
 */
package com.elnezo.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.account.model.event.MainDialogCloseEvent;
import com.elnezo.util.Function;
import com.elnezo.util.PopHintUtil;
import com.elnezo.util.Utils;
import com.drareria.user.UserClient;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 登录，注册的显示内容
 * 
 */
public class SigninActivity extends FragmentActivity{
	private MainDialogFragment fragment;
	private boolean isBindShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("janan","oncreate");
		setContentView(Utils.getLayout(getApplicationContext(), "activity_main_landscape"));
		Intent intent = getIntent();
		fragment = new MainDialogFragment();
		bundle = intent.getExtras();
		// With no extras, a fresh bundle carrying only the default game id is used, so the
		// fragment and the preference store still get a value.
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString("gameid", "game2345");
			fragment.setArguments(bundle);
			gameID = "game2345";
        } else {
			// The fragment receives a clone, so its arguments are a separate Bundle object from
			// the one kept in the bundle field.
			fragment.setArguments((Bundle) bundle.clone());
			gameID = bundle.getString("gameid");
		}
		new PreferebceManager(this).setGameId(gameID);
		fragment.setCancelable(false);
		fragment.show(getSupportFragmentManager(), "dialog");
		// Registration comes after the dialog is shown and is undone in onDestroy; the
		// onEventMainThread handlers run only while registered.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("fuc", "signInonDestroy");
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 接收关闭窗口的事件，关闭SigninActivity
	 */
	public void onEventMainThread(CloseEvent event) {
		Log.i("janan",""+lastTime);
		// The privacy flag is cleared even for events that the debounce below then drops.
		MainDialogFragment.isPrivacyChecked = false;
        // Events are debounced on the static lastTime: a CloseEvent within 1000 ms of the last
        // handled one is dropped. Example: an event handled at t=5000, one at 5600 returns early
        // (600 < 1000), and one at 6200 is handled and sets lastTime to 6200. Being static, the
        // timestamp carries over to later instances of this activity.
        if(lastTime <=0) {
            lastTime = System.currentTimeMillis();
        }else {
            if (System.currentTimeMillis() - lastTime < 1000) {
                return;
            }
            lastTime = System.currentTimeMillis();
        }
		Log.i("janan","isLocalAccountSignin start");
		if (Account.getExistedInstance().isLocalAccountSignin(this)) {
			Log.i("janan",""+lastTime);
			PopHintUtil.get().showSeasonPop(getApplication(), new Function<Boolean, Void>() {
				@Override
				public Void apply(Boolean aBoolean) {
					Log.i("janan","showSeasonPop:"+aBoolean);
					// A season pop-up reported as not shown falls back to the general pop-up,
					// unless one was already displayed.
					if(!aBoolean && !PopHintUtil.get().isAlreadyShowPop()) {
						Log.i("janan","isAlreadyShowPop");
						PopHintUtil.get().showPop(getApplication());
					}
					return null;
				}
			});

		}
		// Reached whether or not a local account is signed in.
		finish();
	}

	static long lastTime;

	public void onEventMainThread(MainDialogCloseEvent event) {
		// While isBindShow is true, this event does not close the activity.
		if(!isBindShow)
			finish();
	}

	private void notifyCaller() {
		// Object.notify needs the caller to hold the lock's monitor, hence the synchronized block;
		// it wakes one thread waiting on UserClient.sLock.
		synchronized (UserClient.sLock) {
			try {
				UserClient.sLock.notify();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//通知给SigninActivity内部的Fragment接收权限回调
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Only BaseFragment and MainDialogFragment instances get the result; other fragments are
		// skipped.
		if(fragments!=null)
		for(Fragment fragment:fragments){
			if(fragment instanceof BaseFragment) ((BaseFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
			else if(fragment instanceof MainDialogFragment) ((MainDialogFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void finish() {
		// The real finish waits for a 300 ms fade from opaque to transparent on the content view,
		// so the activity stays alive during the fade.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				notifyCaller();
				SigninActivity.super.finish();
				// Zero transition resources suppress the default exit animation, since the fade
				// has already played.
				overridePendingTransition(0, 0);
			}
		});
		findViewById(android.R.id.content).startAnimation(anim);
	}
	
	private Bundle bundle;
	private String gameID;
	/**
	 * Posts a long Toast on the main looper with the message object as its text; obj must be a
	 * String or the cast throws.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
		}
	};
}
