/*
 * Robolectric tests of the sign-up page, which is opened by posting a ToSignupEvent on the
 * process-wide EventBus. openSignUpPage opens the dialog, waits for the page's captcha query to
 * open a new server session, then ticks the agreement. register fills in the name and password and
 * submits them, and awaitError and awaitSignedUp poll for the page's error line or for the stored
 * user name. setUp raises the server's captcha threshold to Integer.MAX_VALUE and tearDown puts
 * the saved value back, because AccountEndpoints keeps it in a static field. Tests that replace a
 * server endpoint put it back in a finally block.
 */
package com.elnezo.account;

import static com.elnezo.account.SigninDriver.await;
import static com.elnezo.account.SigninDriver.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareria.user.UserClient;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.ToSignupEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String PAGE = "signup";

    private StandInServer server;
    private Context context;
    private SigninDriver driver;
    /**
     * The threshold that was in force before this test, restored in tearDown.
     */
    private int signUpsWithoutCaptcha;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        driver = new SigninDriver();
        signUpsWithoutCaptcha = AccountEndpoints.signUpsWithoutCaptcha;
        // Unless a test asks for it, the server wants no captcha however many names it has seen.
        AccountEndpoints.signUpsWithoutCaptcha = Integer.MAX_VALUE;
    }

    @After
    public void tearDown() {
        driver.close();
        AccountEndpoints.signUpsWithoutCaptcha = signUpsWithoutCaptcha;
    }

    /** Opens the dialog on the sign-up page (nothing in the dialog leads there; the event does). */
    private void openSignUpPage() {
        // Counted before opening, so the await below waits for this page's own session and not one
        // left by an earlier test.
        int sessions = AccountEndpoints.signUpSessions.size();
        driver.open(() -> new UserClient().signIn(driver.game, driver, "game_test"));
        EventBus.getDefault().post(new ToSignupEvent());
        SigninDriver.idle();
        assertTrue(driver.showing(PAGE));
        assertEquals(View.VISIBLE, driver.frame("tv_title_content").getVisibility());
        // The page asks whether a captcha is needed, which opens its sign-up session.
        await(() -> AccountEndpoints.signUpSessions.size() > sessions);
        try {
            // The session is counted once the request reaches the server, before its answer is
            // back. The pause and the idle after it let that answer reach the page before the test
            // types.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Wrapped in an AssertionError so the helper needs no throws clause.
            throw new AssertionError(e);
        }
        SigninDriver.idle();
        driver.click(driver.view(PAGE, "readcheck"));
    }

    private void register(String name, String password) {
        driver.type(PAGE, "et_username", name);
        driver.type(PAGE, "et_password", password);
        driver.click(driver.view(PAGE, "tv_signup"));
    }

    private void awaitError(String message) {
        TextView error = driver.view(PAGE, "tv_passworderror");
        // Both the visibility and the exact text must match, so an earlier error still on screen
        // ends the wait only if its text is the same.
        await(() -> error.getVisibility() == View.VISIBLE && message.equals(error.getText().toString()));
    }

    private void awaitSignedUp(String name) {
        await(() -> MainDialogFragment.sIsAuthenticationDialogShown
                && name.equals(Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERNAME, context)));
    }

    @Test
    public void theSignUpPageRegistersANewNameAndRefusesATakenOne() throws Exception {
        // The nanoTime suffix has at most eight digits, which makes a clash with accounts already
        // in the server state unlikely.
        State.Account taken = server.state.addAccount("taken" + System.nanoTime() % 100000000, md5("secret1"));
        openSignUpPage();

        register(taken.name, "pass1234");
        // The refusal of a taken name comes from the server, so it is awaited rather than checked
        // at once.
        awaitError("该用户名已被注册");

        String name = "newbie" + System.nanoTime() % 100000000;
        register(name, "pass1234");
        awaitSignedUp(name);

        State.Account made = server.state.accounts.get(name);
        assertNotNull(made);
        assertEquals(md5("pass1234"), made.passwordMd5);
        assertEquals(made.uid, Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
        // After a successful sign-up, the name is a key in the passwordFile shared preferences.
        assertTrue(context.getSharedPreferences("passwordFile", 0).contains(name));
        // A new player has no real-name record: the check opens over the dialog.
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badInputIsRefusedOnThePage() {
        openSignUpPage();

        register("a", "pass1234");
        // A one-character name and a three-character password each get their own message. The text
        // must match exactly, including the trailing space in the first one.
        awaitError("最少2个字符 ");
        register("goodname", "123");
        awaitError("您输入的密码位数过短");
    }

    @Test
    public void whenTheServerWantsACaptchaTheAnswerIsNeeded() {
        // With 0, the server asks for a captcha on the very first sign-up; tearDown restores the
        // saved value.
        AccountEndpoints.signUpsWithoutCaptcha = 0;
        openSignUpPage();
        View captchaRow = driver.view(PAGE, "ll_verifycode");
        ImageView picture = driver.view(PAGE, "ic_verifycode");
        // Waits for the captcha row and for its picture, which loads asynchronously.
        await(() -> captchaRow.getVisibility() == View.VISIBLE && picture.getDrawable() != null);

        String name = "capped" + System.nanoTime() % 100000000;
        register(name, "pass1234");
        // Submitting with the captcha field empty gives the missing-answer message.
        awaitError("请输入验证码");

        // Kept so the fresh picture can be told apart from it by reference.
        Drawable first = picture.getDrawable();
        driver.type(PAGE, "et_verifycode", "x");
        register(name, "pass1234");
        awaitError("请输入正确的验证码");

        // A new picture comes with the refusal; its answer lets the name through.
        await(() -> picture.getDrawable() != first);
        // lastCaptchaAnswer belongs to the newest picture the server made, which is the one now on
        // screen.
        driver.type(PAGE, "et_verifycode", AccountEndpoints.lastCaptchaAnswer);
        register(name, "pass1234");
        awaitSignedUp(name);
        assertNotNull(server.state.accounts.get(name));
    }

    @Test
    public void aCaptchaFetchWithoutAPictureStillCallsBack() {
        // on returns the endpoint it replaces, which finally puts back. A 204 with an empty body
        // means the fetch gets no picture.
        StandInServer.Endpoint captcha = server.on("captcha",
                request -> new StandInServer.Response(204, "image/png", new byte[0]));
        try {
            AtomicBoolean called = new AtomicBoolean();
            // Holds a real bitmap at the start, so a null afterwards can only come from the
            // callback.
            Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
            // The callback must run even when no picture decodes, and then it gets null.
            new SignUpController(context).getVerifyCode(bitmap -> {
                got[0] = bitmap;
                called.set(true);
            });
            await(called::get);
            assertNull(got[0]);
        } finally {
            server.on("captcha", captcha);
        }
    }

    @Test
    public void closingTheDialogWhileTheRegistrationIsUnderwayDoesNotCrash() {
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        StandInServer.Endpoint[] registration = new StandInServer.Endpoint[1];
        // registration[0] receives the endpoint being replaced, so the wrapper blocks the request
        // until it is released and then hands it on to that endpoint. This way the dialog is
        // closed while the request is still in flight.
        registration[0] = server.on("clientapi/reg/Username", request -> {
            arrived.countDown();
            // Waits at most 15 s; if the test fails first, finally releases it.
            release.await(15, TimeUnit.SECONDS);
            return registration[0].handle(request);
        });
        try {
            openSignUpPage();
            String name = "closed" + System.nanoTime() % 100000000;
            register(name, "pass1234");
            await(() -> arrived.getCount() == 0);
            View close = driver.frame("ib_closebutton1");
            // isShown checks that the close button and all its parents are visible, so a player
            // could reach it while the request is pending.
            assertTrue(close.isShown());
            driver.click(close);
            // Released only after the close click, so the answer arrives after the dialog is gone.
            release.countDown();
            // The name is registered and signed in, though nobody is left to show it.
            await(() -> name.equals(Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERNAME, context)));
            // Idling after the sign-in is stored runs whatever the answer posted to the main
            // looper, where a crash would show up.
            SigninDriver.idle();
        } finally {
            // Released again in case an assertion failed earlier, so the server thread is not left
            // waiting.
            release.countDown();
            server.on("clientapi/reg/Username", registration[0]);
        }
    }
}
