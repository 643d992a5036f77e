/*
 * Robolectric tests that start GameActivity against a StandInServer and check both what the server
 * gets and what the game gets, which is read back from the JSON messages collected in
 * UnityPlayer.SENT_MESSAGES. Each test builds its own activity, answers or skips the privacy
 * dialog, and uses received, reportResults or awaitMessages to read the callbacks. Work done on
 * other threads is polled for with TestSupport.await or SigninDriver.await. SENT_MESSAGES is
 * cleared before each test, but the server's request log and the StatsEndpoints lists are static
 * and keep growing. Tests therefore note their size first (before) and check only the entries
 * added after that.
 */
package com.peltezo.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.elnezo.TestSupport;
import com.elnezo.account.SigninDriver;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;
import com.pelvivia.log.ActivationReporter;
import com.pelvivia.log.DeviceInfoHelper;
import com.pelvivia.log.Statistics;
import com.pelvivia.log.record.EventRecorder;
import com.pelvivia.util.SpUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer;
import standin.server.State;
import standin.server.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Clearing here means received and reportResults see only this test's messages; the static
        // lists in StatsEndpoints are not cleared.
        UnityPlayer.SENT_MESSAGES.clear();
    }

    /** The data of the last message named name that the game received, or null. */
    static JSONObject received(String name) throws Exception {
        // Each match overwrites found, so the last one wins: with two OnInitResult messages, the
        // data of the second is returned.
        JSONObject found = null;
        // Messages can be added from other threads while this loop runs, so the loop holds the
        // list's lock for the whole pass.
        synchronized (UnityPlayer.SENT_MESSAGES) {
            for (String[] message : UnityPlayer.SENT_MESSAGES) {
                // Element 2 of each message is parsed as JSON with a callback name and a data
                // object; a message without a callback field makes getString throw.
                JSONObject json = new JSONObject(message[2]);
                if (json.getString("callback").equals(name)) {
                    found = json.getJSONObject("data");
                }
            }
        }
        return found;
    }

    private static void click(Dialog dialog, String id) {
        // Utils.getId turns the resource name into the view id in the dialog's context, and
        // performClick runs the listener at once on this thread.
        dialog.findViewById(Utils.getId(dialog.getContext(), id)).performClick();
    }

    @Test
    public void firstStartAgreedFetchesTheConfig() throws Exception {
        // setup() takes the activity through create, start and resume; with no shown-privacy flag
        // stored, the dialog is up by the time setup() returns.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        click(dialog, "tv_agree");
        assertTrue(received("OnInitResult").getBoolean("success"));
        PreferebceManager preferences = new PreferebceManager(activity);
        // The config arrives from the server on another thread, so the test polls until the stored
        // contact tel is no longer empty.
        TestSupport.await(() -> !preferences.getContactTel().isEmpty());
        assertEquals(server.state.config("pakogo").contactTel, preferences.getContactTel());
        assertTrue(Game2345SDK.hasShownPrivacyPolicy(activity));
    }

    @Test
    public void firstStartRefusedQuitsAndFetchesNothing() throws Exception {
        // An earlier test's config request may still be on its way.
        Thread.sleep(300);
        // Only requests logged after this point count, so leftovers from earlier tests cannot make
        // the check below fail.
        int before = server.requests.size();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), "tv_disagree");

        assertFalse(received("OnInitResult").getBoolean("success"));
        assertTrue(received("OnExitResult").getBoolean("success"));
        assertFalse(Game2345SDK.hasShownPrivacyPolicy(activity));
        // The wait gives a request started by the refusal time to reach the log before the log is
        // checked.
        Thread.sleep(300);
        assertFalse(server.requests.subList(before, server.requests.size()).contains("index.php?c=apiGameSdk&d=getSdkConfig"));
    }

    @Test
    public void secondStartSkipsTheDialog() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // The flag must be stored before setup(), because the dialog is chosen while the activity
        // is created; storing it afterwards would be too late.
        Game2345SDK.setShownPrivacyPolicy(controller.get());
        controller.setup();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(received("OnInitResult").getBoolean("success"));
    }

    @Test
    public void deviceValues() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(Build.VERSION.RELEASE, activity.getDeviceValue("osVer"));
        // The key is case-sensitive: "osver" is not a known key and gives an empty string, not
        // null.
        assertEquals("", activity.getDeviceValue("osver"));
    }

    /** The OnReportResult messages that the game received, in order. */
    private static List<JSONObject> reportResults() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        synchronized (UnityPlayer.SENT_MESSAGES) {
            for (String[] message : UnityPlayer.SENT_MESSAGES) {
                JSONObject json = new JSONObject(message[2]);
                if (json.getString("callback").equals("OnReportResult")) {
                    results.add(json.getJSONObject("data"));
                }
            }
        }
        return results;
    }

    private static void awaitMessages(String name, long count) {
        // A message is counted when its raw JSON text contains name anywhere. The count must match
        // exactly, so one message too many keeps the condition false until the wait gives up.
        SigninDriver.await(() -> UnityPlayer.SENT_MESSAGES.stream().filter(m -> m[2].contains(name)).count() == count);
    }

    @Test
    public void roleReportsTellWhatTheServerAnswered() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        Game2345SDK.setShownPrivacyPolicy(controller.get());
        GameActivity activity = controller.setup().get();
        // The server stores the MD5 of the password, while the driver signs in with the plain text
        // "secret1".
        State.Account account = server.state.addAccount("roleplayer", SigninDriver.md5("secret1"));
        account.realNameStatus = 1;
        SigninDriver.resetDialogState();
        SigninDriver driver = new SigninDriver();
        // The sign-in dialog is opened through activity.login, so the OnLoginResult checked below
        // comes from the activity's own login path.
        driver.open(activity::login);
        driver.signInWithPassword(account.name, "secret1");
        awaitMessages("OnLoginResult", 1);
        driver.close();
        assertTrue(received("OnLoginResult").getBoolean("success"));

        // roleReports is shared by all tests, so only the entries added after this size are
        // compared.
        int before = StatsEndpoints.roleReports.size();
        // The level is sent as the string "12", and the server-side report must hold it as the
        // number 12.
        String role = "\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r9\",\"roleName\":\"Hero\",\"level\":\"12\"";
        activity.loginReport("{" + role + "}");
        activity.createRoleReport("{" + role + "}");
        activity.exitReport("{" + role + "}");
        activity.levelUpReport("{" + role + ",\"createTime\":\"1700000000\"}");
        awaitMessages("OnReportResult", 4);
        // A set is used because the four answers may arrive in any order.
        Set<String> types = new HashSet<>();
        for (JSONObject result : reportResults()) {
            assertTrue(result.getBoolean("success"));
            types.add(result.getString("type"));
        }
        assertEquals(new HashSet<>(Arrays.asList("login", "createRole", "exit", "levelUp")), types);
        List<JSONObject> reports = StatsEndpoints.roleReports.subList(before, StatsEndpoints.roleReports.size());
        assertEquals(4, reports.size());
        for (JSONObject report : reports) {
            assertEquals(12, report.getInt("roleLevel"));
            assertEquals(account.uid, report.getString("uid"));
            // Only the levelUp call sent createTime, so only its report carries "1700000000" in
            // Extend; the other three reports carry "".
            assertEquals(report.getString("dataType").equals("levelUp") ? "1700000000" : "", report.getString("Extend"));
        }

        // After logout, a report is still answered, with success false and type login, but nothing
        // reaches the server: roleReports stays at before + 4.
        activity.logout();
        activity.loginReport("{" + role + "}");
        awaitMessages("OnReportResult", 5);
        // Index 4 is the fifth OnReportResult; the first four came from the reports sent while
        // signed in.
        assertFalse(reportResults().get(4).getBoolean("success"));
        assertEquals("login", reportResults().get(4).getString("type"));
        assertEquals(before + 4, StatsEndpoints.roleReports.size());
    }

    /** The app-start report that carried the error logged as log, or null. */
    private static JSONObject appStartWithError(String log) throws Exception {
        // Returns the body of the first appStart report whose errors array contains log anywhere
        // in its JSON text.
        for (JSONObject report : StatsEndpoints.reports) {
            JSONObject body = report.getJSONObject("body");
            if (report.getString("path").equals("statistics/appStart") && body.has("errors")
                    && body.getJSONArray("errors").toString().contains(log)) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void statisticsRecordTheSessionAndSendTheKeptErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Statistics.setAPPArriveInterval(app, 1);
        // The nanoTime suffix makes this log unique, so appStartWithError cannot match a report
        // left over from an earlier test.
        String one = "error one " + System.nanoTime();
        Statistics.reportError(app, "pay", one);
        Statistics.reportError(app, "login", "error two");
        // The empty message is not kept: three calls leave two stored records.
        Statistics.reportError(app, "login", "");
        SharedPreferences kept = SpUtil.getPreferences(app, "tj2345_error");
        assertEquals(2, kept.getAll().size());

        // The app start finds the server down: the report waits, the records stay.
        StandInServer.Endpoint appStart = server.on("statistics/appStart",
                request -> new StandInServer.Response(503, "text/plain", new byte[0]));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        try {
            Game2345SDK.setShownPrivacyPolicy(controller.get());
            controller.setup();
            assertTrue(Statistics.isForeground);
            // The failed report is kept as unsent; the test waits until it has been stored.
            SigninDriver.await(() -> !DeviceInfoHelper.getUnsentActiveMsg(app).isEmpty());
        } finally {
            server.on("statistics/appStart", appStart);
        }
        // The records are still 2 because the report that carried them was not accepted.
        assertEquals(2, kept.getAll().size());
        String session = EventRecorder.getSessionId(app);
        assertFalse(session.isEmpty());

        // The next app start sends the waiting report, and the records it carried go.
        ActivationReporter.reportAppStart(app, System.currentTimeMillis() + 24 * 3600 * 1000L);
        // The kept records are removed once the report carrying them has been sent.
        SigninDriver.await(() -> kept.getAll().isEmpty());
        JSONArray errors = appStartWithError(one).getJSONArray("errors");
        assertEquals(2, errors.length());
        // The order of the errors is not fixed, so the entry whose log equals one is picked from
        // either position.
        JSONObject first = errors.getJSONObject(0).getString("log").equals(one) ? errors.getJSONObject(0) : errors.getJSONObject(1);
        assertEquals("pay", first.getString("from"));
        assertTrue(errors.toString().contains("error two"));

        // Pausing clears the foreground flag but keeps the same session id.
        controller.pause();
        assertFalse(Statistics.isForeground);
        assertEquals(session, EventRecorder.getSessionId(app));
    }
}
