/*
 * Robolectric tests of FloatingActivity, opened on one tab through the type extra and filled from
 * FloatingEndpoints on the StandInServer. Each test signs a player in, adds a gift or event with a
 * unique name, opens the tab, and uses row to poll the list adapter until that name's row appears.
 * tap clicks only after waiting out the double-click guard. The gift tests check the dialog and
 * the stored claims for a first claim, a repeat claim, a gift that is sold out and a gift for
 * phone owners. Other tests cover an avatar sent in two parts, pages restored from the back stack,
 * and joining an event from its detail page.
 */
package com.elnezo.account.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.fragment.EventFragment;
import com.elnezo.account.floating.fragment.GiftFragment;
import com.elnezo.account.floating.fragment.PrivateFragment;
import com.elnezo.account.floating.person.PersonEventDetailActivity;
import com.elnezo.account.floating.person.PersonSettingDetailActivity;
import com.elnezo.account.model.Account;
import com.elnezo.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.FloatingEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** The personal centre's tabs, each filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    private static FloatingActivity open(String tab) {
        // The type extra names the tab the menu opens on, and the tests pass the tab titles.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingActivity.class).putExtra("type", tab);
        return Robolectric.buildActivity(FloatingActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T page(FloatingActivity menu, Class<T> type) {
        // Searches only the activity's top-level fragments, and the first instance of the type
        // wins.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** The row of the list whose title view reads title, once the server's answer is in it. */
    private static View row(Fragment page, String titleId, String title) {
        ListView list = SignedIn.view(page.getView(), "lv_gift");
        View[] found = new View[1];
        // Each round builds every row through getView with a null convertView, allows for an
        // adapter that is not set yet, and stops at the first row whose title matches.
        TestSupport.await(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (title.equals(((TextView) SignedIn.view(row, titleId)).getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        // The returned row was built by getView for this check; it is not one of the ListView's
        // children.
        return found[0];
    }

    /** Clicks as a player does, after the SDK's double-click guard has let go. */
    private static void tap(View view) {
        // One call to the guard, then a second of main-looper time, which also moves Robolectric's
        // SystemClock, so the click that follows is not taken as a double click.
        Utils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static String shownCode(Dialog dialog) {
        // The text view gift_code in the code dialog holds the code shown to the player.
        return ((TextView) dialog.findViewById(Utils.getId(dialog.getContext(), "gift_code"))).getText().toString();
    }

    @Test
    public void thePersonalCentreShowsAPictureThatArrivesInParts() throws Exception {
        SignedIn.player(server, "secret1", "");
        // A photo-like picture of about 30 KB, more than the download stream buffers at once.
        BufferedImage photo = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same random pixels on every run, and noise compresses poorly, which
        // keeps the PNG large.
        photo.setRGB(0, 0, 100, 100, new Random(1).ints(100 * 100).toArray(), 0, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        byte[] body = png.toByteArray();
        // A picture host whose answer comes in two parts, as over a slow network.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/avatar.png", exchange -> {
            // The full length is declared up front, so the client keeps reading across the pause.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends the first 1024 bytes, flushes, pauses 300 ms, then sends the rest; a
                // reader that treats one read as the whole image would decode a cut-off picture.
                out.write(body, 0, 1024);
                out.flush();
                Thread.sleep(300);
                out.write(body, 1024, body.length - 1024);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        pictures.start();
        try {
            String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/avatar.png";
            // The avatar address is stored in Account before the menu opens, so the page loads it
            // from this host.
            Account.getExistedInstance().setUserInfo(Account.INFOKEY_AVARTARURL, url, RuntimeEnvironment.getApplication());
            FloatingActivity menu = open("个人中心");
            ImageView avatar = SignedIn.view(menu.getWindow().getDecorView(), "avartar");
            // The loader shows the SDK's icon until the player's picture has come.
            Bitmap icon = ((BitmapDrawable) menu.getResources().getDrawable(Utils.getDrawable(menu, "_2345icon"))).getBitmap();
            // Compared by reference with the icon's bitmap; any other bitmap means the download
            // has replaced it.
            TestSupport.await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != icon);
        } finally {
            // Stopped with no delay, whether or not the wait passed.
            pictures.stop(0);
        }
    }

    @Test
    public void aClaimedGiftShowsItsCodeAndASecondClaimTheSameCode() {
        State.Account player = SignedIn.player(server, "secret1", "");
        String name = SignedIn.unique("新手礼包");
        // Two codes are added: the first claim takes CODE-1 and leaves one, so a second claim that
        // handed out a new code would leave none.
        FloatingEndpoints.Gift gift = FloatingEndpoints.addGift(SignedIn.unique("g"), name, false, "CODE-1", "CODE-2");
        GiftFragment gifts = page(open("礼包"), GiftFragment.class);

        View row = row(gifts, "gift_title", name);
        // Before a claim the button shows the claim label; afterwards it shows the copy-code
        // label.
        assertEquals("抢礼包", ((TextView) SignedIn.view(row, "gift_get")).getText().toString());
        tap(SignedIn.view(row, "gift_get"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("CODE-1", shownCode(first));
        // claimed maps the player's uid to the code the server gave out.
        assertEquals("CODE-1", gift.claimed.get(player.uid));

        // Looked up again to read the button as the list shows it after the claim.
        row = row(gifts, "gift_title", name);
        assertEquals("复制礼包码", ((TextView) SignedIn.view(row, "gift_get")).getText().toString());
        tap(SignedIn.view(row, "gift_get"));
        // Waits for a different dialog object, because the first one stays the latest until
        // another is shown.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("CODE-1", shownCode(ShadowDialog.getLatestDialog()));
        assertEquals(1, gift.codes.size());
    }

    @Test
    public void aGiftSoldOutMeanwhileIsRefused() {
        SignedIn.player(server, "secret1", "");
        String name = SignedIn.unique("限量礼包");
        FloatingEndpoints.Gift gift = FloatingEndpoints.addGift(SignedIn.unique("g"), name, false, "LAST-1");
        GiftFragment gifts = page(open("礼包"), GiftFragment.class);
        View row = row(gifts, "gift_title", name);
        // Another player takes the last code while this one looks at the list.
        gift.claimed.put("another", gift.codes.remove(0));

        tap(SignedIn.view(row, "gift_get"));
        // The refusal comes as a toast, and the row's button then shows the sold-out text.
        TestSupport.await(() -> "礼包已抢光".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("抢光了", ((TextView) SignedIn.view(row(gifts, "gift_title", name), "gift_get")).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGiftForPhoneOwnersLeadsAPlayerWithoutOneToBindingAPhone() {
        SignedIn.player(server, "secret1", "");
        String name = SignedIn.unique("手机礼包");
        // The argument true marks the gift for players who own a phone, which is the case this
        // test covers.
        FloatingEndpoints.Gift gift = FloatingEndpoints.addGift(SignedIn.unique("g"), name, true, "TEL-1");
        GiftFragment gifts = page(open("礼包"), GiftFragment.class);

        tap(SignedIn.view(row(gifts, "gift_title", name), "gift_get"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's binding link starts the settings detail page on its phone-binding fragment.
        dialog.findViewById(Utils.getId(dialog.getContext(), "tv_binding")).performClick();
        Intent bind = SignedIn.started(PersonSettingDetailActivity.class);
        assertEquals(PersonSettingDetailActivity.bindTelFragmentTag, bind.getStringExtra(PersonSettingDetailActivity.KEY_TAG_FRAGMENT));
        // No code was handed out: the claims stay empty and the single code remains.
        assertTrue(gift.claimed.isEmpty());
        assertEquals(1, gift.codes.size());
    }

    private static ActivityController<FragmentActivity> shown(Fragment page) {
        // A bare FragmentActivity hosts the page outside FloatingActivity, and commitNow adds it
        // at once so its view exists when this returns.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    /** Replaces the host's page with another and pops it back, as the back key does. */
    private static void backFromTheBackStack(ActivityController<FragmentActivity> host) {
        FragmentManager fragments = host.get().getSupportFragmentManager();
        // Putting the replace on the back stack destroys the page's view but keeps the fragment,
        // so popping it runs onCreateView again.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // commit is asynchronous; executePendingTransactions applies the replace before the pop.
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
    }

    @Test
    public void theGiftAndSettingsPagesComeBackFromTheBackStack() {
        SignedIn.player(server, "secret1", "");
        String name = SignedIn.unique("回归礼包");
        FloatingEndpoints.addGift(SignedIn.unique("g"), name, false, "BACK-1");
        GiftFragment gifts = new GiftFragment();
        ActivityController<FragmentActivity> host = shown(gifts);
        row(gifts, "gift_title", name);
        backFromTheBackStack(host);
        // The row has to appear again in the rebuilt view.
        row(gifts, "gift_title", name);
        // Each host is torn down before the next one is built.
        host.pause().stop().destroy();

        PrivateFragment settings = new PrivateFragment();
        host = shown(settings);
        backFromTheBackStack(host);
        // A view after the pop shows that the settings page rebuilt its layout.
        assertNotNull(settings.getView());
        host.pause().stop().destroy();
    }

    @Test
    public void anEventIsTakenPartInFromItsDetailPage() {
        State.Account player = SignedIn.player(server, "secret1", "");
        String title = SignedIn.unique("充值返利");
        // ACTIVITIES.size() + 1 gives an id one higher than the number of events already listed.
        FloatingEndpoints.Activity event = FloatingEndpoints.addActivity(FloatingEndpoints.ACTIVITIES.size() + 1, title, "立即参与");
        event.keyword = "返利";
        EventFragment events = page(open("活动"), EventFragment.class);

        SignedIn.view(row(events, "event_title", title), "btn_detail").performClick();
        Intent intent = SignedIn.started(PersonEventDetailActivity.class);
        // The detail page is built from the intent that the list click started.
        PersonEventDetailActivity detail = Robolectric.buildActivity(PersonEventDetailActivity.class, intent).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals(title, ((TextView) SignedIn.view(page, "event_title")).getText().toString());
        TextView join = SignedIn.view(page, "btn_canyu");
        assertEquals("立即参与", join.getText().toString());

        join.performClick();
        // Joining is confirmed by a toast, after which participants holds the player's uid.
        TestSupport.await(() -> "成功提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(event.participants.contains(player.uid));
    }
}
