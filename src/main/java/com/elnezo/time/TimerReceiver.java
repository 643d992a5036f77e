/*
 * Keeps one lazily created instance that owns a receiver for ACTION_TIME_TICK, which the system
 * sends at the start of each minute. When the local clock reads 21:00, it asks UseStatusUtil to
 * upload usage info, so the upload runs once per evening while registered.
 */
package com.elnezo.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elnezo.antiaddiction.UseStatusUtil;

import java.util.Calendar;

public class TimerReceiver {

    private static TimerReceiver sInstance;
    /**
     * Tracks registration because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    boolean isRegister = false;

    public static TimerReceiver getInstance() {
        if (sInstance == null) {
            synchronized (TimerReceiver.class) {
                if (sInstance == null) {
                    sInstance = new TimerReceiver();
                }
            }
        }

        return sInstance;
    }

    protected BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // 设置晚上9点
            if ((hour == 21) && (minute == 0)) {
                // 时间到，上报使用信息
                UseStatusUtil.getInstance().uploadUseInfo();
            }
        }
    };

    /**
     * Time ticks reach only receivers registered in code, so this must be called at runtime;
     * calling it again first unregisters, which avoids a double registration.
     */
    public void register(Context context) {
        if (isRegister) {
            unregisterReceiver(context);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(mTimeReceiver, intentFilter);

        isRegister = true;
    }


    public void unregisterReceiver(Context context) {
        if (!isRegister) {
            return;
        }
        context.unregisterReceiver(mTimeReceiver);
        isRegister = false;
    }
}
