/*
 * Drives the game bridge under Robolectric: a GameActivity starts the SDK, the privacy dialog is
 * agreed, and login is followed through the sign-in dialog to the messages sent back to Unity.
 * Each test runs against a server started in setUp, and SigninDriver opens and operates the
 * dialogs until tearDown closes it. Messages to the game are read from UnityPlayer.SENT_MESSAGES.
 * setUp empties that list, so message only finds what the current test caused.
 */
package com.drareria.user;

import static com.elnezo.account.SigninDriver.await;
import static com.elnezo.account.SigninDriver.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnezo.account.SigninDriver;
import com.elnezo.account.WebViewActivity;
import com.elnezo.util.Utils;
import com.peltezo.bridge.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {

    private StandInServer server;
    private SigninDriver driver;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Reset before building the driver, so dialog flags left by an earlier test don't decide
        // which page opens.
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        UnityPlayer.SENT_MESSAGES.clear();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /** The last message the game got for the callback, or null. */
    private static JSONObject message(String callback) throws Exception {
        // Scanning while holding the list's monitor keeps the scan consistent with writers that
        // synchronize on the same list.
        synchronized (UnityPlayer.SENT_MESSAGES) {
            // Scans newest first, so the latest message for a callback wins; element 2 of each
            // entry is JSON with a callback name and a data object.
            for (int i = UnityPlayer.SENT_MESSAGES.size() - 1; i >= 0; i--) {
                JSONObject json = new JSONObject(UnityPlayer.SENT_MESSAGES.get(i)[2]);
                if (callback.equals(json.getString("callback"))) {
                    return json.getJSONObject("data");
                }
            }
        }
        // Null means no message for that callback yet, which the await loops treat as "keep
        // waiting".
        return null;
    }

    /** Starts the game, which starts the SDK; the player agrees to the privacy terms. */
    private GameActivity startAndAgree() {
        // init starts the SDK after setup; idling lets the privacy dialog appear before it is
        // taken as the latest dialog.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.init();
        SigninDriver.idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Agreeing lets initialisation finish, and the wait ends on OnInitResult; checked
        // exceptions from message are rethrown as AssertionError because the lambda cannot throw
        // them.
        SigninDriver.find(privacy.findViewById(android.R.id.content), "tv_agree").performClick();
        await(() -> {
            try {
                return message("OnInitResult") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return game;
    }

    @Test
    public void theAgreementPageKeepsTheBridgeOnItsOwnSiteOnly() {
        GameActivity game = startAndAgree();
        // On the phone page opened by login, the agreement link must start a WebViewActivity whose
        // KEY_URL extra is the server's agreement page.
        driver.open(game::login);
        driver.click(driver.view("signInByPhone", "tv_agreement"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.url + "/page/agreement", page.getStringExtra(WebViewActivity.KEY_URL));

        // Building the activity from that same intent loads the URL and installs the "login"
        // JavaScript interface.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = activity.findViewById(Utils.getId(activity, "web"));
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.url + "/page/agreement", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("login"));

        // A link to another site loads without the bridge; back on the agreement's site it has it again.
        WebViewClient client = shadow.getWebViewClient();
        // false means the WebView loads the link itself; the interface is removed for a foreign
        // host and restored for a page on the server's host.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://news.example/today"));
        assertNull(shadow.getJavascriptInterface("login"));
        assertFalse(client.shouldOverrideUrlLoading(web, server.url + "/page/privacy"));
        assertNotNull(shadow.getJavascriptInterface("login"));
    }

    @Test
    public void loginFromTheGameEndsInALoginMessageWithThePlayersId() throws Exception {
        // The name takes at most eight digits of nanoTime suffix; the server holds md5 of the
        // password while the player types it plain, and realNameStatus is set to 1 before signing
        // in.
        State.Account player = server.state.addAccount("gamer" + System.nanoTime() % 100000000, md5("secret1"));
        player.realNameStatus = 1;
        GameActivity game = startAndAgree();

        // The game's login opens the sign-in dialog; the player signs in with the password.
        driver.open(game::login);
        driver.signInWithPassword(player.name, "secret1");
        // Waits until the game has received an OnLoginResult message, rethrowing JSON errors as
        // assertion failures.
        await(() -> {
            try {
                return message("OnLoginResult") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The data must report success with the player's uid and name, and the last message must
        // be addressed (element 0) to SDKCallbackRouter.
        JSONObject login = message("OnLoginResult");
        assertTrue(login.getBoolean("success"));
        assertEquals(player.uid, login.getString("uid"));
        assertEquals(player.name, login.getString("name"));
        assertEquals("SDKCallbackRouter", UnityPlayer.SENT_MESSAGES.get(UnityPlayer.SENT_MESSAGES.size() - 1)[0]);
    }
}
