/*
 * Checks the floating menu's two pay pages under Robolectric against a server started in setUp.
 * setUp creates an account on that server and writes its name, ids and session cookie into the
 * shared Account store. It also sets game id g1, so each page shown afterwards acts for that
 * player. show attaches a fragment to a new FragmentActivity and returns its WebView. The tests
 * read the URL the page loaded, fetch it over HTTP through PayClientTest.http, and drive the
 * page's JavaScript bridge or WebViewClient by hand.
 */
package com.drareria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.fragment.PayFragment;
import com.elnezo.account.floating.fragment.VoucherFragment;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import standin.server.PayEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** The floating menu's pay pages: the coin top-up page (PayFragment) and the voucher list (VoucherFragment). */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {

    /**
     * Started in each setUp; its state holds the accounts and orders the assertions read back.
     */
    private StandInServer server;
    private Context context;
    private State.Account player;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each test's player a distinct name.
        player = server.state.addAccount("coins" + System.nanoTime(), "0123456789abcdef0123456789abcdef");
        // Stores the player as the signed-in local account; the cookie has the form
        // "I=<token>;HttpOnly", where the token is the server session from state.signIn.
        Account account = Account.getExistedInstance();
        account.setUserInfo(Account.INFOKEY_USERNAME, player.name, context);
        account.setUserInfo(Account.INFOKEY_USERID, player.uid, context);
        account.setUserInfo(Account.INFOKEY_PASSID, player.passid, context);
        account.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + server.state.signIn(player) + ";HttpOnly", context);
        account.setUserInfo(Account.INFOKEY_SIGNIN, "1", context);
        // Game id "g1" is what getInfoForbuyCoin must report as gameId, and the voucher tied to
        // "g2" must not appear for it.
        new PreferebceManager(context).setGameId("g1");
    }

    /**
     * commitNow attaches the fragment synchronously, so getView is non-null on return; the WebView
     * is found by the resource name "web" through Utils.getId.
     */
    private WebView show(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView().findViewById(Utils.getId(context, "web"));
    }

    @Test
    public void theCoinPageOrdersCoinsForThePlayerAndReloadsAfterTheAnswer() throws Exception {
        WebView web = show(new PayFragment());
        // The expected URL is exact: business base, buyCoin action, screenType s, no top bar,
        // sdkver 52 and the device SDK level, so any change to a parameter or its order fails the
        // assertEquals.
        String url = Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=buyCoin&screenType=s&needTopBar=false&sdkver=52&sysver="
                + Build.VERSION.SDK_INT;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The served HTML must call the bridge's getInfoForbuyCoin, which the next steps call
        // directly in the page's place.
        assertTrue(PayClientTest.http(url, null, null).contains("pay.getInfoForbuyCoin()"));

        // The page reads the player through the bridge and orders 30 yuan of coins.
        PayJSObject pay = (PayJSObject) shadowOf(web).getJavascriptInterface("pay");
        // The bridge returns a JSON string; after checking userId and gameId, the test adds fee 30
        // before posting it.
        JSONObject info = new JSONObject(pay.getInfoForbuyCoin());
        assertEquals(player.uid, info.getString("userId"));
        assertEquals("g1", info.getString("gameId"));
        info.put("fee", "30");
        // createOrder takes that JSON URL-encoded as the info form field; code 0 means the order
        // was accepted.
        JSONObject order = new JSONObject(PayClientTest.http(Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=createOrder",
                "info=" + URLEncoder.encode(info.toString(), "UTF-8"), null));
        assertEquals(0, order.getInt("code"));
        // The newest order in server state must be this one, for this player, amount "30" and not
        // yet paid.
        State.Order kept = server.state.orders.get(server.state.orders.size() - 1);
        assertEquals(order.getString("orderId"), kept.orderId);
        assertEquals(player.uid, kept.uid);
        assertEquals("30", kept.money);
        assertFalse(kept.paid);

        // The page goes on to the provider; its "cancelled" answer brings the coin page back.
        web.loadUrl("about:blank");
        // The blank page loaded first makes the wait meaningful: it can only end once something
        // reloads the coin URL after the alipay answer.
        pay.payUseAlipay(order.getString("alipay"));
        // TestSupport.await idles the main looper every 10 ms for up to 10 seconds while the
        // request runs off the main thread.
        TestSupport.await(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void aFailedLoadReloadsTheCoinPageAfterAPause() {
        WebView web = show(new PayFragment());
        // Whatever URL the fragment first loaded is the one expected back after the error.
        String url = shadowOf(web).getLastLoadedUrl();
        web.loadUrl("about:blank");

        // Invokes the page's WebViewClient error callback directly, as a refused connection for
        // that URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "connection refused", url);
        // Running only the tasks that are due now leaves the page blank, so the reload is posted
        // with a delay rather than done at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // Moving the looper clock on by three seconds runs the reload, so its delay is above zero
        // and at most three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theVoucherPageListsThePlayersVouchers() throws Exception {
        // Two vouchers for the player: one with an empty game id and one bound to g2; for game g1
        // only the first should be listed.
        PayEndpoints.addVoucher(player.uid, "welcome", 5, 30, "");
        PayEndpoints.addVoucher(player.uid, "other game", 8, 50, "g2");
        WebView web = show(new VoucherFragment());

        String url = shadowOf(web).getLastLoadedUrl();
        // The request itself travels encoded in the data parameter; only the prefix and the
        // "&platform=YW" suffix are checked.
        String base = Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=getCouponList&needTopBar=false&data=";
        assertTrue(url, url.startsWith(base) && url.endsWith("&platform=YW"));
        // The served list must carry the player's uid as data-uid, show the welcome voucher, leave
        // out the g2 one and use the portrait layout class.
        String html = PayClientTest.http(url, null, null);
        assertTrue(html.contains("data-uid=\"" + player.uid + "\""));
        assertTrue(html.contains("welcome"));
        assertFalse(html.contains("other game"));
        assertTrue(html.contains("class=\"portrait\""));
    }
}
