/*
 * Keeps a process-wide, synchronized list of activities that is used as a stack. Callers push an
 * activity when it starts and pop it when it ends, and the last element counts as the top. Lookup
 * methods read the list, and the finish methods remove entries and then call finish on them. The
 * synchronized wrapper guards single calls, while getTopActivity and getTopActivityName also hold
 * the list's own lock so the size check and the get happen together.
 */
package com.elnezo.util;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityUtil {
    private static final String TAG = "ActivityUtils";

    /**
     * The list keeps insertion order, so index size-1 is the latest push. The same activity can be
     * added twice, and remove drops only its first occurrence.
     */
    private static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    /**
     * 检查页面是否被销毁
     */
    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers handle a missing activity the same way
        // as one that is closing.
        if(activity == null || activity.isDestroyed() || activity.isFinishing()){
            return true;
        }else {
            return false;
        }
    }

    public static List<Activity> getmActivitys() {
        // Returns the live list itself, not a copy, so anything the caller changes alters the
        // stack.
        return mActivitys;
    }

    //将当前Activity推入栈中
    public static void pushActivity(Activity act) {
        mActivitys.add(act);
    }

    //将当前Activity推出栈
    public static void popActivity(Activity act) {
        mActivitys.remove(act);
    }

    //获取栈中最顶层的Activity
    public static Activity currentActivity() {
        if (mActivitys == null|| mActivitys.isEmpty()) {
            return null;
        }
        // Example: after pushing A and then B, size is 2 and index 1 returns B.
        return mActivitys.get(mActivitys.size()-1);
    }

    public static void finishCurrentActivity() {
        if (mActivitys == null|| mActivitys.isEmpty()) {
            return;
        }
        Activity activity = mActivitys.get(mActivitys.size()-1);
        finishActivity(activity);
    }

    //finish指定的Activity
    public static void finishActivity(Activity activity) {
        if (mActivitys == null|| mActivitys.isEmpty()) {
            return;
        }
        if (activity != null) {
            // The entry is removed before finish, so a later popActivity from that activity finds
            // nothing to remove and the stack stays consistent.
            mActivitys.remove(activity);
            activity.finish();
        }
    }

    //finish指定类的所有Activity
    public static void finishActivity(Class<?> cls) {
        if (mActivitys == null|| mActivitys.isEmpty()) {
            return;
        }
        // The iterator's own remove is used so entries can be dropped during iteration. The match
        // is by exact class, so subclasses of cls are not finished.
        for (Iterator<Activity> it = mActivitys.iterator();it.hasNext();) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    //找到对应Activity
    public static Activity findActivity(Class<?> cls) {
        if (mActivitys == null) {
            return null;
        }

        for (Iterator<Activity> it = mActivitys.iterator();it.hasNext();) {
            Activity activity = it.next();
            // Scanning starts at the bottom of the stack, so the oldest pushed instance of that
            // class is returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }

        return null;
    }

    public static Activity getTopActivity() {

        synchronized (mActivitys) {
            // Holding the lock stops another thread from removing the last entry between the size
            // check and the get. Here size is the top index, and it is -1 when the list is empty.
            final int size = mActivitys.size() - 1;

            if (size < 0) {
                return null;
            }

            return mActivitys.get(size);
        }
    }

    public static String getTopActivityName() {

        Activity activity = null;

        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }

            activity = mActivitys.get(size);
        }

        // Only the reference is needed once the lock is released. Returns the fully qualified
        // class name.
        return activity.getClass().getName();
    }

    public static void finishAllActivity() {
        if (mActivitys == null) {
            return;
        }
        // Every activity is finished first, and then the list is cleared in one step.
        for (Activity activity : mActivitys) {
            activity.finish();
        }
        mActivitys.clear();
    }
    //退出应用
    public static void appExit() {
        try {
            // Any exception thrown while finishing is logged at info level and swallowed, so
            // appExit never throws.
            finishAllActivity();
        } catch (Exception e) {
            Log.i(TAG,"appExit: "+e.getMessage());
        }
    }
}
