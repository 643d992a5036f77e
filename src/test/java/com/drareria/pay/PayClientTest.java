/*
 * Tests PayClient.pay end to end against StandInServer, a Robolectric game activity and scripted
 * payment providers. PayTask, IpaynowPlugin and UPPayAssistEx each take a next answer, and
 * tearDown resets all three. The PayCallback records each result as "success,info", and the tests
 * pin the info codes. An amount not above zero gives 4, an empty order or game id gives 3, a
 * player who does not sign in or a cashier closed unpaid gives 2, and a payment made gives 1.
 * Where PayClient waits on UserClient.sLock or PayClient.sLock for a screen to close, the test
 * repeats notifyAll until the expected step happens.
 */
package com.drareria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drareria.JSObject;
import com.drareria.pay.utils.EncryptionUtils;
import com.drareria.user.UserClient;
import com.elnezo.TestSupport;
import com.elnezo.account.SigninActivity;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayStandInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;
import standin.server.State;

/**
 * The pay flow as a game runs it: PayClient.pay, the cashier page PayActivity opens, the page's
 * calls through the `pay` bridge, the provider stand-ins' answers, and the result the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PayClientTest {

    private StandInServer server;
    private Context context;
    private Activity game;
    /**
     * CopyOnWriteArrayList because results may be added from another thread while the test polls
     * the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Each result becomes one string; a paid order, for example, gives "true,1".
     */
    private final PayCallback callback = (isSuccess, info) -> results.add(isSuccess + "," + info);
    /**
     * Set by signIn; the cashier test checks that the stored cookie carries it.
     */
    private String token;

    @Before
    public void setUp() {
        // Started before each test. signIn and order() work on its state.
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears each provider's queued answer so it cannot leak into the next test.
        PayTask.setNextResult(null);
        IpaynowPlugin.setNextResult(null, null, null);
        UPPayAssistEx.setNextResult(null);
    }

    // ---- refusals ----

    @Test
    public void moneyNotAboveZeroIsRefusedWith4() {
        signIn(true);
        // 0f is not above zero, so pay answers false,4 without starting sign-in or the cashier.
        new PayClient().pay(game, callback, "g1", "order-0", 0f, false);
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,4"), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrderOrGameIsRefusedWith3() {
        signIn(true);
        // An empty order id and an empty game id each give false,3, and neither opens a screen.
        new PayClient().pay(game, callback, "g1", "", 6f, false);
        new PayClient().pay(game, callback, "", "order-0", 6f, false);
        TestSupport.await(() -> results.size() == 2);
        assertEquals(List.of("false,3", "false,3"), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // ---- sign-in first ----

    @Test
    public void aSignedOutPlayerSignsInFirstThenReachesTheCashier() {
        // No account is stored yet, so pay opens SigninActivity first and passes the game id as
        // the gameid extra.
        new PayClient().pay(game, callback, "g1", "order-1", 6f, false);

        Intent signin = nextStarted();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        assertEquals("g1", signin.getStringExtra("gameid"));
        // The cashier must not start until sign-in has finished.
        assertNull(shadowOf(game).peekNextStartedActivity());

        // The sign-in screen signs the player in and closes.
        signIn(true);
        TestSupport.await(() -> {
            // PayClient waits on UserClient.sLock for the sign-in screen. A notify sent before it
            // starts waiting would be lost, so each poll repeats the notify until the cashier
            // starts.
            synchronized (UserClient.sLock) {
                UserClient.sLock.notifyAll();
            }
            return shadowOf(game).peekNextStartedActivity() != null;
        });
        Intent cashier = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("order-1", cashier.getStringExtra(PayClient.INTENT_LIST));
        assertEquals("6.0", cashier.getStringExtra(PayClient.INTENT_MONEY));
        assertEquals("g1", cashier.getStringExtra(PayClient.INTENT_GAMEID));
        // The default of true makes this check fail if the debug extra were absent; pay was called
        // with false.
        assertFalse(cashier.getBooleanExtra(PayClient.INTENT_DEBUG, true));

        PayActivity page = Robolectric.buildActivity(PayActivity.class, cashier).setup().get();
        // Closing the cashier without paying answers false,2.
        bridge(page).closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    public void aPlayerWhoDoesNotSignInGetsFalse2() {
        new PayClient().pay(game, callback, "g1", "order-1", 6f, false);
        assertEquals(SigninActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The sign-in screen closes without a sign-in.
        TestSupport.await(() -> {
            // Nothing is signed in when the waiting thread wakes, so pay gives up with false,2 and
            // never opens the cashier.
            synchronized (UserClient.sLock) {
                UserClient.sLock.notifyAll();
            }
            return !results.isEmpty();
        });
        assertEquals(List.of("false,2"), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // ---- the cashier page ----

    @Test
    public void aSignedInPlayerReachesTheCashierPageWithTheSignInCookie() throws Exception {
        State.Account player = signIn(true);
        PayActivity page = openCashier("order-2", 6f);

        String url = shadowOf(web(page)).getLastLoadedUrl();
        // The portrait cashier URL has d=indexS, sdkver 52, the device's API level as sysver and
        // an empty channel.
        assertEquals(Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=indexS&sdkver=52&sysver="
                + Build.VERSION.SDK_INT + "&channel=", url);
        String cookie = CookieManager.getInstance().getCookie(url);
        // The cookie for the cashier URL carries the player's sign-in token, so the page's
        // requests identify the player.
        assertTrue(cookie, cookie.contains("I=" + token));

        // The server knows the player by that cookie.
        String html = http(url, null, cookie);
        assertTrue(html.contains("data-uid=\"" + player.uid + "\""));
        assertFalse(html.contains("id=\"signin\""));
        assertTrue(html.contains("function popFail()") && html.contains("function closeWxRedirect()"));

        bridge(page).closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    @Config(qualifiers = "+land")
    public void inLandscapeTheCashierIsTheLandscapePage() throws Exception {
        State.Account player = signIn(true);
        PayActivity page = openCashier("order-2h", 6f);

        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=indexH&sdkver=52&"));
        assertTrue(http(url, null, CookieManager.getInstance().getCookie(url)).contains("data-uid=\"" + player.uid + "\""));

        bridge(page).closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    public void aCancelledAlipayMakesThePagePopFailAndTheGameGetFalse2() throws Exception {
        State.Account player = signIn(true);
        PayActivity page = openCashier("order-3", 6f);
        WebView web = web(page);
        PayJSObject pay = bridge(page);
        // Runs the WebView client's page-loaded callbacks before the bridge is used.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();

        // The page reads the order through the bridge...
        JSONObject info = new JSONObject(pay.getListInfo());
        // fee is the 6f amount as "6.0", and debug false appears as 0.
        assertEquals("6.0", info.getString("fee"));
        assertEquals("order-3", info.getString("idThird"));
        assertEquals(player.uid, info.getString("userId"));
        assertEquals(player.name, info.getString("userName"));
        assertEquals("g1", info.getString("gameId"));
        assertEquals(0, info.getInt("debug"));
        // feeCheck decodes to 100 times the fee: 6.0 gives "600.0".
        assertEquals("600.0", EncryptionUtils.strDeCode(info.getString("feeCheck")));
        pay.cachePayPageUrl(PayActivity.URL);

        // ...makes its order on the server with the sign-in cookie, which keeps it unpaid...
        JSONObject order = createOrder(info);
        // Code 0 means the server made the order. It is kept under this player's uid with money
        // "6.0" and paid false.
        assertEquals(0, order.getInt("code"));
        State.Order kept = order("order-3");
        assertEquals(player.uid, kept.uid);
        assertEquals("6.0", kept.money);
        assertFalse(kept.paid);
        // The alipay field is encoded, and once decoded it holds signed parameters naming this
        // order as out_trade_no.
        assertTrue(EncryptionUtils.strDeCode(order.getString("alipay")).contains("out_trade_no=\"order-3\""));

        // ...and pays with Alipay, whose stand-in answers "cancelled".
        pay.payUseAlipay(order.getString("alipay"));
        // No PayTask answer was set, which Pay2345Test shows arriving as code 6001, so the page
        // loads javascript:popFail() instead of closing.
        TestSupport.await(() -> "javascript:popFail()".equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(page.isFinishing());
        // A failed attempt leaves the cashier open, and the game hears nothing until the page
        // closes.
        assertTrue(results.isEmpty());

        pay.closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
        // The cancelled payment left the server's order unpaid.
        assertFalse(order("order-3").paid);
    }

    @Test
    public void aPaidAlipayClosesThePageGivesTrue1AndShowsTheGold() throws Exception {
        signIn(true);
        PayActivity page = openCashier("order-4", 6f);
        PayJSObject pay = bridge(page);
        JSONObject order = createOrder(new JSONObject(pay.getListInfo()));
        // The order's fee is handed to canShowGold before paying; the toast checked below shows
        // the gold for it.
        pay.canShowGold(order.getString("fee"));

        PayTask.setNextResult("resultStatus={9000};memo={};result={\"out_trade_no\":\"order-4\"}");
        pay.payUseAlipay(order.getString("alipay"));

        TestSupport.await(() -> !results.isEmpty());
        // A 9000 answer gives true,1, finishes the cashier and stores alipaysdk as the last pay
        // type in the default preferences.
        assertEquals(List.of("true,1"), results);
        assertTrue(page.isFinishing());
        assertEquals("alipaysdk", PreferenceManager.getDefaultSharedPreferences(context).getString("lastpaytype", ""));

        // 6 yuan earn 60 gold, which the toast shows.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        TextView gold = ShadowToast.getLatestToast().getView().findViewById(Utils.getId(context, "tv_gold"));
        assertEquals("60", gold.getText().toString());
    }

    @Test
    public void aPaidPlayerWithoutPhoneIsOfferedBindingAndTheGameWaits() throws Exception {
        // HASPHONE "0": the player has no bound phone.
        signIn(false);
        PayActivity page = openCashier("order-5", 6f);
        PayJSObject pay = bridge(page);
        JSONObject order = createOrder(new JSONObject(pay.getListInfo()));

        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        pay.payUseAlipay(order.getString("alipay"));
        // After a paid answer, a player without a phone gets a binding dialog, and the result is
        // held until the dialog is dismissed.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(Utils.getId(context, "tv_binding")));
        assertFalse(page.isFinishing());
        assertTrue(results.isEmpty());

        // Cancelling the dialog releases the held true,1 result and closes the dialog.
        dialog.findViewById(Utils.getId(context, "tv_cancle")).performClick();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("true,1"), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anIpaynowPluginErrorToastsAndPopsFail() throws Exception {
        signIn(true);
        PayActivity page = openCashier("order-6", 6f);
        WebView web = web(page);
        PayJSObject pay = bridge(page);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        JSONObject order = createOrder(new JSONObject(pay.getListInfo()));

        // The plugin's scripted error makes the page show a toast and load popFail, and the
        // cashier stays open.
        IpaynowPlugin.setNextResult("01", "PE007", "no app");
        pay.payUseIpaynow(order.getString("ipaynow"));
        TestSupport.await(() -> "javascript:popFail()".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        pay.closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    public void aUnionPaySuccessComesBackThroughActivityResult() throws Exception {
        signIn(true);
        PayActivity page = openCashier("order-7", 6f);
        PayJSObject pay = bridge(page);
        JSONObject order = createOrder(new JSONObject(pay.getListInfo()));

        // UnionPay's outcome takes another path. The page starts UPPayStandInActivity for a result
        // and learns the outcome only when that result is delivered back.
        UPPayAssistEx.setNextResult("success");
        pay.payUseUnionPaySdk(order.getString("unionpay"));
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(UPPayStandInActivity.class.getName(), started.getComponent().getClassName());
        Activity unionPay = Robolectric.buildActivity(UPPayStandInActivity.class, started).setup().get();
        // Hands the finished activity's result code and intent to the page, as the framework would
        // on return.
        shadowOf(page).receiveResult(started, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());

        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("true,1"), results);
        assertEquals("unionpaysdk", PreferenceManager.getDefaultSharedPreferences(context).getString("lastpaytype", ""));
    }

    @Test
    public void theBackKeyIsHeldForTheFirstFiveSeconds() throws Exception {
        signIn(true);
        PayActivity page = openCashier("order-8", 6f);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // Within five seconds of opening, back is consumed (onKeyUp returns true) and the page
        // stays.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertFalse(page.isFinishing());

        // Five seconds after the page opened.
        Field holdTime = JSObject.class.getDeclaredField("holdTime");
        // holdTime is not visible from this package, so reflection sets it to 5000 ms ago, the
        // point at which JSObjectTest shows the hold ending.
        holdTime.setAccessible(true);
        holdTime.setLong(bridge(page), System.currentTimeMillis() - 5000);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // Once the hold has expired, back closes the cashier and the game gets false,2.
        assertTrue(page.isFinishing());
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    public void theCachedListInfoCarriesTheCoinsKnownBeforeTheRefreshAnswers() throws Exception {
        State.Account player = signIn(true);
        player.coinNum = 30;
        // The coin count is set on both the server and the device. The cached list info is built
        // from the device's value without waiting for a refresh.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_COINNUM, "30", context);
        PayActivity page = openCashier("order-9", 6f);

        // getListInfoCache answers at once with 30 coins and this order.
        JSONObject info = new JSONObject(bridge(page).getListInfoCache());
        assertEquals(30, info.getInt("coinNum"));
        assertEquals("order-9", info.getString("idThird"));

        bridge(page).closePage();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("false,2"), results);
    }

    @Test
    public void payCalledWithTheApplicationContextOpensSignInAndCashierInANewTask() {
        // An application context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start screens from it. Both intents are checked for the flag.
        new PayClient().pay(context, callback, "g1", "order-10", 6f, false);
        Intent signin = nextStartedFromApplication();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        assertTrue((signin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        signIn(true);
        TestSupport.await(() -> {
            synchronized (UserClient.sLock) {
                UserClient.sLock.notifyAll();
            }
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent cashier = nextStartedFromApplication();
        assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue((cashier.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The cashier page closes without a payment.
        TestSupport.await(() -> {
            // PayClient waits on its own sLock for the cashier; waking it with nothing paid gives
            // false,2.
            synchronized (PayClient.sLock) {
                PayClient.sLock.notifyAll();
            }
            return !results.isEmpty();
        });
        assertEquals(List.of("false,2"), results);
    }

    // ---- helpers ----

    /** A server account signed in, stored on the device as the sign-in screen stores it. */
    private State.Account signIn(boolean hasPhone) {
        // nanoTime keeps each account name unique. The token is kept in a field for the cookie
        // assertion.
        State.Account player = server.state.addAccount("payer" + System.nanoTime(), "0123456789abcdef0123456789abcdef");
        token = server.state.signIn(player);
        Account account = Account.getExistedInstance();
        account.setUserInfo(Account.INFOKEY_USERNAME, player.name, context);
        account.setUserInfo(Account.INFOKEY_USERID, player.uid, context);
        account.setUserInfo(Account.INFOKEY_PASSID, player.passid, context);
        // Stored in the form I=<token>;HttpOnly; the cashier test later finds I=<token> in
        // CookieManager for the cashier URL.
        account.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + token + ";HttpOnly", context);
        account.setUserInfo(Account.INFOKEY_SIGNIN, "1", context);
        // hasPhone false stores "0", which makes a paid result wait on the binding dialog.
        account.setUserInfo(Account.INFOKEY_HASPHONE, hasPhone ? "1" : "0", context);
        return player;
    }

    private Intent nextStarted() {
        // pay may start screens from another thread, so the helper polls until one is recorded.
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    private Intent nextStartedFromApplication() {
        // Starts made from the application context are recorded on the application's shadow, not
        // on the game activity's.
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private PayActivity openCashier(String order, float money) {
        // Needs a signed-in player; otherwise the first screen started is SigninActivity and the
        // assertion fails.
        new PayClient().pay(game, callback, "g1", order, money, false);
        Intent intent = nextStarted();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static WebView web(Activity page) {
        return page.findViewById(Utils.getId(page, "web"));
    }

    private static PayJSObject bridge(Activity page) {
        // The cashier's WebView exposes its PayJSObject under the name pay.
        return (PayJSObject) shadowOf(web(page)).getJavascriptInterface("pay");
    }

    private State.Order order(String orderId) {
        // Linear search of the server's orders; null when no order has that id.
        for (State.Order order : server.state.orders) {
            if (orderId.equals(order.orderId)) {
                return order;
            }
        }
        return null;
    }

    /** What the cashier page's script does: posts the order it read to the server, with its cookie. */
    private JSONObject createOrder(JSONObject info) throws Exception {
        // The info JSON is URL-encoded as the single form field named info.
        String body = "info=" + URLEncoder.encode(info.toString(), "UTF-8");
        // The cookie is the one CookieManager holds for PayActivity.URL, which carries the
        // player's sign-in token.
        return new JSONObject(http(Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=createOrder", body,
                CookieManager.getInstance().getCookie(PayActivity.URL)));
    }

    static String http(String url, String form, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null cookie sends no Cookie header.
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // A null form makes a GET request. Otherwise the form is POSTed as
        // application/x-www-form-urlencoded UTF-8.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Reads the whole body as UTF-8. A status of 400 or above makes getInputStream throw an
        // IOException, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
