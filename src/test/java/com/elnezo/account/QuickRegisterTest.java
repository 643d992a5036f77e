/*
 * Robolectric test of one-tap registration. The sign-up link on the phone page asks the
 * StandInServer for a new account, and the success page shows its name and password. The test
 * checks these against the server record, the device id it recorded and the uid stored on the
 * device. It then plays through to the game's callback, signs out, and signs back in on the
 * password page with the credentials that were shown.
 */
package com.elnezo.account;

import static com.elnezo.account.SigninDriver.await;
import static com.elnezo.account.SigninDriver.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.drareria.user.UserClient;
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
public class QuickRegisterTest {

    private StandInServer server;
    private Context context;
    private SigninDriver driver;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        // A fixed ANDROID_ID lets the test check which device id the server recorded for the quick
        // account.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void quickRegistrationShowsAnAccountAndPasswordThatSignIn() throws Exception {
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        driver.click(driver.view("signInByPhone", "readcheck"));
        driver.click(driver.view("signInByPhone", "tv_tosignup"));
        // Registration does not finish on the click itself, so the success page is awaited instead
        // of checked straight away.
        await(() -> driver.showing("quick_register_success"));

        String name = ((TextView) driver.view("quick_register_success", "tv_account")).getText().toString();
        String password = ((TextView) driver.view("quick_register_success", "tv_account_pwd")).getText().toString();
        State.Account made = server.state.accounts.get(name);
        assertNotNull(made);
        // The server keeps only the lowercase hex MD5 of the password, so the plain text that was
        // shown is hashed with SigninDriver.md5 before comparing.
        assertEquals(md5(password), made.passwordMd5);
        assertEquals("a1b2c3d4e5f60718", AccountEndpoints.quickDevices.get(made.uid));
        // The new account is signed in already, its uid taken from the cookie.
        assertEquals(made.uid, Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));

        driver.click(driver.view("quick_register_success", "tv_play"));
        // awaitResult waits until signInResult sets called, then closes the activity.
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(made.uid, driver.user.uId);

        // The shown account and password sign in (once the player has passed the real-name check).
        made.realNameStatus = 1;
        // Signing out and resetting the dialog's statics lets a second dialog open in the same
        // test as if it were new.
        new UserClient().signOut(context, null);
        SigninDriver.resetDialogState();
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        // The dialog opens on the phone page, so the password tab is chosen first.
        driver.click(driver.frame("tv_password_title"));
        driver.click(driver.view("signin", "readcheck"));
        driver.type("signin", "et_username", name);
        driver.type("signin", "et_password", password);
        driver.click(driver.view("signin", "tv_signin"));
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(made.uid, driver.user.uId);
    }
}
