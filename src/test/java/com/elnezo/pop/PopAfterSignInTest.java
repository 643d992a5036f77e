/*
 * Signs a player in through the game's sign-in flow and checks which pop-up activity follows, what
 * it shows and where its button leads. Each test first sets the season honor data and the notice
 * lists for the player's uid on HonorEndpoints, then calls afterSignIn. popStarted waits for a
 * started activity and builds the expected pop from its intent. asked counts the server requests
 * made since the last sign-in began, and PopHintUtil's already-shown flag tells whether the notice
 * path ran.
 */
package com.elnezo.pop;

import static com.elnezo.honor.HonorPlayer.started;
import static com.elnezo.honor.HonorPlayer.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drareria.user.UserClient;
import com.elnezo.TestSupport;
import com.elnezo.account.SigninDriver;
import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.honor.HonorDetailActivity;
import com.elnezo.honor.HonorPlayer;
import com.elnezo.util.PopHintUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.HonorEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The pop-up after a sign-in, as SigninActivity asks PopHintUtil for it when its dialog closes: the
 * season pop (level, else rank), and without one the activity notice (announcement, else voucher,
 * else gift).
 */
@RunWith(RobolectricTestRunner.class)
public class PopAfterSignInTest {

    private StandInServer server;
    private Application app;
    /**
     * The signed-in account whose uid keys the honor and notice data the server returns.
     */
    private State.Account player;
    /** server.requests' size when the last sign-in began. */
    private int requestsBefore;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        SigninDriver.resetDialogState();
        // The sign-ins in afterSignIn use game g1, the same id stored here.
        new PreferebceManager(app).setGameId("g1");
        player = HonorPlayer.signIn(server);
        player.realNameStatus = 1;
        // A new process: the notice pop has not been asked for yet.
        PopHintUtil.get().setAlreadyShowPop(false);
    }

    /**
     * The game's sign-in: SigninActivity opens, the stored cookie signs the player in, and the
     * dialog closes with the CloseEvent that makes SigninActivity ask for the pop.
     */
    private void afterSignIn() {
        // Reset on each call, so a test that signs in twice, as the level test does, starts its
        // second sign-in from a fresh dialog state.
        SigninDriver.resetDialogState();
        SigninDriver driver = new SigninDriver();
        // Recording the request count before opening lets asked ignore requests from setUp or from
        // an earlier sign-in in the same test.
        requestsBefore = server.requests.size();
        // The client signs in with the cookie HonorPlayer stored, inside the activity the driver
        // opens; awaitResult blocks until the dialog's result arrives.
        driver.open(() -> new UserClient().signIn(driver.game, driver, "g1"));
        driver.awaitResult();
    }

    /** How many times the server was asked for the route since the last sign-in began. */
    private long asked(String route) {
        // Only entries after the mark are searched; for example, with 12 requests before and 15
        // after, just the 3 new ones are matched against the route.
        return server.requests.subList(requestsBefore, server.requests.size()).stream().filter(route::equals).count();
    }

    private <T extends Activity> T popStarted(Class<T> pop) {
        // Peeking waits for any started activity without consuming it; started then skips earlier
        // intents until it finds one for pop, and fails if there is none.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // setup runs the pop through its lifecycle up to resume, so its views are filled before
        // the test reads them.
        return Robolectric.buildActivity(pop, started(pop)).setup().get();
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static HonorEndpoints.Notice notice(String title, String time, String desc) {
        return new HonorEndpoints.Notice(title, time, desc);
    }

    @Test
    public void levelPopForAPlayerTheServerGivesALevelAndItsButtonOpensTheHonorPage() {
        // honor returns the server's record for this uid; its fields, set before afterSignIn,
        // shape the season pop answer.
        HonorEndpoints.Honor honor = HonorEndpoints.honor(player.uid);
        honor.level = 2;
        honor.power = 350;
        // With levelPop set, the first sign-in gets the level pop; rank 5 is what the second
        // sign-in at the end shows.
        honor.levelPop = 2;
        honor.rank = 5;
        // A pay activity exists too, yet it is not shown because a season pop is chosen before any
        // notice.
        HonorEndpoints.notices(player.uid).payActivity = new ArrayList<>(List.of(notice("双倍充值", "今天", "充值翻倍")));

        afterSignIn();
        PopLevelActivity pop = popStarted(PopLevelActivity.class);
        assertEquals(1, asked("go/ug/vip/season/popup"));
        // With a season pop the notice is not asked for.
        assertFalse(PopHintUtil.get().isAlreadyShowPop());

        View root = pop.getWindow().getDecorView();
        assertEquals("Lv2将获得以下特权：", text(root, "tv_content"));
        assertEquals("1、专属客服\n2、生日礼包\n3、充值返利\n", text(root, "tv_privilege"));
        // The power line shows current power over a target; at level 2 the target shown is 600.
        assertEquals("财富力：350/600", text(root, "tv_power"));
        assertEquals("查看特权", text(root, "btn_get"));
        assertEquals(View.VISIBLE, view(root, "iv_layer_three").getVisibility());
        assertNotNull(((ImageView) view(root, "iv_title")).getDrawable());

        ((Button) view(root, "btn_get")).performClick();
        // started fails unless the button launched the honor detail page, and the pop finishes at
        // the same time.
        started(HonorDetailActivity.class);
        assertTrue(pop.isFinishing());

        // The level pop comes once; the next sign-in gets the rank.
        afterSignIn();
        popStarted(PopRankActivity.class);
    }

    @Test
    public void rankPopForAPlayerTheServerGivesARankAndItsButtonOpensTheHonorPage() {
        HonorEndpoints.Honor honor = HonorEndpoints.honor(player.uid);
        honor.level = 1;
        honor.power = 120;
        honor.rank = 3;
        // A rankUp of -2 is a drop of two places, shown as text and coloured by a single span.
        honor.rankUp = -2;

        afterSignIn();
        PopRankActivity pop = popStarted(PopRankActivity.class);
        assertEquals(1, asked("go/ug/vip/season/popup"));
        assertFalse(PopHintUtil.get().isAlreadyShowPop());

        View root = pop.getWindow().getDecorView();
        assertEquals("第3名", text(root, "tv_rank"));
        TextView rankUp = view(root, "tv_rank_up");
        assertEquals("本周排名下降2名", rankUp.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) rankUp.getText()).getSpans(0, rankUp.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The drop is coloured #049958.
        assertEquals(Color.parseColor("#049958"), spans[0].getForegroundColor());
        // At level 1 the power target shown is 300, against 600 at level 2 in the level test.
        assertEquals("财富力：120/300", text(root, "tv_power"));
        assertEquals("提升财富力", text(root, "btn_get"));

        ((Button) view(root, "btn_get")).performClick();
        started(HonorDetailActivity.class);
        // The pop fades out, then closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(pop.isFinishing());
    }

    @Test
    public void announcementPopWhenThereIsNoSeasonPopAndItsButtonOpensTheActivities() {
        // Both an announcement and a voucher exist; the announcement is chosen, which is the first
        // of the notice choices.
        HonorEndpoints.notices(player.uid).payActivity = new ArrayList<>(List.of(notice("双倍充值", "1月1日-1月7日", "充值翻倍")));
        HonorEndpoints.notices(player.uid).coupon = new ArrayList<>(List.of(notice("10元代金券", null, "满100可用")));

        afterSignIn();
        PopAnnouncementActivity pop = popStarted(PopAnnouncementActivity.class);
        // The season had no pop, so the notice was asked for.
        assertEquals(1, asked("go/ug/vip/season/popup"));
        // The already-shown flag is set here, showing the notice path ran, while in both season
        // tests it stayed false.
        assertTrue(PopHintUtil.get().isAlreadyShowPop());

        View root = pop.getWindow().getDecorView();
        // A single announcement fills the title, time and description fields, each behind its
        // label.
        assertEquals("活动主题: 双倍充值", text(root, "tv_title"));
        assertEquals("活动时间: 1月1日-1月7日", text(root, "tv_time"));
        assertEquals("活动简介: 充值翻倍", text(root, "tv_dec"));
        assertEquals("了解详情", text(root, "btn_join"));

        ((Button) view(root, "btn_join")).performClick();
        Intent floating = started(FloatingActivity.class);
        // The type extra tells FloatingActivity which section to open.
        assertEquals("活动", floating.getStringExtra("type"));
        assertTrue(pop.isFinishing());
    }

    @Test
    public void severalAnnouncementsAreListed() {
        // Two announcements switch the pop to a list: the count goes into tv_content, and the
        // single-notice title is hidden.
        HonorEndpoints.notices(player.uid).payActivity = new ArrayList<>(List.of(
                notice("双倍充值", "1月", "a"), notice("首充礼", "2月", "b")));

        afterSignIn();
        PopAnnouncementActivity pop = popStarted(PopAnnouncementActivity.class);
        View root = pop.getWindow().getDecorView();
        assertEquals("恭喜您，收到2个活动待参与:", text(root, "tv_content"));
        assertEquals(View.GONE, view(root, "tv_title").getVisibility());
        ListView list = view(root, "listview");
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the second row straight from the adapter; its time gets the 时间: prefix.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("首充礼", text(row, "item_title"));
        assertEquals("时间:2月", text(row, "item_des"));
        // The button reads 了解详情 with one announcement and 去参与 with several.
        assertEquals("去参与", text(root, "btn_join"));
    }

    @Test
    public void voucherPopWhenThereIsNoAnnouncementAndARowOpensTheVouchers() {
        // Vouchers and a gift exist but no announcement, so the voucher pop is chosen over the
        // gift pop.
        HonorEndpoints.notices(player.uid).coupon = new ArrayList<>(List.of(
                notice("10元代金券", null, "满100可用"), notice("5元代金券", null, "满50可用")));
        HonorEndpoints.notices(player.uid).gift = new ArrayList<>(List.of(notice("新手礼包", null, "金币x100")));

        afterSignIn();
        PopVoucherActivity pop = popStarted(PopVoucherActivity.class);
        View root = pop.getWindow().getDecorView();
        assertEquals("恭喜您，收到2张代金券:", text(root, "tv_content"));
        ListView list = view(root, "listview");
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("5元代金券", text(row, "item_title"));
        assertEquals("满50可用", text(row, "item_des"));

        // The row's own button, not the pop's, opens the voucher section and closes the pop.
        view(row, "item_chakan").performClick();
        assertEquals("代金券", started(FloatingActivity.class).getStringExtra("type"));
        assertTrue(pop.isFinishing());
    }

    @Test
    public void giftPopWhenThereIsNothingBeforeItAndARowOpensTheGifts() {
        // Only a gift is set, so the season and the other notice choices are all empty.
        HonorEndpoints.notices(player.uid).gift = new ArrayList<>(List.of(notice("新手礼包", null, "金币x100")));

        afterSignIn();
        PopGiftActivity pop = popStarted(PopGiftActivity.class);
        View root = pop.getWindow().getDecorView();
        assertEquals("恭喜您，收到1张礼包:", text(root, "tv_content"));
        ListView list = view(root, "listview");
        // Position 0 is the only row, since the count shown is 1.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", text(row, "item_title"));

        view(row, "item_chakan").performClick();
        assertEquals("礼包", started(FloatingActivity.class).getStringExtra("type"));
        assertTrue(pop.isFinishing());
    }
}
