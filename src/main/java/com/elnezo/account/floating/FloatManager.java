package com.elnezo.account.floating;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.elnezo.account.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the float ball over an activity's window and takes it off again: one ball per activity
 * window, its tap opening the personal centre.
 */
public class FloatManager {

    /** The ball shown over each activity's window, until removeView or destroyFloat. */
    private static final Map<Activity, FloatView> sBalls = new HashMap<>();

    private final Activity mActivity;

    private FloatManager(Activity activity) {
        mActivity = activity;
    }

    public static FloatManager getFloatManager(Activity activity) {
        return new FloatManager(activity);
    }

    public void createView() {
        if (sBalls.containsKey(mActivity)) {
            return;
        }
        // FloatView fills in the params; a LAST_APPLICATION_WINDOW needs the activity's token, so
        // it goes through the activity's own window manager.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        FloatView ball = new FloatView(mActivity, params);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu shows what the red ball told of.
                Account.getExistedInstance().setUserInfo(Account.INFOKEY_USERREDPOINT, "0", mActivity);
                FloatingActivity.actionStart(mActivity, "个人中心");
            }
        });
        mActivity.getWindowManager().addView(ball, params);
        sBalls.put(mActivity, ball);
        EventDialogManager.getInstance(mActivity).showEventTip();
    }

    public void removeView() {
        FloatView ball = sBalls.remove(mActivity);
        if (ball != null) {
            mActivity.getWindowManager().removeViewImmediate(ball);
        }
    }

    /** Takes the ball off and stops its hide timer. */
    public void destroyFloat() {
        FloatView ball = sBalls.get(mActivity);
        if (ball != null) {
            ball.cancelTimerCount();
        }
        removeView();
    }
}
