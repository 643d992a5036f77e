/*
 * Runs a payment end to end from the game's side. A signed-in player is stored on the device, and
 * a GameActivity reports its initialisation through UnityPlayer messages. The game then pays with
 * its JSON, the PayActivity cashier opens, an order is made on StandInServer and PayTask gives a
 * scripted answer. Each message the game receives is recorded in UnityPlayer.SENT_MESSAGES as
 * {object, method, JSON}, and lastMessage searches these by the JSON's callback field.
 */
package com.drareria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.elnezo.TestSupport;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.util.Game2345SDK;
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

import java.net.URLEncoder;

import standin.server.StandInServer;
import standin.server.State;

/** A game paying through GameActivity.pay with its JSON, and the result reaching it as a message. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityPayTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so GameActivity's setup finds the policy already
        // marked as shown.
        Game2345SDK.setShownPrivacyPolicy(context);
        // nanoTime keeps the account name unique on the server. The sign-in token that comes back
        // goes into the stored cookie below.
        State.Account player = server.state.addAccount("gamer" + System.nanoTime(), "0123456789abcdef0123456789abcdef");
        String token = server.state.signIn(player);
        Account account = Account.getExistedInstance();
        account.setUserInfo(Account.INFOKEY_USERNAME, player.name, context);
        account.setUserInfo(Account.INFOKEY_USERID, player.uid, context);
        account.setUserInfo(Account.INFOKEY_PASSID, player.passid, context);
        // Stored as I=<token>;HttpOnly. With SIGNIN "1" and HASPHONE "1", pay goes straight to the
        // cashier, and no phone-binding dialog holds back the result.
        account.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + token + ";HttpOnly", context);
        account.setUserInfo(Account.INFOKEY_SIGNIN, "1", context);
        account.setUserInfo(Account.INFOKEY_HASPHONE, "1", context);
        // Cleared so that messages from an earlier test cannot satisfy lastMessage.
        UnityPlayer.SENT_MESSAGES.clear();
    }

    @After
    public void tearDown() {
        // Clears PayTask's queued answer so it cannot reach the next test.
        PayTask.setNextResult(null);
    }

    private JSONObject lastMessage(String callback) throws Exception {
        JSONObject found = null;
        // Iterates over an array copy because messages may be appended from another thread
        // meanwhile. Each later match replaces the earlier one, so the newest message with that
        // callback wins; with no match the result is null.
        for (String[] sent : UnityPlayer.SENT_MESSAGES.toArray(new String[0][])) {
            JSONObject message = new JSONObject(sent[2]);
            if (callback.equals(message.optString("callback"))) {
                found = message;
            }
        }
        return found;
    }

    @Test
    public void theGamesPayJsonReachesPayClientAndItsResultReachesTheGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // pay is called only after OnInitResult has arrived, that is, once the game's SDK
        // initialisation has answered.
        TestSupport.await(() -> {
            try {
                return lastMessage("OnInitResult") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // amount 6 reaches PayClient as a float and shows up in the intent as "6.0". orderId
        // becomes the INTENT_LIST extra.
        game.pay(new JSONObject().put("userId", "u1").put("channel", "c1").put("serverId", "s1").put("amount", 6)
                .put("notifyUrl", "http://game/notify").put("roleId", "r1").put("roleName", "hero").put("ext", "x")
                .put("productName", "60 gems").put("productId", "gems60").put("orderId", "game-order-1").toString());

        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("game-order-1", intent.getStringExtra(PayClient.INTENT_LIST));
        assertEquals("6.0", intent.getStringExtra(PayClient.INTENT_MONEY));

        // The cashier page makes the order and pays; the Alipay stand-in is told to answer "paid".
        PayActivity page = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        WebView web = page.findViewById(Utils.getId(page, "web"));
        // The cashier page's script reaches native code through the JavaScript interface named
        // pay, and the test calls that object directly.
        PayJSObject pay = (PayJSObject) shadowOf(web).getJavascriptInterface("pay");
        JSONObject info = new JSONObject(pay.getListInfo());
        assertEquals("game-order-1", info.getString("idThird"));
        JSONObject order = new JSONObject(PayClientTest.http(
                Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=createOrder",
                "info=" + URLEncoder.encode(info.toString(), "UTF-8"),
                CookieManager.getInstance().getCookie(PayActivity.URL)));
        // Status 9000 is the answer that Pay2345Test shows turning into paySuccess.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        pay.payUseAlipay(order.getString("alipay"));

        TestSupport.await(() -> {
            try {
                return lastMessage("OnPayResult") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject data = lastMessage("OnPayResult").getJSONObject("data");
        assertTrue(data.getBoolean("success"));
        // A paid answer reaches the game as success true with code "1".
        assertEquals("1", data.getString("code"));
        assertEquals("game-order-1", data.getString("orderId"));
        String[] sent = UnityPlayer.SENT_MESSAGES.get(UnityPlayer.SENT_MESSAGES.size() - 1);
        // The pay result is sent to the SDKCallbackRouter object's OnSDKCallback method.
        assertEquals("SDKCallbackRouter", sent[0]);
        assertEquals("OnSDKCallback", sent[1]);
    }
}
