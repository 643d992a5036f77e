package com.elnezo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drareria.user.SigninCallback;
import com.drareria.user.User;
import com.drareria.user.UserClient;
import com.elnezo.antiaddiction.UseStatusUtil;
import com.elnezo.time.TimerReceiver;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the sign-in dialog as a player would: starts SigninActivity from the intent UserClient
 * sent, finds the dialog's pages and views by name, and waits (letting the main looper's clock
 * run, so the dialog's fades end) for the result the game gets.
 */
public class SigninDriver implements SigninCallback {

    public final Activity game;
    public ActivityController<SigninActivity> controller;
    public SigninActivity activity;

    public volatile boolean called;
    public volatile boolean isSignIn;
    public volatile User user;

    public SigninDriver() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Dialogs of earlier tests: EventBus is one per process, so they would hear this test's events. */
    private static final java.util.List<SigninActivity> OPENED = new java.util.ArrayList<>();

    /** The statics the dialog keeps between two of its runs in one process. */
    public static void resetDialogState() {
        for (SigninActivity old : OPENED) {
            EventBus.getDefault().unregister(old);
            unregister(old.getSupportFragmentManager().getFragments());
        }
        OPENED.clear();
        SigninActivity.lastTime = 0;
        MainDialogFragment.isPrivacyChecked = false;
        MainDialogFragment.sIsAuthenticationDialogShown = false;
        MainDialogFragment.sIsAntiAddictionDialogShown = false;
        MainDialogFragment.userInfo = null;
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    private static void unregister(java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            EventBus.getDefault().unregister(fragment);
            if (fragment.getHost() != null) {
                unregister(fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    @Override
    public void signInResult(boolean isSignIn, User user) {
        this.isSignIn = isSignIn;
        this.user = user;
        this.called = true;
    }

    /** Runs the game's call, then starts the SigninActivity it asked for. */
    public SigninActivity open(Runnable gameCall) {
        called = false;
        // Activities started earlier (a real-name check, a web page...) are not this one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        gameCall.run();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!SigninActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        controller = Robolectric.buildActivity(SigninActivity.class, intent).setup();
        activity = controller.get();
        OPENED.add(activity);
        idle();
        return activity;
    }

    /** On the open dialog: the password page, the agreement ticked, the name and password, sign in. */
    public void signInWithPassword(String name, String password) {
        click(frame("tv_password_title"));
        click(view("signin", "readcheck"));
        type("signin", "et_username", name);
        type("signin", "et_password", password);
        click(view("signin", "tv_signin"));
    }

    /** Waits for the game's callback, then destroys the finished activity. */
    public void awaitResult() {
        await(() -> called);
        close();
    }

    /**
     * Destroys the activity, and wakes any UserClient thread still waiting for a sign-in screen
     * (one left open by a failed test would otherwise take the next test's result).
     */
    public void close() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = null;
        // A player who may play started the play-time timer on this test's application.
        UseStatusUtil.getInstance().onDeStory();
        TimerReceiver.getInstance().unregisterReceiver(RuntimeEnvironment.getApplication());
        synchronized (UserClient.sLock) {
            UserClient.sLock.notifyAll();
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public MainDialogFragment dialog() {
        return (MainDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    public Fragment page(String tag) {
        return dialog().getChildFragmentManager().findFragmentByTag(tag);
    }

    public boolean showing(String tag) {
        Fragment page = page(tag);
        return page != null && page.isAdded() && !page.isHidden() && page.getView() != null;
    }

    /** A view of the dialog's own frame (title, tabs, progress pane). */
    public <T extends View> T frame(String id) {
        return find(dialog().getView(), id);
    }

    /** A view of one page of the dialog. */
    public <T extends View> T view(String pageTag, String id) {
        return find(page(pageTag).getView(), id);
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    public void type(String pageTag, String id, String text) {
        TextView field = view(pageTag, id);
        field.setText(text);
        idle();
    }

    public boolean progressShown() {
        return frame("fl_progress").getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String id) {
        Context context = RuntimeEnvironment.getApplication();
        T view = (T) root.findViewById(Utils.getId(context, id));
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run, its clock moving on 50 ms at a time, until the condition holds
     * (requests run on their own threads meanwhile).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
