/*
 * Exercises the password page of the SDK's sign-in dialog through SigninDriver, against a
 * StandInServer account stored with the md5 of "secret1" and already verified. Each test opens the
 * dialog by calling UserClient.signIn with the driver as callback, then moves between pages by
 * their tag names. It checks toasts, the driver's recorded result, the local Account and the
 * server's session map. setUp resets the driver's shared dialog state and tearDown closes the
 * driver, so every test starts from a fresh dialog. cookieValue reads the session id back out of
 * the stored cookie so it can be matched against server.state.sessions.
 */
package com.elnezo.account;

import static com.elnezo.account.SigninDriver.await;
import static com.elnezo.account.SigninDriver.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareria.user.UserClient;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.ToForgetPasswordEvent;
import com.elnezo.account.model.event.ToShowAutoLoginEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {

    private StandInServer server;
    private Context context;
    private SigninDriver driver;
    private State.Account player;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        player = server.state.addAccount("player" + System.nanoTime() % 100000000, md5("secret1"));
        // A verified account lets a successful sign-in end with the game being called, instead of
        // the real-name form opening.
        player.realNameStatus = 1;
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private void openPasswordPage() {
        // The dialog opens on the phone page, and the password title switches to the password
        // page. Ticking readcheck accepts the agreement up front; without it, the warning dialog
        // from theAgreementIsAskedForFirst appears.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        assertTrue(driver.showing("signInByPhone"));
        driver.click(driver.frame("tv_password_title"));
        assertTrue(driver.showing("signin"));
        driver.click(driver.view("signin", "readcheck"));
    }

    private void signIn(String name, String password) {
        driver.type("signin", "et_username", name);
        driver.type("signin", "et_password", password);
        driver.click(driver.view("signin", "tv_signin"));
    }

    @Test
    public void rightAndWrongPassword() {
        openPasswordPage();

        signIn(player.name, "wrong-password");
        // The refusal arrives asynchronously as a toast. After it, the game has not been called,
        // no progress is showing and no local account exists.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(driver.called);
        assertFalse(driver.progressShown());
        assertFalse(Account.getExistedInstance().isLocalExisted(context));

        signIn(player.name, "secret1");
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(player.uid, driver.user.uId);
        assertEquals(player.name, driver.user.uName);
        // A success stores the sign-in flag "1", and the session id in the new cookie maps to the
        // player's uid on the server.
        assertEquals("1", Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNIN, context));
        assertEquals(player.uid, server.state.sessions.get(cookieValue()));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        openPasswordPage();
        // The session count is taken before and compared after, to show that no sign-in request
        // reached the server for either empty field.
        int sessions = server.state.sessions.size();

        signIn("", "secret1");
        // Each empty field gets its own toast. These are read without await because the check
        // happens on the page with no request.
        assertEquals("请输入Example账号或手机号", ShadowToast.getTextOfLatestToast());
        signIn(player.name, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        assertFalse(driver.progressShown());
        assertEquals(sessions, server.state.sessions.size());
        assertFalse(driver.called);
    }

    @Test
    public void theAgreementIsAskedForFirst() {
        // Same steps as openPasswordPage, except that readcheck is never ticked.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        driver.click(driver.frame("tv_password_title"));
        driver.type("signin", "et_username", player.name);
        driver.type("signin", "et_password", "secret1");
        driver.click(driver.view("signin", "tv_signin"));

        // Not yet agreed: the warning dialog asks, and agreeing signs in.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // find searches the warning dialog's content view for the agree button. Agreeing carries
        // on with the sign-in that was already entered.
        driver.click(SigninDriver.find(warning.findViewById(android.R.id.content), "tv_agree"));
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(player.uid, driver.user.uId);
    }

    @Test
    public void savedUsersFillTheDropDownAfterASignIn() {
        openPasswordPage();
        signIn(player.name, "secret1");
        driver.awaitResult();

        // The saved user list survives sign-out. After a fresh dialog opens, that list is why
        // ib_down is visible.
        new UserClient().signOut(context, null);
        SigninDriver.resetDialogState();
        openPasswordPage();
        View down = driver.view("signin", "ib_down");
        assertEquals(View.VISIBLE, down.getVisibility());
        driver.click(down);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout rows = (LinearLayout) popup.getContentView();
        // There is one row for the one user signed in so far, and picking it also fills the saved
        // password.
        assertEquals(1, rows.getChildCount());
        TextView row = SigninDriver.find(rows.getChildAt(0), "tv_user");
        assertEquals(player.name, row.getText().toString());

        // Choosing the saved user fills in the name and its password.
        driver.click(row);
        assertEquals(player.name, ((EditText) driver.view("signin", "et_username")).getText().toString());
        assertEquals("secret1", ((EditText) driver.view("signin", "et_password")).getText().toString());
        assertFalse(popup.isShowing());

        // Submitting the filled-in form signs the same uid in again.
        driver.click(driver.view("signin", "tv_signin"));
        driver.awaitResult();
        assertEquals(player.uid, driver.user.uId);
    }

    @Test
    public void theStoredCookieSignsInAutomaticallyOnTheNextStart() {
        openPasswordPage();
        signIn(player.name, "secret1");
        driver.awaitResult();
        String firstCookie = cookieValue();

        SigninDriver.resetDialogState();
        // With the cookie from the first sign-in still stored, the dialog opens on the autosignin
        // page and completes without typing.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        assertTrue(driver.page("autosignin") != null);
        driver.awaitResult();

        assertTrue(driver.isSignIn);
        assertEquals(player.uid, driver.user.uId);
        // The server gave a new session for the old one.
        assertNotEquals(firstCookie, cookieValue());
        assertEquals(player.uid, server.state.sessions.get(cookieValue()));
        // The replaced session is removed from the server, not just added to.
        assertFalse(server.state.sessions.containsKey(firstCookie));
    }

    @Test
    public void aCookieTheServerNoLongerKnowsLeadsToThePhonePage() {
        // The only local state is a cookie with an unknown session id. The dialog falls back to
        // the phone page, with no progress, no game call and no local sign-in.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=expired;HttpOnly", context);

        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        await(() -> driver.showing("signInByPhone"));
        assertFalse(driver.progressShown());
        assertFalse(driver.called);
        assertFalse(Account.getExistedInstance().isLocalAccountSignin(context));

        // Closing the dialog tells the game nobody is signed in.
        driver.click(driver.frame("ib_closebutton1"));
        // Closing reports isSignIn false with a null user.
        driver.awaitResult();
        assertFalse(driver.isSignIn);
        assertEquals(null, driver.user);
    }

    @Test
    public void theForgottenPasswordPageOpensTheWebPageAndLeadsBack() {
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        // The page switch is triggered by posting the event to the default EventBus. idle then
        // runs the work it queued before the page is checked.
        EventBus.getDefault().post(new ToForgetPasswordEvent());
        SigninDriver.idle();
        assertTrue(driver.showing("forgetpassword"));
        assertEquals("找回密码", ((TextView) driver.frame("tv_title")).getText().toString());
        // The forgotten-password page sets its own title and hides the tab row ll_title.
        assertEquals(View.GONE, driver.frame("ll_title").getVisibility());

        driver.click(driver.view("forgetpassword", "tv_find_password"));
        // The button starts an ACTION_VIEW intent, and the test checks the URL it carries.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://account.example/find?type=password", browser.getDataString());

        // Back leads to the password page, with the tabs again.
        driver.click(driver.frame("tv_back"));
        assertTrue(driver.showing("signin"));
        assertEquals(View.VISIBLE, driver.frame("ll_title").getVisibility());
        assertEquals(View.GONE, driver.frame("ll_title_text").getVisibility());
    }

    @Test
    public void theProgressPageIsKeptWhenTheActivityIsRecreated() {
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        EventBus.getDefault().post(new ToShowAutoLoginEvent());
        SigninDriver.idle();
        assertTrue(driver.showing("progressTag"));

        // recreate destroys the activity and builds a new one, so driver.activity must be pointed
        // at the new instance. The page is looked up inside each fragment's child manager, because
        // it lives within the dialog fragment.
        driver.controller.recreate();
        driver.activity = driver.controller.get();
        SigninDriver.idle();
        assertTrue(driver.activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(dialog -> dialog.getChildFragmentManager().findFragmentByTag("progressTag") != null));
    }

    /** The value of the cookie I the SDK keeps (Account slot 15 is "I=<value>;HttpOnly"). */
    private String cookieValue() {
        String cookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, context);
        // For a cookie "I=abc;HttpOnly", substring(2, indexOf(';')) skips "I=" and returns "abc".
        return cookie.substring(2, cookie.indexOf(';'));
    }
}
