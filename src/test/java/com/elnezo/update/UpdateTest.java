/*
 * Runs the SDK's checkUpdate and checkGameUpdate against a server started for each test, where the
 * BUILDS and EVENTS entries for g1 decide the answer. setUp signs a player in, gives both storage
 * folders 10000 free blocks, registers a quit listener that counts calls, and builds a bare
 * activity to act as the game. tearDown clears the g1 entries because these static maps outlive a
 * test. updateAccepted walks the steps the download tests share: the update dialog, its button,
 * and the download activity built from the intent that button starts. The checks and downloads
 * finish asynchronously, so the tests wait on started intents, views or toasts.
 */
package com.elnezo.update;

import static com.elnezo.honor.HonorPlayer.started;
import static com.elnezo.honor.HonorPlayer.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elnezo.TestSupport;
import com.elnezo.account.floating.EventActivity;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.honor.HonorPlayer;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import standin.server.HonorEndpoints;
import standin.server.StandInServer;

/**
 * The game's update checks as the game calls them: checkUpdate (a forced update downloaded and
 * installed, or the event notice when there is none) and checkGameUpdate (the store's link).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;
    private Application app;
    private Activity game;
    /**
     * Counts quitGame calls from the listener registered in setUp; the failed-download test
     * expects exactly 1 after its close button.
     */
    private final AtomicInteger quits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        new PreferebceManager(app).setGameId("g1");
        HonorPlayer.signIn(server);
        // Cleared before use as well as after, so a build or event left by another test cannot
        // change the answer.
        HonorEndpoints.BUILDS.remove("g1");
        HonorEndpoints.EVENTS.remove("g1");
        // Registers 10000 total, free and available blocks on both folders the download may use,
        // so StatFs reports space on them.
        ShadowStatFs.registerStats(app.getFilesDir(), 10000, 10000, 10000);
        ShadowStatFs.registerStats(Utils.getExternalStoragePath(app), 10000, 10000, 10000);
        // The listener only counts quits; signOutResult is left empty.
        Game2345SDK.registQuitGameListener(new QuitGameCallback() {
            @Override
            public void quitGame() {
                quits.incrementAndGet();
            }

            @Override
            public void signOutResult(boolean success) {
            }
        });
        // A plain activity is enough as the game that the SDK calls start from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps the folders it read in a static cache, while each test has a data
        // folder of its own: the install of this test must not use an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        HonorEndpoints.BUILDS.remove("g1");
        HonorEndpoints.EVENTS.remove("g1");
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** checkUpdate finds the newer build; the dialog's update button starts its download. */
    private DownloadDialogActivity updateAccepted(HonorEndpoints.GameBuild build) throws Exception {
        // Version code 10 is passed as the current one; each build these tests expect an update
        // for has a higher code.
        Game2345SDK.checkUpdate(game, "g1", 10);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                started(UpdateDialogActivity.class)).setup().get();
        View root = dialog.getWindow().getDecorView();
        // The message repeats the server's version string; for example, build 2.0 gives 检测到新版本2.0.
        assertEquals("检测到新版本" + build.version, text(root, "tv_dialog_message"));

        view(root, "tv_update").performClick();
        Intent download = started(DownloadDialogActivity.class);
        assertTrue(dialog.isFinishing());
        // The download intent carries the UpdateInfo; its md5 equals the build's, the value the
        // downloaded file is compared against.
        UpdateInfo info = (UpdateInfo) download.getSerializableExtra("update_info");
        assertEquals(build.fileMd5, info.fileMd5);
        return Robolectric.buildActivity(DownloadDialogActivity.class, download).setup().get();
    }

    private static File apk(HonorEndpoints.GameBuild build) {
        // The location the download writes to: UPDATE_PATH, then the build's file name plus .apk.
        return new File(DownloadDialogActivity.UPDATE_PATH, build.fileName() + ".apk");
    }

    @Test
    public void aNewerForcedBuildIsDownloadedCheckedAndInstalled() throws Exception {
        HonorEndpoints.GameBuild build = new HonorEndpoints.GameBuild("com.elnezo.game", "2.0", 20);
        HonorEndpoints.BUILDS.put("g1", build);
        // The connectivity broadcast stays sticky, and comes again to each new receiver.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        DownloadDialogActivity download = updateAccepted(build);
        View root = download.getWindow().getDecorView();
        // After the download, the next started activity is the installer intent.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the file through its content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install.getData().toString().endsWith(build.fileName() + ".apk"));
        File file = apk(build);
        // Matching length and md5 show the whole file was written.
        assertEquals(build.apk.length, file.length());
        assertEquals(build.fileMd5, Utils.getLocalFileMd5(file.getAbsolutePath()));
        assertEquals("100%", text(root, "tv_download_percent"));
        // The server counted exactly one download of this build.
        assertEquals(1, build.downloads.get());
    }

    @Test
    public void aDownloadThatFailsOffersToCloseAndDropsThePartialFile() throws Exception {
        HonorEndpoints.GameBuild build = new HonorEndpoints.GameBuild("com.elnezo.game", "2.1", 21);
        // A build without apk bytes gives a download that fails.
        build.apk = null;
        HonorEndpoints.BUILDS.put("g1", build);

        Game2345SDK.checkUpdate(game, "g1", 10);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                started(UpdateDialogActivity.class)).setup().get();
        view(dialog.getWindow().getDecorView(), "tv_update").performClick();
        Intent intent = started(DownloadDialogActivity.class);
        // A piece of an earlier download lies where the file goes.
        File partial = new File(intent.getStringExtra("update_path"), build.fileName() + ".apk");
        partial.getParentFile().mkdirs();
        // Five leftover bytes are written so the test can see they are removed once the download
        // fails.
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(new byte[]{'P', 'K', 1, 2, 3});
        }

        DownloadDialogActivity download = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
        View root = download.getWindow().getDecorView();
        // The wait ends only when the close button becomes visible.
        TestSupport.await(() -> view(root, "ib_closebutton").getVisibility() == View.VISIBLE);
        assertFalse(partial.exists());
        // No installer was started for the failed download.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        view(root, "ib_closebutton").performClick();
        assertTrue(download.isFinishing());
        // Closing also calls the game's quit listener once.
        assertEquals(1, quits.get());
    }

    @Test
    public void losingTheNetworkStopsTheDownload() throws Exception {
        HonorEndpoints.GameBuild build = new HonorEndpoints.GameBuild("com.elnezo.game", "2.2", 22);
        HonorEndpoints.BUILDS.put("g1", build);
        DownloadDialogActivity download = updateAccepted(build);

        // With the active network cleared, the broadcast reaches the download's receiver, and idle
        // runs it on the main looper before the error text is read.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接异常", text(download.getWindow().getDecorView(), "tv_download_error"));
    }

    /** Collects what the EventBus's subscribers throw (the bus logs it and goes on). */
    public static class SubscriberFailures {
        /**
         * A thread-safe list, so a failure added while the bus delivers an event needs no locking
         * against the test's read.
         */
        public final List<Throwable> thrown = new CopyOnWriteArrayList<>();

        /**
         * EventBus delivers by the onEvent name and parameter type, so this gets every
         * SubscriberExceptionEvent while registered.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    @Test
    public void aDownloadPageLeftWithoutAnUpdateIgnoresTheNetwork() {
        SubscriberFailures failures = new SubscriberFailures();
        EventBus.getDefault().register(failures);
        try {
            // An intent without update_info makes the activity finish during create.
            DownloadDialogActivity download = Robolectric.buildActivity(DownloadDialogActivity.class,
                    new Intent(app, DownloadDialogActivity.class)).create().get();
            assertTrue(download.isFinishing());

            // A connectivity broadcast after that must not make any subscriber throw, which the
            // empty list checks.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), failures.thrown);
        } finally {
            // Unregistering in finally keeps the collector off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(failures);
        }
    }

    @Test
    public void withoutANewerBuildTheEventNoticeOpensItsPage() throws Exception {
        // This build's version code, 10, equals the current code passed below, so there is no
        // update and the event path runs.
        HonorEndpoints.BUILDS.put("g1", new HonorEndpoints.GameBuild("com.elnezo.game", "1.0", 10));
        HonorEndpoints.EVENTS.put("g1", new HonorEndpoints.Event("周年庆", "充值返利"));
        // A file in the SDK's download folder, used to check that the folder's builds are deleted
        // when no update is found.
        File cached = new File(Utils.getExternalStoragePath(app) + "/2345gameSDk", "old.apk");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        Game2345SDK.checkUpdate(game, "g1", 10);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent event = started(EventActivity.class);
        // Each event page URL carries the game id and one orientation.
        assertEquals(server.url + "/event/page?game=g1&orientation=portrait", event.getStringExtra("contentUrl"));
        assertEquals(server.url + "/event/page?game=g1&orientation=landscape", event.getStringExtra("contentUrlLand"));
        // With no update the downloaded builds are dropped.
        assertFalse(cached.exists());
    }

    @Test
    public void checkGameUpdateOpensTheStoreLink() {
        HonorEndpoints.BUILDS.put("g1", new HonorEndpoints.GameBuild("com.elnezo.game", "3.0", 30));

        // Without a store app, the store's download page.
        Game2345SDK.checkGameUpdate(game, "g1", 10);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the later peeks wait for the next one.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url + "/store/download?packageName=com.elnezo.game", link.getDataString());

        // With a store app installed, its page of the game.
        PackageInfo store = new PackageInfo();
        // Once a package with this name is installed, the link switches to the store app's own
        // scheme, carrying the package name and the build's version code 30.
        store.packageName = "com.market.chenxiang";
        shadowOf(app.getPackageManager()).installPackage(store);
        Game2345SDK.checkGameUpdate(game, "g1", 10);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("market2345://com.market.chenxiang/detail?packageName=com.elnezo.game&versionCode=30",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Already at the newest build.
        Game2345SDK.checkGameUpdate(game, "g1", 30);
        // Nothing is opened to wait for here, so the wait polls the latest toast for 无更新 instead.
        TestSupport.await(() -> "无更新".equals(ShadowToast.getTextOfLatestToast()));
    }
}
