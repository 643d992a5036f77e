/*
 * Exercises the settings list, the password change page, the bill list and the detail screen's
 * handling of tags. Each test runs against a server from StandInServer.start(), with a player
 * signed in locally by SignedIn.player. start builds an activity from an intent carrying a
 * fragment tag and idles the main looper before returning it. root and type then reach views by
 * their id names. passwordPage fills the three password fields and clicks submit. The tests then
 * wait on a toast, on the activity finishing, or on the server's state. The bill test puts orders
 * straight into server.state.orders before the page loads them.
 */
package com.elnezo.account.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drareria.pay.utils.MD5Utils;
import com.elnezo.TestSupport;
import com.elnezo.account.model.Account;
import com.elnezo.account.floating.person.PersonBillActivity;
import com.elnezo.account.floating.person.PersonSettingActivity;
import com.elnezo.account.floating.person.PersonSettingDetailActivity;
import com.elnezo.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.State;

/** The settings pages, the password change and the bill list. */
@RunWith(RobolectricTestRunner.class)
public class PersonPagesTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Because DAY is a long, ages like 60
     * * DAY = 5,184,000,000 stay exact even though they are above the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    /**
     * The tag goes under the extra "key_tag_fragment". PersonBillActivity is started with a null
     * tag, so that extra is null for it.
     */
    private static <T extends Activity> T start(Class<T> type, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("key_tag_fragment", tag);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets fragment commits and posted layout work finish, so callers can look views up
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, String id, String text) {
        ((TextView) SignedIn.view(root(activity), id)).setText(text);
    }

    /**
     * The submit button must start disabled and become enabled only once all three fields hold
     * text. Both states are asserted before the click.
     */
    private static PersonSettingDetailActivity passwordPage(String oldPassword, String newPassword, String again) {
        PersonSettingDetailActivity page = start(PersonSettingDetailActivity.class, PersonSettingDetailActivity.changePasswordFragmentTag);
        View submit = SignedIn.view(root(page), "tv_submit_password");
        assertFalse(submit.isEnabled());
        type(page, "tv_old_password", oldPassword);
        type(page, "tv_password", newPassword);
        type(page, "tv_password_again", again);
        assertTrue(submit.isEnabled());
        submit.performClick();
        return page;
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        State.Account player = SignedIn.player(server, "secret1", "");
        PersonSettingDetailActivity page = passwordPage("wrong99", "newpass1", "newpass1");

        // The password request is asynchronous, so the test polls until the latest toast carries
        // the wrong-password text.
        TestSupport.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server-side hash is still the MD5 of "secret1", and the page stays open for another
        // try.
        assertEquals(MD5Utils.string2MD5("secret1"), player.passwordMd5);
        assertFalse(page.isFinishing());
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedBeforeSending() throws Exception {
        State.Account player = SignedIn.player(server, "secret1", "");
        // The request count is taken first, so only requests made after this point are searched.
        int before = server.requests.size();
        passwordPage("secret1", "newpass1", "newpass2");

        // The mismatch toast is already there right after the click, with no wait, because the
        // check happens on the device before any request.
        assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
        // The absence of a request cannot be awaited, so the test sleeps to give any stray request
        // time to reach the server.
        Thread.sleep(300);
        assertFalse(server.requests.subList(before, server.requests.size()).contains("clientapi/password"));
        assertEquals(MD5Utils.string2MD5("secret1"), player.passwordMd5);
    }

    @Test
    public void theRightOldPasswordChangesItAndKeepsThePlayerSignedIn() {
        State.Account player = SignedIn.player(server, "secret1", "");
        PersonSettingDetailActivity page = passwordPage("secret1", "newpass1", "newpass1");

        // The page finishes itself once the server accepts the change.
        TestSupport.await(page::isFinishing);
        assertEquals(MD5Utils.string2MD5("newpass1"), player.passwordMd5);
        // The stored cookie has the form "I=<token>;HttpOnly". Cutting after "I=" and before the
        // first ';' gives the session token.
        String cookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, page);
        String token = cookie.substring("I=".length(), cookie.indexOf(';'));
        // The server still maps that token to the player, so changing the password did not end the
        // session.
        assertEquals(player.uid, server.state.sessions.get(token));
    }

    /**
     * Builds a paid or unpaid order for the player, timed age milliseconds before now, with an id
     * from SignedIn.unique.
     */
    private static State.Order order(State.Account player, String money, long age, boolean paid) {
        State.Order order = new State.Order();
        order.orderId = SignedIn.unique("o");
        order.uid = player.uid;
        order.productName = money + "元礼包";
        order.money = money;
        order.paid = paid;
        order.time = System.currentTimeMillis() - age;
        return order;
    }

    private static String money(ListView list, int position) {
        // Builds the row view straight from the adapter, with no view to recycle, and reads its
        // money text.
        return ((TextView) SignedIn.view(list.getAdapter().getView(position, null, list), "item_money")).getText().toString();
    }

    @Test
    public void theBillListShowsAnotherPeriodWhenChosen() {
        // other is signed in first. The later player call overwrites the local user info, so
        // player is the one signed in.
        State.Account other = SignedIn.player(server, "secret1", "");
        State.Account player = SignedIn.player(server, "secret1", "");
        // The orders are 30 at 20 days, 6 at 3 days and 98 at 60 days, all paid. Then come an
        // unpaid 12 from 1 day ago and a 45 belonging to the other account.
        server.state.orders.add(order(player, "30", 20 * DAY, true));
        server.state.orders.add(order(player, "6", 3 * DAY, true));
        server.state.orders.add(order(player, "98", 60 * DAY, true));
        server.state.orders.add(order(player, "12", DAY, false));
        server.state.orders.add(order(other, "45", DAY, true));

        PersonBillActivity bills = start(PersonBillActivity.class, null);
        ListView list = SignedIn.view(root(bills), "listview");
        TestSupport.await(() -> list.getAdapter() != null);
        // The first period shows only the 6 order. The 20- and 60-day orders fall outside it, and
        // the unpaid order and the other account's order never show.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("¥ 6", money(list, 0));

        SignedIn.view(root(bills), "rl_time_select").performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        // Picking the second period option reloads the list. It then holds the 6 and the 30,
        // newest first, while the 60-day order stays out.
        periods.findViewById(Utils.getId(bills, "bill_time_text2")).performClick();
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("最近30天", ((TextView) SignedIn.view(root(bills), "tv_time")).getText().toString());
        assertEquals("¥ 6", money(list, 0));
        assertEquals("¥ 30", money(list, 1));
        // Choosing a period also closes the period dialog.
        assertFalse(periods.isShowing());
    }

    @Test
    public void theSettingsRowsOpenTheirPages() {
        SignedIn.player(server, "secret1", "");
        PersonSettingActivity settings = start(PersonSettingActivity.class, PersonSettingActivity.privateFragmentTag);
        // Each row id is paired with the tag the detail activity must receive when that row is
        // clicked.
        String[][] rows = {
                {"rl_showpassword", PersonSettingDetailActivity.changePasswordFragmentTag},
                {"rl_phone_number", PersonSettingDetailActivity.bindTelFragmentTag},
                {"rl_pay", PersonSettingDetailActivity.payFragmentTag},
                {"rl_customer", PersonSettingDetailActivity.customerServiceFragmentTag},
        };
        for (String[] row : rows) {
            SignedIn.view(root(settings), row[0]).performClick();
            // started() takes intents off the queue, so each pass reads the intent started by its
            // own click.
            assertEquals(row[1], SignedIn.started(PersonSettingDetailActivity.class).getStringExtra(PersonSettingDetailActivity.KEY_TAG_FRAGMENT));
        }
        PersonSettingDetailActivity password = start(PersonSettingDetailActivity.class, PersonSettingDetailActivity.changePasswordFragmentTag);
        assertEquals("更改密码", ((TextView) SignedIn.view(root(password), "tv_title")).getText().toString());
    }

    @Test
    public void aTagTheDetailScreenHasNoPageForOpensItEmpty() {
        SignedIn.player(server, "secret1", "");
        // For these three tags the settings activity starts the detail activity and passes the tag
        // on. The detail screen then shows no fragment at all.
        for (String tag : new String[] {PersonSettingActivity.voucherFragmentTag, PersonSettingActivity.giftFragmentTag,
                PersonSettingActivity.eventFragmentTag}) {
            start(PersonSettingActivity.class, tag);
            Intent passedOn = SignedIn.started(PersonSettingDetailActivity.class);
            PersonSettingDetailActivity detail = Robolectric.buildActivity(PersonSettingDetailActivity.class, passedOn).setup().get();
            assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void anAccountOfAnotherSignInHasNoPasswordRow() {
        SignedIn.player(server, "secret1", "");
        // A registration type of "1" hides the password row but leaves the phone row visible.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_REGTYPE, "1", RuntimeEnvironment.getApplication());
        PersonSettingActivity settings = start(PersonSettingActivity.class, PersonSettingActivity.privateFragmentTag);

        assertEquals(View.GONE, SignedIn.view(root(settings), "rl_showpassword").getVisibility());
        assertEquals(View.VISIBLE, SignedIn.view(root(settings), "rl_phone_number").getVisibility());
    }
}
