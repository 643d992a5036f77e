package com.pelvivia;

import android.app.Activity;
import android.content.Context;

import com.pelvivia.log.Statistics;

import java.util.Collection;
import java.util.HashSet;

/**
 * Settings of the statistics module, made before WlbStatistic.init.
 */
public class WlbConfigure {

    private static final Collection<Class<?>> activityBlackList = new HashSet<Class<?>>();
    private static String mainChannel = "";
    /**
     * Nothing is recorded or sent until the user has granted the privacy policy.
     */
    static boolean policyGranted = false;

    /**
     * Activities whose resume and pause are not tracked as sessions; add to it.
     */
    public static Collection<Class<?>> getActivityBlackList() {
        return activityBlackList;
    }

    public static void setDebugEnable(boolean enable) {
        Statistics.setDebug(enable);
    }

    public static void setMainChannel(String channel) {
        mainChannel = channel;
    }

    /**
     * The value given to setMainChannel, reported as "mainchannel".
     */
    public static String getMainChannel() {
        return mainChannel;
    }

    /**
     * Turns statistics on or off by the user's privacy choice and records the choice as the
     * event "policy_granted" or "policy_denied". When consent comes while a tracked activity is
     * on screen, that activity's resume, missed while statistics were off, is counted now.
     */
    public static void submitPolicyGrantResult(boolean granted) {
        boolean wasGranted = policyGranted;
        policyGranted = granted;
        Statistics.setStatistics(granted);
        Activity activity = WlbStatistic.getResumedActivity();
        if (granted && !wasGranted && activity != null) {
            Statistics.onResume(activity);
        }
        Context context = WlbStatistic.context;
        if (context != null) {
            Statistics.onEvent(context, granted ? "policy_granted" : "policy_denied");
        }
    }
}
