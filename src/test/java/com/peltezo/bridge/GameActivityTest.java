package com.peltezo.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;
import com.pelvivia.log.Statistics;
import com.pelvivia.log.record.EventRecorder;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.State;
import standin.server.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        UnityPlayer.SENT_MESSAGES.clear();
    }

    /** The data of the last message named name that the game received, or null. */
    static JSONObject received(String name) throws Exception {
        JSONObject found = null;
        synchronized (UnityPlayer.SENT_MESSAGES) {
            for (String[] message : UnityPlayer.SENT_MESSAGES) {
                JSONObject json = new JSONObject(message[2]);
                if (json.getString("callback").equals(name)) {
                    found = json.getJSONObject("data");
                }
            }
        }
        return found;
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(Utils.getId(dialog.getContext(), id)).performClick();
    }

    @Test
    public void firstStartAgreedFetchesTheConfig() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        click(dialog, "tv_agree");
        assertTrue(received("OnInitResult").getBoolean("success"));
        PreferebceManager preferences = new PreferebceManager(activity);
        TestSupport.await(() -> !preferences.getContactTel().isEmpty());
        assertEquals(server.state.config("pakogo").contactTel, preferences.getContactTel());
        assertTrue(Game2345SDK.hasShownPrivacyPolicy(activity));
    }

    @Test
    public void firstStartRefusedQuitsAndFetchesNothing() throws Exception {
        int before = server.requests.size();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), "tv_disagree");

        assertFalse(received("OnInitResult").getBoolean("success"));
        assertTrue(received("OnExitResult").getBoolean("success"));
        assertFalse(Game2345SDK.hasShownPrivacyPolicy(activity));
        Thread.sleep(300);
        assertFalse(server.requests.subList(before, server.requests.size()).contains("index.php?c=apiGameSdk&d=getSdkConfig"));
    }

    @Test
    public void secondStartSkipsTheDialog() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        Game2345SDK.setShownPrivacyPolicy(controller.get());
        controller.setup();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(received("OnInitResult").getBoolean("success"));
    }

    @Test
    public void deviceValues() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(Build.VERSION.RELEASE, activity.getDeviceValue("osVer"));
        assertEquals("", activity.getDeviceValue("osver"));
    }

    @Test
    public void roleReportReachesTheServer() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        Game2345SDK.setShownPrivacyPolicy(controller.get());
        GameActivity activity = controller.setup().get();
        State.Account account = server.state.addAccount("roleplayer", "x");
        Account.getExistedInstance().setUserInfo(2, account.uid, activity);

        activity.loginReport("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r9\",\"roleName\":\"Hero\",\"level\":\"12\"}");
        assertEquals("login", received("OnReportResult").getString("type"));
        TestSupport.await(() -> StatsEndpoints.roleReports.stream().anyMatch(r -> r.optString("roleId").equals("r9")));
        JSONObject report = StatsEndpoints.roleReports.stream().filter(r -> r.optString("roleId").equals("r9")).findFirst().get();
        assertEquals(12, report.getInt("roleLevel"));
        assertEquals(account.uid, report.getString("uid"));
    }

    @Test
    public void resumeAndPauseAreRecordedByTheStatistics() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        Game2345SDK.setShownPrivacyPolicy(controller.get());
        GameActivity activity = controller.setup().get();
        assertTrue(Statistics.isForeground);
        String session = EventRecorder.getSessionId(activity);
        assertFalse(session.isEmpty());

        controller.pause();
        assertFalse(Statistics.isForeground);
        assertEquals(session, EventRecorder.getSessionId(activity));
    }
}
