/*
 * Hooks the statistics module into the app. init keeps the Application as the shared context,
 * starts Statistics with the current consent and registers lifecycle callbacks. Resume and pause
 * of non-blacklisted activities are forwarded and also track which one is in front, which
 * WlbConfigure.submitPolicyGrantResult reads to count a resume missed before consent.
 */
package com.pelvivia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pelvivia.log.Statistics;

import java.lang.ref.WeakReference;

/**
 * Starts the statistics module: every activity that is not in WlbConfigure.getActivityBlackList
 * drives Statistics.onResume/onPause, which keep the sessions and report app starts.
 */
public class WlbStatistic {

    /**
     * Set by init; WlbConfigure skips its policy event while this is still null.
     */
    static Context context;
    /**
     * Weak, so a tracked activity is not held after it is gone; empty at start, so
     * getResumedActivity gives null before any resume.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);

    public static void init(Application application) {
        context = application;
        Statistics.init(application);
        // Applies a consent given before init, since policyGranted may already be true.
        Statistics.setStatistics(WlbConfigure.policyGranted);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Matches the exact class only, so a subclass of a blacklisted activity is still
                // tracked.
                if (!WlbConfigure.getActivityBlackList().contains(activity.getClass())) {
                    resumedActivity = new WeakReference<Activity>(activity);
                    Statistics.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!WlbConfigure.getActivityBlackList().contains(activity.getClass())) {
                    // Cleared on pause so that a later consent does not count a resume for an
                    // activity no longer in front.
                    resumedActivity = new WeakReference<Activity>(null);
                    Statistics.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The tracked activity now resumed, or null.
     */
    static Activity getResumedActivity() {
        return resumedActivity.get();
    }
}
