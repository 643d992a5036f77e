/*
 * Covers phone-number sign-in: entering the number, the optional picture captcha, the SMS code
 * page, registering an unknown number, and replies that arrive after their page has closed. Tests
 * read the sent codes from AccountEndpoints.smsCodes and the captcha answer from
 * lastCaptchaAnswer, so they can type right and wrong values. AccountEndpoints.codesWithoutCaptcha
 * is static; tests set it to 0 to make the captcha appear, so setUp saves it and tearDown restores
 * it. closeBeforeTheCodeComes swaps the LoginCode endpoint for one that holds its reply until the
 * page is closed, and puts the original back afterwards.
 */
package com.elnezo.account;

import static com.elnezo.account.SigninDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareria.user.UserClient;
import com.elnezo.account.model.Account;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    /**
     * Tag names under which the driver finds the phone page, the picture captcha page and the code
     * page.
     */
    private static final String PHONE_PAGE = "signInByPhone";
    private static final String CAPTCHA_PAGE = "sendCode";
    private static final String CODE_PAGE = "sign_input_code";

    private StandInServer server;
    private Context context;
    private SigninDriver driver;
    /**
     * The value of the static before the test, restored in tearDown so a test that sets it to 0
     * does not affect the others.
     */
    private int codesWithoutCaptcha;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        codesWithoutCaptcha = AccountEndpoints.codesWithoutCaptcha;
    }

    @After
    public void tearDown() {
        driver.close();
        AccountEndpoints.codesWithoutCaptcha = codesWithoutCaptcha;
    }

    private static String newPhone() {
        // An 11-digit number: 139 followed by nanoTime mod 10^8 padded to eight digits, for
        // example 13900001234.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private State.Account playerWithPhone() {
        // The account is created with a null password and signs in only through its phone code.
        State.Account player = server.state.addAccount("phone" + System.nanoTime() % 100000000, null);
        player.phone = newPhone();
        player.realNameStatus = 1;
        return player;
    }

    private void openAndEnter(String phone) {
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        assertTrue(driver.showing(PHONE_PAGE));
        driver.click(driver.view(PHONE_PAGE, "readcheck"));
        driver.type(PHONE_PAGE, "et_phonenumber", phone);
        driver.click(driver.view(PHONE_PAGE, "tv_signin"));
    }

    private String sentCode(String phone) {
        return AccountEndpoints.smsCodes.get(phone).code;
    }

    @Test
    public void phoneSignInWithTheCodeTheServerSent() {
        State.Account player = playerWithPhone();

        // A short number is refused on the page, before any request.
        openAndEnter(player.phone.substring(0, 7));
        // The seven-digit prefix fails the page's own length check. The page stays, and the server
        // stores no code for that prefix.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.showing(PHONE_PAGE));
        assertNull(AccountEndpoints.smsCodes.get(player.phone.substring(0, 7)));

        driver.type(PHONE_PAGE, "et_phonenumber", player.phone);
        driver.click(driver.view(PHONE_PAGE, "tv_signin"));
        await(() -> driver.showing(CODE_PAGE));
        assertEquals(player.phone, ((TextView) driver.view(CODE_PAGE, "tv_mobile")).getText().toString());
        // The code the server stored for this phone, read from the server so the test knows both
        // the right value and a wrong one.
        String code = sentCode(player.phone);

        // A wrong code is refused and shown.
        driver.type(CODE_PAGE, "et_verifycode_input", code.equals("000000") ? "111111" : "000000");
        TextView error = driver.view(CODE_PAGE, "tv_passworderror");
        // No submit is clicked: the code is checked once it is typed, and the error appears when
        // the server's refusal comes back.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误或已过期", error.getText().toString());
        assertFalse(driver.called);

        // Typing the right code signs in directly.
        driver.type(CODE_PAGE, "et_verifycode_input", code);
        driver.awaitResult();
        assertTrue(driver.isSignIn);
        assertEquals(player.uid, driver.user.uId);
        // A phone sign-in leaves registration type "2" in the local account.
        assertEquals("2", Account.getExistedInstance().getUserInfo(Account.INFOKEY_REGTYPE, context));
    }

    @Test
    public void thePictureCaptchaComesFirstWhenTheServerAsksForIt() {
        // At 0, the server asks for the picture captcha on the first code request.
        AccountEndpoints.codesWithoutCaptcha = 0;
        State.Account player = playerWithPhone();

        openAndEnter(player.phone);
        await(() -> driver.showing(CAPTCHA_PAGE));
        ImageView picture = driver.view(CAPTCHA_PAGE, "ic_verifycode");
        // The picture loads asynchronously, so its first drawable is awaited before anything is
        // typed.
        await(() -> picture.getDrawable() != null);

        // A wrong answer is refused, and a new picture comes.
        Drawable first = picture.getDrawable();
        driver.type(CAPTCHA_PAGE, "et_verifycode", "wrong");
        driver.click(driver.view(CAPTCHA_PAGE, "btn_get_msgcode"));
        await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()) && picture.getDrawable() != first);
        // A wrong captcha answer sends no SMS code.
        assertNull(AccountEndpoints.smsCodes.get(player.phone));

        driver.type(CAPTCHA_PAGE, "et_verifycode", AccountEndpoints.lastCaptchaAnswer);
        driver.click(driver.view(CAPTCHA_PAGE, "btn_get_msgcode"));
        // The right answer leads to the code page, and the captcha page is removed.
        await(() -> driver.showing(CODE_PAGE));
        assertNull(driver.page(CAPTCHA_PAGE));

        driver.type(CODE_PAGE, "et_verifycode_input", sentCode(player.phone));
        driver.awaitResult();
        assertEquals(player.uid, driver.user.uId);
    }

    @Test
    public void aNewNumberIsRegisteredByItsCode() {
        String phone = newPhone();

        openAndEnter(phone);
        await(() -> driver.showing(CODE_PAGE));
        assertNull(server.state.byPhone(phone));
        driver.type(CODE_PAGE, "et_verifycode_input", sentCode(phone));
        // A new account has no real-name record, so the SDK marks the authentication dialog as
        // shown and starts AuthenticationActivity. The wait covers both that flag and the local
        // sign-in.
        await(() -> MainDialogFragment.sIsAuthenticationDialogShown
                && Account.getExistedInstance().isLocalAccountSignin(context));

        State.Account made = server.state.byPhone(phone);
        assertNotNull(made);
        assertEquals(made.uid, Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
        assertEquals(phone, Account.getExistedInstance().getUserInfo(Account.INFOKEY_PHONENUMBER, context));
        // The new player has no real-name record yet: the check opens over the dialog.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCodeThatComesAfterItsPageWasClosedIsDropped() throws Exception {
        State.Account player = playerWithPhone();

        // The picture captcha page: the player answers, asks for the code, and closes the page.
        AccountEndpoints.codesWithoutCaptcha = 0;
        openAndEnter(player.phone);
        await(() -> driver.showing(CAPTCHA_PAGE));
        ImageView picture = driver.view(CAPTCHA_PAGE, "ic_verifycode");
        await(() -> picture.getDrawable() != null);
        driver.type(CAPTCHA_PAGE, "et_verifycode", AccountEndpoints.lastCaptchaAnswer);
        // A null answer lets the original endpoint reply normally. Once the page is closed, no
        // code page may appear from that reply.
        closeBeforeTheCodeComes(CAPTCHA_PAGE, "btn_get_msgcode", null);
        assertNull(driver.page(CAPTCHA_PAGE));
        assertNull(driver.page(CODE_PAGE));
        assertTrue(driver.showing(PHONE_PAGE));

        // The code page: the player asks for a new code, and closes the page.
        AccountEndpoints.codesWithoutCaptcha = codesWithoutCaptcha;
        driver.type(PHONE_PAGE, "et_phonenumber", player.phone);
        driver.click(driver.view(PHONE_PAGE, "tv_signin"));
        await(() -> driver.showing(CODE_PAGE));
        // The resend button makes a second LoginCode request while the code page is open.
        closeBeforeTheCodeComes(CODE_PAGE, "tv_re_msgcode", null);
        assertNull(driver.page(CODE_PAGE));

        assertTrue(driver.showing(PHONE_PAGE));
        assertFalse(driver.called);
    }

    @Test
    public void closingTheDialogBeforeTheCodeRequestFailsDoesNotCrash() throws Exception {
        State.Account player = playerWithPhone();
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        driver.click(driver.view(PHONE_PAGE, "readcheck"));
        driver.type(PHONE_PAGE, "et_phonenumber", player.phone);
        // The refusal reaches the page after it has gone.
        closeBeforeTheCodeComes(PHONE_PAGE, "tv_signin", request -> StandInServer.answer(500, "发送失败，请稍后再试"));
        assertNull(AccountEndpoints.smsCodes.get(player.phone));
    }

    /**
     * Taps the page's button, closes the page while the server holds the code, then lets it answer
     * (with its own answer, or as the given endpoint does).
     */
    private void closeBeforeTheCodeComes(String page, String button, StandInServer.Endpoint answer) throws Exception {
        // The latch is released only after the close click, so the server thread holds its reply
        // until the page is gone. The 10-second bound keeps a stuck run from hanging forever.
        CountDownLatch closed = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        // server.on returns the endpoint it replaces. Keeping it in a one-element array lets the
        // new handler fall through to it, and lets the finally block put it back.
        StandInServer.Endpoint[] send = new StandInServer.Endpoint[1];
        send[0] = server.on("clientapi/sms/LoginCode", request -> {
            asked.set(true);
            closed.await(10, TimeUnit.SECONDS);
            try {
                return (answer != null ? answer : send[0]).handle(request);
            } finally {
                // Set in finally, so the wait below ends even when the handler throws.
                answered.set(true);
            }
        });
        try {
            driver.click(driver.view(page, button));
            // Waiting until the request has reached the server ensures the close really comes
            // before the reply.
            await(asked::get);
            driver.click(driver.view(page, "ib_closebutton1"));
            closed.countDown();
            await(answered::get);
            // The sleep gives the reply time to reach the client, and idle then runs whatever it
            // queued on the main looper against the closed page.
            Thread.sleep(300);
            SigninDriver.idle();
        } finally {
            // The original endpoint is restored even when a step above fails, so later tests see
            // normal LoginCode behaviour.
            server.on("clientapi/sms/LoginCode", send[0]);
        }
    }
}
