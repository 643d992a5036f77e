/*
 * Opens HonorDetailActivity the way actionStart starts it and checks what the page draws from the
 * honor endpoints. That covers the season header, the level, power and rank, the medal and
 * privilege pagers, the fail-and-retry state, the ended-season view and the rules page. setUp
 * starts a server, sets the game id and signs in through HonorPlayer.signIn. Tests set
 * HonorEndpoints' static fields before calling open(), and tearDown resets seasonActive. Views are
 * reached by id name, and awaitState polls because the page fills in only after its server call
 * returns. shown reads back the page a WebView was handed.
 */
package com.elnezo.honor;

import static com.elnezo.honor.HonorPlayer.started;
import static com.elnezo.honor.HonorPlayer.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnezo.R;
import com.elnezo.TestSupport;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.honor.bean.Entrance;
import com.elnezo.honor.fragment.HonorLevelFragment;
import com.elnezo.honor.fragment.PrivilegeLevelFragment;
import com.elnezo.honor.utils.HonorUtils;
import com.elnezo.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import standin.server.HonorEndpoints;
import standin.server.StandInServer;
import standin.server.State;

/** The honor page, opened as the pops, the float menu and the pay page open it, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class HonorDetailActivityTest {

    private StandInServer server;
    private Application app;
    private State.Account player;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        new PreferebceManager(app).setGameId("g1");
        player = HonorPlayer.signIn(server);
    }

    @After
    public void tearDown() {
        // seasonActive is static, so the false set by anEndedSeasonShowsOnlyItsEnd would otherwise
        // carry into later tests.
        HonorEndpoints.seasonActive = true;
    }

    private HonorDetailActivity open() {
        // actionStart only records a start intent. started() takes it from the queue and
        // Robolectric builds the activity from it.
        HonorDetailActivity.actionStart(app);
        return Robolectric.buildActivity(HonorDetailActivity.class, started(HonorDetailActivity.class)).setup().get();
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void awaitState(View root, String visibleView) {
        // Each page state has its own root (normal_view, the fail view, ll_season_end_view).
        // Waiting for one of them to become visible marks the load as done.
        TestSupport.await(() -> view(root, visibleView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePageShowsTheSeasonLevelsAndPrivilegesAndSwitchesBetweenLevels() {
        HonorEndpoints.Honor honor = HonorEndpoints.honor(player.uid);
        // Level 2, power 350, rank 3 and rankUp 2 drive every value checked below.
        honor.level = 2;
        honor.power = 350;
        honor.rank = 3;
        honor.rankUp = 2;

        HonorDetailActivity page = open();
        View root = page.getWindow().getDecorView();
        awaitState(root, "normal_view");

        assertEquals(View.GONE, view(root, "market_state_view").getVisibility());
        assertEquals(View.GONE, view(root, "ll_season_end_view").getVisibility());
        assertEquals(HonorEndpoints.seasonName, text(root, "tv_season_name"));
        assertEquals(HonorEndpoints.seasonTime, text(root, "tv_season_time"));
        assertEquals(View.VISIBLE, view(root, "tv_season_rule").getVisibility());
        assertEquals(player.name, text(root, "tv_honor_username"));
        assertEquals("荣耀特权 Lv2", text(root, "tv_now_level"));
        // At level 2 the power reads 350/600, and the next level is shown as LV3.
        assertEquals("350/600", text(root, "tv_now_power"));
        assertEquals("LV3", text(root, "tv_next_level"));
        assertEquals("当前战区排名: 第3名", text(root, "tv_honor_rank"));
        // With rankUp set to 2, the rise icon must have a drawable.
        assertNotNull(((ImageView) view(root, "iv_rank_rise")).getDrawable());
        ProgressBar bar = view(root, "honor_progress_bar_horizontal");
        // The bar uses the same 600 maximum and 350 progress as the text above it.
        assertEquals(600, bar.getMax());
        assertEquals(350, bar.getProgress());

        // The medals: the page of the player's level, with both arrows; medals above the level are locked.
        ViewPager medals = view(root, "safe_view_pager");
        // There are three medal pages and index 1 is current, which is level 2. Both arrows show
        // because that page has neighbours on each side.
        assertEquals(3, medals.getAdapter().getCount());
        assertEquals(1, medals.getCurrentItem());
        assertEquals(View.VISIBLE, view(root, "fl_pager_left").getVisibility());
        assertEquals(View.VISIBLE, view(root, "fl_pager_right").getVisibility());
        int locked = 0;
        int open = 0;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof HonorLevelFragment && f.getView() != null) {
                if (f.getView().findViewById(R.id.ll_lock_bg).getVisibility() == View.VISIBLE) {
                    locked++;
                } else {
                    open++;
                }
            }
        }
        // Only the level-3 medal is above the player's level, so 1 medal is locked and 2 are open.
        assertEquals(1, locked);
        assertEquals(2, open);
        view(root, "fl_pager_right").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving right reaches index 2, the last page, so the right arrow is hidden.
        assertEquals(2, medals.getCurrentItem());
        assertEquals(View.GONE, view(root, "fl_pager_right").getVisibility());

        // The privileges: the player's level page, all of its privileges held; the switch moves a level.
        ViewPager privileges = view(root, "safe_view_pager_privilege");
        // The privilege pager also opens at index 1, where all 3 privileges of level 2 are held.
        assertEquals(1, privileges.getCurrentItem());
        assertEquals("当前已获得权限:3", text(root, "tv_privilege_list_title"));
        assertEquals("下级特权", text(root, "tv_privilege_switch"));
        // Idling lets every privilege page build its view before the cards are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int cards = 0;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivilegeLevelFragment && f.getView() != null) {
                cards += ((ViewGroup) f.getView().findViewById(R.id.gridLayout_belongto2345)).getChildCount();
            }
        }
        // Levels 1 to 3 bring 2, 3 and 4 privileges, one card each.
        assertEquals(9, cards);
        view(root, "ll_privilege_switch").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch moves to the next level, where no privileges are held yet, and its label
        // flips. Pressing it again returns to index 1.
        assertEquals(2, privileges.getCurrentItem());
        assertEquals("当前已获得权限:0", text(root, "tv_privilege_list_title"));
        assertEquals("上级特权", text(root, "tv_privilege_switch"));
        view(root, "ll_privilege_switch").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, privileges.getCurrentItem());
        assertEquals("下级特权", text(root, "tv_privilege_switch"));

        // The data is kept for the float menu's honor icon.
        Entrance entrance = HonorUtils.getSdkUser();
        assertNotNull(entrance);
        // HonorUtils keeps the season entrance after the load, with an icon URL served by this
        // server.
        assertTrue(entrance.getIcon().startsWith(server.url));

        view(root, "iv_back_honor").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheFailStateAndRetryLoadsThePage() {
        String cookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, app);
        // The cookie is "I=<token>;..." with the prefix 2 characters long. Removing the session
        // makes the honor request fail.
        String token = cookie.substring(2, cookie.indexOf(';'));
        server.state.sessions.remove(token);

        HonorDetailActivity page = open();
        View root = page.getWindow().getDecorView();
        awaitState(root, "btn_honor_retry");
        assertEquals(View.VISIBLE, view(root, "market_state_view").getVisibility());
        assertEquals(View.GONE, view(root, "normal_view").getVisibility());

        // Putting the session back lets the retry load. No honor record was set in this test, so
        // the level is 0 and the rank shows the unranked text.
        server.state.sessions.put(token, player.uid);
        view(root, "btn_honor_retry").performClick();
        awaitState(root, "normal_view");
        assertEquals(View.GONE, view(root, "market_state_view").getVisibility());
        assertEquals(player.name, text(root, "tv_honor_username"));
        assertEquals("荣耀特权 Lv0", text(root, "tv_now_level"));
        assertEquals("当前战区排名: 未上榜", text(root, "tv_honor_rank"));
    }

    @Test
    public void withoutUserInfoTheLevelIsLeftBlank() {
        HonorDetailActivity page = open();
        View root = page.getWindow().getDecorView();
        awaitState(root, "normal_view");

        // Rendering with null user info keeps the prefix and leaves the level number empty.
        page.renderUserInfoView(null, page);
        assertEquals("荣耀特权 ", text(root, "tv_now_level"));
    }

    @Test
    public void anEndedSeasonShowsOnlyItsEnd() {
        // An inactive season makes the page show only the season-end view.
        HonorEndpoints.seasonActive = false;

        HonorDetailActivity page = open();
        View root = page.getWindow().getDecorView();
        awaitState(root, "ll_season_end_view");
        assertEquals(HonorEndpoints.seasonName + "已结束，敬请期待", text(root, "tv_season_hint"));
        assertEquals(View.GONE, view(root, "normal_view").getVisibility());
        assertEquals(View.GONE, view(root, "market_state_view").getVisibility());
        // An ended season has no honor icon in the float menu.
        assertNull(HonorUtils.getSdkUser());
    }

    @Test
    public void theRuleLinkShowsTheSeasonRules() {
        HonorDetailActivity page = open();
        View root = page.getWindow().getDecorView();
        awaitState(root, "normal_view");

        view(root, "tv_season_rule").performClick();
        Intent intent = started(WebHtmlViewActivity.class);
        // The rule link hands HonorEndpoints.rankTips to WebHtmlViewActivity as the KEY_HTML
        // extra.
        assertEquals(HonorEndpoints.rankTips, intent.getStringExtra(WebHtmlViewActivity.KEY_HTML));
        WebHtmlViewActivity rules = Robolectric.buildActivity(WebHtmlViewActivity.class, intent).setup().get();
        View rulesRoot = rules.getWindow().getDecorView();
        assertEquals(HonorEndpoints.rankTips, shown((android.webkit.WebView) view(rulesRoot, "web")));
        // When HTML is given, the no-data view stays hidden and the WebView shows it.
        assertEquals(View.GONE, view(rulesRoot, "no_data").getVisibility());
        view(rulesRoot, "ib_closebutton2").performClick();
        assertTrue(rules.isFinishing());

        // Without a page or rules to show, the retry view is shown.
        WebHtmlViewActivity empty = Robolectric.buildActivity(WebHtmlViewActivity.class,
                new Intent(app, WebHtmlViewActivity.class)).setup().get();
        View emptyRoot = empty.getWindow().getDecorView();
        // An intent with no HTML and no page to load leaves the WebView hidden and shows no_data.
        assertEquals(View.VISIBLE, view(emptyRoot, "no_data").getVisibility());
        assertEquals(View.GONE, view(emptyRoot, "web").getVisibility());
    }

    @Test
    public void rulesWithAColorCodeAndAPercentShowWhole() {
        // The '#' in the colour and the '%' in the text would cut or mangle a plain data: URL, so
        // the whole HTML must come back unchanged.
        String html = "<html><body><p style=\"color:#ff6600\">充值返利10%</p><p>之后的说明</p></body></html>";
        WebHtmlViewActivity rules = Robolectric.buildActivity(WebHtmlViewActivity.class,
                new Intent(app, WebHtmlViewActivity.class).putExtra(WebHtmlViewActivity.KEY_HTML, html)).setup().get();
        assertEquals(html, shown((android.webkit.WebView) view(rules.getWindow().getDecorView(), "web")));
    }

    /** The page a WebView makes of its last loadData: base64 decoded, else read as a data: URL, cut at '#' and %xx decoded. */
    private static String shown(android.webkit.WebView web) {
        // Reads the arguments of the WebView's last loadData call from its shadow.
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // Base64 data is decoded back to UTF-8 text.
        if ("base64".equals(data.encoding)) {
            return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        // Otherwise the text is cut at the first '#' and %xx escapes are decoded. For example,
        // "10%25#x" becomes "10%".
        return Uri.decode(data.data.split("#", 2)[0]);
    }
}
