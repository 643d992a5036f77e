/*
 * Checks that GameActivity's lifecycle shows and removes the floating ball, and that its
 * userCenter and goCustomServer calls start the right menu pages. setUp starts a server, signs a
 * player in locally through SignedIn.player, and builds a GameActivity controller that has not
 * been created yet. It also marks the privacy policy as shown for that activity. Each test then
 * drives the controller and checks either the window list or the intents the app started. tearDown
 * calls the SDK's onPause for the same activity instance.
 */
package com.elnezo.account.floating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnezo.account.floating.person.PersonSettingDetailActivity;
import com.elnezo.http.Constants;
import com.elnezo.util.Game2345SDK;
import com.peltezo.bridge.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.State;

/** The float menu as the game reaches it through GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityFloatTest {

    /**
     * Role JSON handed to userCenter and goCustomServer. These tests check only the pages those
     * calls open, not how the fields are used.
     */
    private static final String ROLE = "{\"userId\":\"1\",\"roleName\":\"Hero\",\"level\":\"3\",\"roleId\":\"r1\",\"serverName\":\"S1\"}";

    private StandInServer server;
    private State.Account player;
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        server = StandInServer.start();
        player = SignedIn.player(server, "secret1", "");
        controller = Robolectric.buildActivity(GameActivity.class);
        // Runs before any lifecycle step, on the same instance that controller.setup() later
        // creates and resumes.
        Game2345SDK.setShownPrivacyPolicy(controller.get());
    }

    @After
    public void tearDown() {
        Game2345SDK.onPause(controller.get());
    }

    /**
     * Counts FloatView roots among every window view WindowManagerGlobal holds. A ball added twice
     * would count 2 and fail the checks for 1.
     */
    private static int balls() {
        int balls = 0;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatView) {
                balls++;
            }
        }
        return balls;
    }

    @Test
    public void resumeShowsTheBallAndPauseRemovesIt() {
        // setup runs create, start and resume, so exactly one ball must exist afterwards.
        controller.setup();
        assertEquals(1, balls());

        // A pause must take the ball's window away, and the next resume must add exactly one back.
        controller.pause();
        assertEquals(0, balls());
        controller.resume();
        assertEquals(1, balls());
    }

    @Test
    public void userCenterOpensThePersonalCentre() {
        GameActivity game = controller.setup().get();
        game.userCenter(ROLE);

        // The app only records the start intent. SignedIn.started takes it from the queue, and the
        // menu is then built from it by hand.
        Intent intent = SignedIn.started(FloatingActivity.class);
        FloatingActivity menu = Robolectric.buildActivity(FloatingActivity.class, intent).setup().get();
        TextView name = SignedIn.view(menu.getWindow().getDecorView(), "username");
        assertEquals(player.name, name.getText().toString());
    }

    @Test
    public void goCustomServerOpensTheCustomerServicePage() {
        GameActivity game = controller.setup().get();
        game.goCustomServer(ROLE);

        Intent intent = SignedIn.started(PersonSettingDetailActivity.class);
        PersonSettingDetailActivity page = Robolectric.buildActivity(PersonSettingDetailActivity.class, intent).setup().get();
        // Idles the main looper so posted work, such as the WebView load, runs before the title
        // and URL are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        assertEquals("常见问题", ((TextView) SignedIn.view(root, "tv_title")).getText().toString());
        WebView web = SignedIn.view(root, "web");
        // The page's WebView must have last loaded the customer-service path under
        // Constants.BASE_BUSINESS_URL.
        assertEquals(Constants.BASE_BUSINESS_URL + "/index.php?c=pay&d=kefuS", shadowOf(web).getLastLoadedUrl());
    }
}
