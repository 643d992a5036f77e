/*
 * Exercises UserClient's sign-in, sign-out and account change through the real sign-in dialog,
 * driven by SigninDriver against a server started in setUp. Each test gets two verified accounts.
 * signInAs opens the dialog through UserClient.signIn and uses the password page. changeAccount
 * opens the change flow, whose callback writes changeCode and changedTo, and tests read those
 * fields after waiting for a non-zero code. tearDown closes the driver and clears
 * Game2345SDK.quitGameCallback, so a listener registered in one test does not reach the next.
 */
package com.drareria.user;

import static com.elnezo.account.SigninDriver.await;
import static com.elnezo.account.SigninDriver.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elnezo.account.SigninDriver;
import com.elnezo.account.model.Account;
import com.elnezo.update.QuitGameCallback;
import com.elnezo.util.Game2345SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class UserClientTest {

    private StandInServer server;
    private Context context;
    private SigninDriver driver;
    private State.Account alice;
    private State.Account bob;

    /**
     * Code from the last change callback; 0 means no answer yet, so changeAccount resets it and
     * the waits loop until it is non-zero.
     */
    private int changeCode;
    /**
     * User handed to the change callback; null when nobody ends up signed in.
     */
    private User changedTo;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        alice = account("alice");
        bob = account("bob");
    }

    @After
    public void tearDown() {
        driver.close();
        Game2345SDK.quitGameCallback = null;
    }

    private State.Account account(String prefix) throws Exception {
        // Name gets at most eight digits of nanoTime suffix; the server stores md5 of "secret1",
        // and realNameStatus 1 is set on every account made here.
        State.Account account = server.state.addAccount(prefix + System.nanoTime() % 100000000, md5("secret1"));
        account.realNameStatus = 1;
        return account;
    }

    /** Signs in on the already open dialog's password page. */
    private void signInOnPasswordPage(State.Account account) {
        // Picks the password tab, ticks readcheck, types the name and the shared password
        // "secret1", then taps tv_signin; it returns without waiting for the result.
        driver.click(driver.frame("tv_password_title"));
        driver.click(driver.view("signin", "readcheck"));
        driver.type("signin", "et_username", account.name);
        driver.type("signin", "et_password", "secret1");
        driver.click(driver.view("signin", "tv_signin"));
    }

    private void signInAs(State.Account account) {
        // Each open starts from reset dialog state; the driver acts as the sign-in callback, and
        // awaitResult waits until it holds a user with this account's uid.
        SigninDriver.resetDialogState();
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        signInOnPasswordPage(account);
        driver.awaitResult();
        assertEquals(account.uid, driver.user.uId);
    }

    private void changeAccount() {
        SigninDriver.resetDialogState();
        // Reset before opening so the later wait for a non-zero code only sees this change's
        // answer.
        changeCode = 0;
        driver.open(() -> new UserClient().changeAccount(driver.game, new ChangeCallback() {
            @Override
            public void changeResult(int code, User user) {
                changeCode = code;
                changedTo = user;
            }
        }, "game_test"));
        // The change opens on the phone page, not on the automatic sign-in of the stored account.
        assertTrue(driver.showing("signInByPhone"));
        // No automatic sign-in page may exist in the dialog.
        assertNull(driver.page("autosignin"));
    }

    private void closeDialogAndAwaitChange() {
        // The close button ends the change without a new sign-in; the code then tells whether
        // someone was still signed in (3) or not (2).
        driver.click(driver.frame("ib_closebutton1"));
        await(() -> changeCode != 0);
        driver.close();
    }

    @Test
    public void signOutClearsTheStoredAccountAndTellsTheGame() {
        signInAs(alice);
        // Two slots, so the anonymous listener can record both that it ran and the success value
        // it got.
        final boolean[] quitListener = new boolean[2];
        Game2345SDK.registQuitGameListener(new QuitGameCallback() {
            @Override
            public void quitGame() {
            }

            @Override
            public void signOutResult(boolean success) {
                quitListener[0] = true;
                quitListener[1] = success;
            }
        });
        // Stays null unless the callback runs; checking it right after signOut, with no wait,
        // requires the callback to run before signOut returns.
        final Boolean[] result = new Boolean[1];

        new UserClient().signOut(context, new SignoutCallback() {
            @Override
            public void signOutResult(boolean success) {
                result[0] = success;
            }
        });

        assertEquals(Boolean.TRUE, result[0]);
        assertTrue(quitListener[0] && quitListener[1]);
        Account account = Account.getExistedInstance();
        // After sign-out the local account is gone and not signed in, name and id read as empty,
        // and the default preferences hold hassignedout true.
        assertFalse(account.isLocalExisted(context));
        assertFalse(account.isLocalAccountSignin(context));
        assertEquals("", account.getUserInfo(Account.INFOKEY_USERNAME, context));
        assertEquals("", account.getUserInfo(Account.INFOKEY_USERID, context));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hassignedout", false));

        // The next sign-in asks again instead of signing the old account in.
        SigninDriver.resetDialogState();
        // Opening sign-in again must show the phone page rather than signing the old account in.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        assertTrue(driver.showing("signInByPhone"));
    }

    @Test
    public void changeToAnotherAccountGivesCode1() {
        signInAs(alice);
        // Alice is signed in, the change dialog opens and Bob signs in there; code 1 with Bob's id
        // and name marks a switch to another account.
        changeAccount();
        signInOnPasswordPage(bob);
        await(() -> changeCode != 0);
        driver.close();

        assertEquals(1, changeCode);
        assertEquals(bob.uid, changedTo.uId);
        assertEquals(bob.name, changedTo.uName);
    }

    @Test
    public void closingTheChangeWithNobodySignedInGivesCode2() {
        // With nobody signed in beforehand, closing must give code 2 and no user.
        changeAccount();
        closeDialogAndAwaitChange();

        assertEquals(2, changeCode);
        assertNull(changedTo);
    }

    @Test
    public void closingTheChangeKeepsTheSamePlayerWithCode3() {
        // Closing while Alice is signed in must give code 3 with Alice as the user.
        signInAs(alice);
        changeAccount();
        closeDialogAndAwaitChange();

        assertEquals(3, changeCode);
        assertEquals(alice.uid, changedTo.uId);
    }
}
