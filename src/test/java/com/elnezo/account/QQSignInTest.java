/*
 * Robolectric tests of the QQ tab of the sign-in dialog. Each test starts a StandInServer, clears
 * the dialog's static state and builds a SigninDriver, then drives the dialog through its view
 * ids. The first test checks the server's account record against what Account stores on the
 * device, then signs in a second time to show that the same uid comes back. The second test turns
 * the tab off through PreferebceManager before the dialog opens.
 */
package com.elnezo.account;

import static com.elnezo.account.SigninDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drareria.user.UserClient;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class QQSignInTest {

    private StandInServer server;
    private Context context;
    private SigninDriver driver;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // Runs before the new driver is built, so dialogs from earlier tests stop hearing EventBus
        // events and flags such as sIsAuthenticationDialogShown start out false; otherwise the
        // awaits below could pass at once.
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void aNewQQPlayerIsSignedInAndAskedForTheRealNameCheck() {
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        driver.click(driver.frame("tv_qq_title"));
        assertTrue(driver.showing("signInByQQ"));
        driver.click(driver.view("signInByQQ", "readcheck"));
        driver.click(driver.view("signInByQQ", "tv_qq_login"));

        // SigninDriver.await moves the main looper on 50 ms per round and fails after 15 s. It
        // keeps polling until both the authentication flag and the local sign-in hold.
        await(() -> MainDialogFragment.sIsAuthenticationDialogShown
                && Account.getExistedInstance().isLocalAccountSignin(context));

        // The server made an account for the QQ user, and the device holds it as a QQ sign-in.
        String name = Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERNAME, context);
        // The stored user name is the key of the server's accounts map, so a null here means the
        // device holds a name the server never gave out.
        State.Account account = server.state.accounts.get(name);
        assertNotNull(account);
        assertTrue(name.startsWith("QQ用户"));
        // qqUsers holds the uid handed out for each QQ identity, so finding this uid among its
        // values ties the account to that route.
        assertTrue(AccountEndpoints.qqUsers.containsValue(account.uid));
        assertEquals(account.uid, Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
        assertTrue(Account.getExistedInstance().isQQUser(context));

        // A new player has no real-name record: the check opens over the dialog.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, driver.frame("fl_main").getVisibility());

        // The same QQ player signing in again reaches the same account.
        driver.close();
        SigninDriver.resetDialogState();
        // Blanks the sign-in cookie and sets the sign-in flag to 0 before reopening, so the second
        // run goes through the tab again instead of reusing the first session.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "", context);
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_SIGNIN, "0", context);
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        driver.click(driver.frame("tv_qq_title"));
        driver.click(driver.view("signInByQQ", "readcheck"));
        driver.click(driver.view("signInByQQ", "tv_qq_login"));
        await(() -> MainDialogFragment.sIsAuthenticationDialogShown
                && Account.getExistedInstance().isLocalAccountSignin(context));
        // The same uid shows that the server matched the identity rather than creating a second
        // account.
        assertEquals(account.uid, Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
    }

    @Test
    public void theQQTabIsHiddenWhenTheGameTurnsItOff() {
        // Stored before the dialog opens, so the frame is built with the tab already hidden.
        new PreferebceManager(context).setShowQQLogin(0);
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        assertEquals(View.GONE, driver.frame("tv_qq_title").getVisibility());
        // The password tab stays visible, so the player still has a way to sign in.
        assertEquals(View.VISIBLE, driver.frame("tv_password_title").getVisibility());
    }
}
