/*
 * Drives Game2345SDK.checkAuthentication and AuthenticationActivity under Robolectric against a
 * StandInServer, checking what the game is told for each real-name state of a player. setUp starts
 * the server, initialises the SDK with the application, resets the two static dialog flags and
 * registers gameCodes::add as the game callback. The AuthenticationCallBack records each result
 * string as JSON and counts dialog shows. signIn writes a server session straight into the local
 * Account, so the SDK sees a signed-in player without going through the sign-in screens. Each test
 * then checks the sequence of game codes, the result JSON, any started activity and the account
 * fields on the server.
 */
package com.elnezo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drareria.user.UserClient;
import com.elnezo.TestSupport;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AuthEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** Game2345SDK.checkAuthentication and the real-name screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    private StandInServer server;
    private Application app;
    /**
     * Both lists are filled from SDK callbacks that the tests wait for with TestSupport.await, so
     * thread-safe copy-on-write lists are used rather than plain ArrayLists.
     */
    private final List<Integer> gameCodes = new CopyOnWriteArrayList<>();
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    /**
     * The unverified test expects exactly one show once the real-name screen has been set up.
     */
    private int dialogShown;

    private final AuthenticationCallBack callBack = new AuthenticationCallBack() {
        @Override
        public void onCloseBtnClick() {
        }

        @Override
        public void onAuthentication(String result) {
            try {
                // Every result must parse as JSON. A parse failure becomes an AssertionError, so
                // the test fails instead of the result being silently dropped.
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onDialogShow() {
            dialogShown++;
        }

        @Override
        public void onDialogDismiss() {
        }
    };

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        new PreferebceManager(app).setGameId("g1");
        // These flags are static, so they are reset before each test. That way every test starts
        // with no dialog marked as shown.
        MainDialogFragment.sIsAuthenticationDialogShown = false;
        MainDialogFragment.sIsAntiAddictionDialogShown = false;
        // Every code the SDK reports to the game is appended here, in arrival order.
        Game2345SDK.registerGameCallback(gameCodes::add);
    }

    /** An account on the server, signed in on this device as a sign-in would leave it. */
    private State.Account signIn(String name) {
        // The nanoTime suffix gives each call a name not already in the server's state. The server
        // stores the password as given.
        State.Account account = server.state.addAccount(name + System.nanoTime(), "pw");
        Account local = Account.getExistedInstance();
        // The cookie is kept in the form "I=<session>;HttpOnly", with the session id issued by the
        // server's signIn. The SDK's requests with it therefore resolve to this account.
        // sessionTheServerDoesNotKnowIsARequestError later overwrites it with an unknown id.
        local.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + server.state.signIn(account) + ";HttpOnly", app);
        // The sign-in flag "1", the uid and the name complete the local record a real sign-in
        // would leave.
        local.setUserInfo(Account.INFOKEY_SIGNIN, "1", app);
        local.setUserInfo(Account.INFOKEY_USERID, account.uid, app);
        local.setUserInfo(Account.INFOKEY_USERNAME, account.name, app);
        return account;
    }

    private Intent awaitStarted() {
        // The lambda stores what it polled in a one-element array. getNextStartedActivity removes
        // the intent it returns, so the value has to be kept from the very call that saw it
        // non-null.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void signedOutPlayerIsReportedAsNotSignedIn() throws Exception {
        // With no local sign-in, code 1 and verifyStatus 1 are checked without any await, so this
        // answer must arrive before checkAuthentication returns. No activity is started.
        Game2345SDK.checkAuthentication(true, app, callBack);

        assertEquals(Arrays.asList(1), gameCodes);
        assertEquals(1, results.get(0).getInt("verifyStatus"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unverifiedPlayerVerifiesOnTheScreen() throws Exception {
        State.Account account = signIn("unverified");

        // The new server account has no real-name status set, so the SDK starts
        // AuthenticationActivity. That intent is then built into a real activity so its form can
        // be driven.
        Game2345SDK.checkAuthentication(true, app, callBack);
        Intent intent = awaitStarted();
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        assertEquals(1, dialogShown);

        EditText name = activity.findViewById(Utils.getId(activity, "et_realname"));
        EditText idNo = activity.findViewById(Utils.getId(activity, "et_identitycard"));
        TextView submit = activity.findViewById(Utils.getId(activity, "tv_submit"));
        TextView error = activity.findViewById(Utils.getId(activity, "tv_errormsg"));

        // The screen's own form check: nothing is sent.
        name.setText("张三");
        idNo.setText("ABC123");
        submit.performClick();
        assertEquals("身份证号码格式错误", error.getText().toString());
        // A format failure is caught on the screen, so submit stays enabled: no request is in
        // flight.
        assertTrue(submit.isEnabled());

        // Right form, wrong check digit: the server refuses and the screen shows why.
        idNo.setText("110101199001010016");
        submit.performClick();
        // Submit is disabled while the request is out and enabled again when the reply comes.
        // Waiting on isEnabled is therefore waiting for the server's answer.
        assertFalse(submit.isEnabled());
        TestSupport.await(submit::isEnabled);
        assertEquals("身份证号码有误，请重新输入", error.getText().toString());
        assertFalse(activity.isFinishing());
        // The server records the refused attempt on the account as status 3.
        assertEquals(3, account.realNameStatus);

        // This number differs from the refused one only in its last digit, and the server accepts
        // it. On success the activity finishes.
        idNo.setText("110101199001010015");
        submit.performClick();
        TestSupport.await(activity::isFinishing);

        // Two codes reach the game in this flow, 6 and then 2. The last result JSON carries
        // verifyStatus 2 and the submitted name.
        assertEquals(Arrays.asList(6, 2), gameCodes);
        JSONObject verified = results.get(results.size() - 1);
        assertEquals(2, verified.getInt("verifyStatus"));
        assertEquals("张三", verified.getString("name"));
        assertEquals("张三", Account.getExistedInstance().getUserInfo(Account.INFOKEY_REALNAME, app));
        assertEquals("110101199001010015", Account.getExistedInstance().getUserInfo(Account.INFOKEY_IDNO, app));
        // The stored birthday 1990-01-01 is the eight digits 19900101 inside the accepted ID
        // number.
        assertEquals("1990-01-01", Account.getExistedInstance().getUserInfo(Account.INFOKEY_BIRTHDAY, app));
        assertTrue(Account.getExistedInstance().isRealNameStatusLocal(app));
        assertEquals("张三", account.realName);
        // The server account ends in the same state that verifiedPlayerIsReportedAsAlreadyVerified
        // sets up directly: status 1 with the name.
        assertEquals(1, account.realNameStatus);
    }

    @Test
    public void verifiedPlayerIsReportedAsAlreadyVerified() throws Exception {
        State.Account account = signIn("verified");
        // Marking the server account verified, with name, ID and birthday, makes the SDK report
        // code 4 with those details and open no screen.
        account.realNameStatus = 1;
        account.realName = "李四";
        account.idNo = "11010519491231002X";
        account.birthDay = "1949-12-31";

        Game2345SDK.checkAuthentication(true, app, callBack);
        // This answer needs a server round trip, so the test waits for the first code before
        // reading the results.
        TestSupport.await(() -> !gameCodes.isEmpty());

        assertEquals(Arrays.asList(4), gameCodes);
        JSONObject result = results.get(0);
        assertEquals(4, result.getInt("verifyStatus"));
        assertEquals("李四", result.getString("name"));
        assertEquals("11010519491231002X", result.getString("idCardNum"));
        // The delta of 1 lets the reported age differ by one year from the whole years Period
        // counts from 1949-12-31 to today.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), result.getInt("age"), 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pendingPlayerIsReportedAsUnder() {
        // Server status 2 is reported to the game as code 8, and no screen opens.
        signIn("pending").realNameStatus = 2;

        Game2345SDK.checkAuthentication(true, app, callBack);
        TestSupport.await(() -> !gameCodes.isEmpty());

        assertEquals(Arrays.asList(8), gameCodes);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sessionTheServerDoesNotKnowIsARequestError() {
        signIn("expired");
        // The cookie now names a session the server never issued, so the check fails on the server
        // and the game receives code 5.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=unknown;HttpOnly", app);

        Game2345SDK.checkAuthentication(true, app, callBack);
        TestSupport.await(() -> !gameCodes.isEmpty());

        assertEquals(Arrays.asList(5), gameCodes);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void formCloseButtonSignsOutAndOpensSignIn() {
        signIn("closer");
        // The activity is built directly, without an intent from checkAuthentication; only the
        // local sign-in from signIn is in place.
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();

        // Closing the form finishes it, removes the local account and starts SigninActivity.
        activity.findViewById(Utils.getId(activity, "ib_closebutton")).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(Account.getExistedInstance().isLocalExisted(app));
        assertEquals(SigninActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
    @Test
    public void theBindingTheConfigAsksForFollowsTheRealNameForm() throws Exception {
        State.GameConfig config = new State.GameConfig();
        // A config with bindPhone 1 is registered under "bind_game". Init with that game id
        // fetches it, and the wait ends once PreferebceManager reports phone binding as forced.
        config.bindPhone = 1;
        server.state.configs.put("bind_game", config);
        Game2345SDK.setShownPrivacyPolicy(app);
        Game2345SDK.init(app, "bind_game");
        TestSupport.await(() -> new PreferebceManager(app).isForceBindPhone());
        // The server keeps the md5 of the password, the same hash the driver's password page sends
        // for "secret1".
        State.Account player = server.state.addAccount("binding" + System.nanoTime() % 100000000, SigninDriver.md5("secret1"));
        SigninDriver.resetDialogState();
        SigninDriver driver = new SigninDriver();
        // open runs the given sign-in call with the driver as its callback and keeps the resulting
        // dialog for inspection.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "bind_game"));
        driver.signInWithPassword(player.name, "secret1");

        // Not verified yet: the real-name form opens over the hidden dialog.
        Intent intent = awaitStarted();
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AuthenticationActivity> form = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup();
        ((EditText) form.get().findViewById(Utils.getId(app, "et_realname"))).setText("张三");
        ((EditText) form.get().findViewById(Utils.getId(app, "et_identitycard"))).setText("110101199001010015");
        form.get().findViewById(Utils.getId(app, "tv_submit")).performClick();
        SigninDriver.await(form.get()::isFinishing);
        // The finished form goes through pause, stop and destroy, and idle then runs queued work
        // before the dialog underneath is inspected.
        form.pause().stop().destroy();
        SigninDriver.idle();

        // The dialog stays, on the bind page, and the game waits.
        String page = "changebindphone";
        assertTrue(driver.showing(page));
        assertEquals(View.VISIBLE, driver.frame("fl_main").getVisibility());
        assertFalse(driver.activity.isFinishing());
        // called stays false until the game is told a sign-in result, so the game is still waiting
        // here.
        assertFalse(driver.called);

        // A 139 prefix plus nanoTime mod 10^8 padded to eight digits gives 11 digits. For example,
        // a remainder of 1234 gives 13900001234.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        driver.type(page, "et_bind_tel", phone);
        driver.click(driver.view(page, "tv_bind_send_code"));
        // The server keeps the bind code under "<uid>:bind". The test reads the code from there,
        // so it knows the right value to type.
        SigninDriver.await(() -> AuthEndpoints.codes.containsKey(player.uid + ":bind"));
        String sent = AuthEndpoints.codes.get(player.uid + ":bind").code;
        TextView submit = driver.view(page, "tv_bind_submit");
        // Whichever of the two six-digit strings differs from the sent code is typed, so this is a
        // wrong code whatever the server sent.
        driver.type(page, "et_bind_code", sent.equals("000000") ? "111111" : "000000");
        driver.click(submit);
        SigninDriver.await(submit::isEnabled);
        assertEquals("验证码错误或已过期", ((TextView) driver.view(page, "tv_bind_error")).getText().toString());
        // After the refused code, the server account still has an empty phone.
        assertEquals("", player.phone);
        assertFalse(driver.called);

        driver.type(page, "et_bind_code", sent);
        driver.click(submit);
        // With the right code, binding completes and the game is finally told of the sign-in. The
        // account now has the phone and is still verified.
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(phone, player.phone);
        assertEquals(1, player.realNameStatus);
    }
}
