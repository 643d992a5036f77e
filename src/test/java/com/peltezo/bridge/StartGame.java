/*
 * Runs a single start of GameActivity and prints what happens instead of asserting anything. If no
 * dialog is showing, it prints that and ends. Otherwise it prints the dialog's visible texts, taps
 * the chosen button, and, after agreeing, waits for the server config and prints it.
 */
package com.peltezo.bridge;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The README's start: the stand-in server comes up, the host creates GameActivity, and the
 * player answers the privacy dialog as -Dstart.choice says (agree or refuse). Prints what the
 * screen shows and, through the Unity stand-in, what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        StandInServer.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog means the shown-privacy flag was already stored, so the game starts directly.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("Screen: the game, no dialog");
            return;
        }
        System.out.println("Screen: the privacy dialog");
        print(dialog.getWindow().getDecorView());
        // Any value other than "refuse" counts as agree, including a missing property.
        boolean agree = !"refuse".equals(System.getProperty("start.choice", "agree"));
        System.out.println("The player taps " + (agree ? "agree" : "refuse"));
        dialog.findViewById(Utils.getId(activity, agree ? "tv_agree" : "tv_disagree")).performClick();
        if (agree) {
            PreferebceManager preferences = new PreferebceManager(activity);
            // The config is fetched on another thread, so this waits until the contact tel has
            // been stored.
            TestSupport.await(() -> !preferences.getContactTel().isEmpty());
            System.out.println("Config from the server: contact tel " + preferences.getContactTel()
                    + ", privacy page " + preferences.getPrivacyUrl());
        }
    }

    private static void print(View view) {
        // The walk is depth-first in child order and prints only TextViews that are shown; hidden
        // ones and their places are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  | " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
