/*
 * Checks the anti-addiction flow against a server started in setUp. It covers play-time reports
 * that push a minor past the daily limit, the tip dialog that follows, and the check that runs
 * after real-name details are submitted. setUp turns anti-addiction on for game g1, clears the
 * static dialog flags and UseStatusUtil, and collects the codes sent to the game callback.
 * tearDown clears UseStatusUtil again and unregisters the time receiver. signIn stores a server
 * session in the Account store, played seeds the server's play-time record, and awaitStarted waits
 * for the next activity the SDK starts.
 */
package com.elnezo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnezo.R;
import com.elnezo.TestSupport;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.antiaddiction.AntiAddictionTipDialog;
import com.elnezo.antiaddiction.UseStatusUtil;
import com.elnezo.time.TimerReceiver;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AuthEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** Anti-addiction: the play-time report, the tip dialog, and the check after verifying. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    private StandInServer server;
    private Application app;
    /**
     * Thread-safe list holding every code the game callback receives; tests compare it whole, so a
     * single expected code means exactly one call.
     */
    private final List<Integer> gameCodes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        PreferebceManager preferences = new PreferebceManager(app);
        preferences.setGameId("g1");
        // Value 1 turns the checks on; the static flags and the UseStatusUtil singleton are reset
        // because statics keep their values between tests in one JVM.
        preferences.setAntiAddiction(1);
        MainDialogFragment.sIsAuthenticationDialogShown = false;
        MainDialogFragment.sIsAntiAddictionDialogShown = false;
        UseStatusUtil.getInstance().onDeStory();
        Game2345SDK.registerGameCallback(gameCodes::add);
    }

    @After
    public void tearDown() {
        UseStatusUtil.getInstance().onDeStory();
        // Unregistering the TimerReceiver removes the tick registration the adult test checks for.
        TimerReceiver.getInstance().unregisterReceiver(app);
    }

    private State.Account signIn(String name) {
        // The account starts without real-name details; tests set them on the server record or
        // submit them as needed.
        State.Account account = server.state.addAccount(name + System.nanoTime(), "pw");
        Account local = Account.getExistedInstance();
        local.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + server.state.signIn(account) + ";HttpOnly", app);
        local.setUserInfo(Account.INFOKEY_SIGNIN, "1", app);
        local.setUserInfo(Account.INFOKEY_USERID, account.uid, app);
        local.setUserInfo(Account.INFOKEY_USERNAME, account.name, app);
        return account;
    }

    /** Today's play time on the server, as if reports had come until five minutes ago. */
    private static void played(State.Account account, int minutes) {
        AuthEndpoints.PlayTime time = new AuthEndpoints.PlayTime();
        // Day is taken in Asia/Shanghai time; seconds is minutes times 60 (58 gives 3480);
        // lastReport is 300 seconds before now, in epoch seconds.
        time.day = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        time.seconds = minutes * 60L;
        time.lastReport = System.currentTimeMillis() / 1000 - 300;
        AuthEndpoints.playTime.put(account.uid, time);
    }

    private Intent awaitStarted() {
        // One-slot array lets the lambda keep the intent it polled; each getNextStartedActivity
        // call consumes one started intent.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private AuthenticationActivity submit(String name, String idNo) {
        // Fills in name and ID number, taps submit, then waits until the activity is finishing,
        // which marks the check as done.
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) activity.findViewById(Utils.getId(activity, "et_realname"))).setText(name);
        ((EditText) activity.findViewById(Utils.getId(activity, "et_identitycard"))).setText(idNo);
        activity.findViewById(Utils.getId(activity, "tv_submit")).performClick();
        TestSupport.await(activity::isFinishing);
        return activity;
    }

    @Test
    public void minorOverTheDailyLimitGetsTheTipAndCanSwitchAccount() {
        // A verified minor at 58 minutes is still under the 60 the tip names; the test expects one
        // uploadUseInfo to push it over, after which the server sets userCanPlay to 0.
        State.Account account = signIn("minor");
        account.realNameStatus = 1;
        account.realName = "王小明";
        account.idNo = "110101201506010029";
        account.birthDay = "2015-06-01";
        played(account, 58);

        UseStatusUtil.getInstance().uploadUseInfo();
        Intent intent = awaitStarted();

        // The started activity must be the tip dialog, and the SDK must have set its shown flag.
        assertEquals(AntiAddictionTipDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, account.userCanPlay);
        assertTrue(MainDialogFragment.sIsAntiAddictionDialogShown);
        String tip = intent.getStringExtra(AntiAddictionTipDialog.EXTRA_TIP);
        assertTrue(tip, tip.contains("60分钟"));

        // The dialog shows the tip passed in the intent; switching account finishes it, removes
        // the local account and starts SigninActivity.
        AntiAddictionTipDialog dialog = Robolectric.buildActivity(AntiAddictionTipDialog.class, intent).setup().get();
        assertEquals(tip, ((TextView) dialog.findViewById(R.id.tv_anti_addiction_tip)).getText().toString());
        dialog.findViewById(R.id.tv_switch_account_belongto2345).performClick();

        assertTrue(dialog.isFinishing());
        assertFalse(Account.getExistedInstance().isLocalExisted(app));
        assertEquals(SigninActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void minorOverTheDailyLimitGetsTheTipRightAfterVerifying() {
        State.Account account = signIn("minor");
        // No real-name details yet and 60 minutes already played; submitting the same ID number as
        // the first test must bring up the tip for minors, and the game gets exactly one code, 2.
        played(account, 60);

        submit("王小明", "110101201506010029");

        Intent intent = awaitStarted();
        assertEquals(AntiAddictionTipDialog.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(AntiAddictionTipDialog.EXTRA_TIP).contains("未成年"));
        assertEquals(Arrays.asList(2), gameCodes);
    }

    @Test
    public void adultVerifyingPlaysOnAndPlayTimeReportsStart() {
        State.Account account = signIn("adult");
        // With 600 minutes played, submitting adult details must keep userCanPlay at 1. The game
        // gets code 2, a TIME_TICK receiver is registered, and no activity is started.
        played(account, 600);

        submit("张三", "110101199001010015");

        assertEquals(Arrays.asList(2), gameCodes);
        assertEquals(1, account.userCanPlay);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
