/*
 * Drives the bind-phone page inside PersonSettingDetailActivity against a server from
 * StandInServer.start(). It covers binding a first phone and replacing a phone that is already
 * bound. setUp initialises AppUtil and sets the game id "g1". It also registers an Events receiver
 * on the default EventBus, so BindPhoneSuccessEvent posts are collected, and tearDown unregisters
 * it. signIn stores a session cookie and user id locally and must run before openPage, which
 * builds the activity and grabs the fragment's five views. The codes the server sends are read
 * from AuthEndpoints.codes, keyed "uid:purpose".
 */
package com.elnezo.account.floating.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.person.PersonSettingDetailActivity;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.BindPhoneSuccessEvent;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AuthEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** The bind-phone page as the personal centre opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BindTelFragmentTest {

    /** Receives what the page posts. */
    public static class Events {
        /**
         * Filled only by onEventMainThread. The tests read its size after their awaits return.
         */
        public final List<Object> received = new CopyOnWriteArrayList<>();

        /**
         * This EventBus finds handlers by the method name onEventMainThread and the parameter
         * type, so renaming the method stops delivery.
         */
        public void onEventMainThread(BindPhoneSuccessEvent event) {
            received.add(event);
        }
    }

    private StandInServer server;
    private Application app;
    private final Events events = new Events();
    private PersonSettingDetailActivity activity;
    private EditText tel;
    private EditText code;
    private TextView send;
    private TextView submit;
    private TextView error;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        new PreferebceManager(app).setGameId("g1");
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private State.Account signIn(String name) {
        // The nanoTime suffix keeps names apart across calls. The local user info gets no phone
        // fields here, so the page opens in bind mode unless a test sets them.
        State.Account account = server.state.addAccount(name + System.nanoTime(), "pw");
        Account local = Account.getExistedInstance();
        local.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + server.state.signIn(account) + ";HttpOnly", app);
        local.setUserInfo(Account.INFOKEY_SIGNIN, "1", app);
        local.setUserInfo(Account.INFOKEY_USERID, account.uid, app);
        return account;
    }

    private static String newPhone() {
        // The number is "139" followed by the last 8 digits of nanoTime, zero-padded. For example,
        // nanoTime 1234567890123 gives 67890123, so the number is "13967890123", always 11 digits.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private void openPage() {
        Intent intent = new Intent(app, PersonSettingDetailActivity.class)
                .putExtra(PersonSettingDetailActivity.KEY_TAG_FRAGMENT, PersonSettingDetailActivity.bindTelFragmentTag);
        activity = Robolectric.buildActivity(PersonSettingDetailActivity.class, intent).setup().get();
        // The fragment is found by the same tag put into the intent. The views are looked up under
        // the fragment's own view.
        View page = activity.getSupportFragmentManager().findFragmentByTag(PersonSettingDetailActivity.bindTelFragmentTag).getView();
        tel = page.findViewById(Utils.getId(activity, "et_bind_tel"));
        code = page.findViewById(Utils.getId(activity, "et_bind_code"));
        send = page.findViewById(Utils.getId(activity, "tv_bind_send_code"));
        submit = page.findViewById(Utils.getId(activity, "tv_bind_submit"));
        error = page.findViewById(Utils.getId(activity, "tv_bind_error"));
    }

    /** Sends a code and returns it as the SMS gateway delivered it. */
    private String sendCode(String uid, String purpose) {
        // Dropping any earlier code for this key means the await below can only be satisfied by
        // the new send.
        AuthEndpoints.codes.remove(uid + ":" + purpose);
        send.performClick();
        // The test waits for both the stored code and the countdown label, so the send has fully
        // finished on both sides.
        TestSupport.await(() -> AuthEndpoints.codes.containsKey(uid + ":" + purpose) && send.getText().toString().endsWith("秒后重发"));
        return AuthEndpoints.codes.get(uid + ":" + purpose).code;
    }

    private void submitCode(String value) {
        code.setText(value);
        submit.performClick();
        // The wait ends when submit is enabled again after a refusal, or when the activity
        // finishes after a success.
        TestSupport.await(() -> submit.isEnabled() || activity.isFinishing());
    }

    @Test
    public void bindingAPhoneWithTheServersCode() {
        State.Account account = signIn("binder");
        State.Account other = server.state.addAccount("other" + System.nanoTime(), "pw");
        other.phone = newPhone();
        String phone = newPhone();
        openPage();

        // A phone another account has is refused.
        tel.setText(other.phone);
        send.performClick();
        // After the refusal the send button is enabled again and the error text is shown.
        TestSupport.await(send::isEnabled);
        assertEquals("该手机号已被其他账号绑定", error.getText().toString());

        tel.setText(phone);
        String sent = sendCode(account.uid, "bind");

        // Any code other than the one sent is wrong. "111111" is used only when the real code
        // happens to be "000000".
        submitCode(sent.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误或已过期", error.getText().toString());
        // A wrong code changes nothing: the account still has no phone on the server, and no event
        // is posted.
        assertEquals("", account.phone);
        assertTrue(events.received.isEmpty());

        submitCode(sent);
        assertTrue(activity.isFinishing());
        assertEquals(phone, account.phone);
        assertEquals(1, events.received.size());
        // Success updates the local user info as well: it now records having a phone, and the new
        // number is stored.
        assertTrue(Account.getExistedInstance().hasPhone(app));
        assertEquals(phone, Account.getExistedInstance().getUserInfo(Account.INFOKEY_PHONENUMBER, app));
    }

    @Test
    public void changingTheBoundPhoneNeedsTheOldPhonesCodeFirst() {
        State.Account account = signIn("changer");
        // Setting the phone on the server and locally, with INFOKEY_HASPHONE "1", makes the page
        // open in change mode.
        account.phone = newPhone();
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_PHONENUMBER, account.phone, app);
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_HASPHONE, "1", app);
        String oldPhone = account.phone;
        String newPhone = newPhone();
        openPage();

        assertFalse(tel.isEnabled());
        // The old number is shown masked: the first three digits, "****", then the digits from
        // index 7 on. For example, "13967890123" shows as "139****0123".
        assertEquals(oldPhone.substring(0, 3) + "****" + oldPhone.substring(7), tel.getText().toString());
        // The code for the "verify" purpose proves the old phone. It unlocks the field but keeps
        // the page open.
        submitCode(sendCode(account.uid, "verify"));
        assertTrue(tel.isEnabled());
        assertFalse(activity.isFinishing());

        tel.setText(newPhone);
        // The code for the "edit" purpose then binds the new number and finishes the page.
        submitCode(sendCode(account.uid, "edit"));

        assertTrue(activity.isFinishing());
        assertEquals(newPhone, account.phone);
        assertEquals(1, events.received.size());
        assertEquals(newPhone, Account.getExistedInstance().getUserInfo(Account.INFOKEY_PHONENUMBER, app));
    }
}
