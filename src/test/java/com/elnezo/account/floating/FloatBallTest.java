/*
 * Robolectric tests of the floating ball that the SDK's onResume puts in a window for a signed-in
 * player. balls finds the ball among WindowManagerGlobal's window views, and the touch helpers
 * send MotionEvents to its icon. One of them shifts the event into the view's own frame. The tests
 * check when the ball appears, where a drag leaves it, and where it returns after onPause and
 * onResume. They also check how a half-hidden ball follows the finger and what a tap or the event
 * notice opens.
 */
package com.elnezo.account.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.State;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Game2345SDK.onPause(game);
    }

    /**
     * Collects every window view that is a FloatView, so a duplicate ball shows up as a count
     * above one.
     */
    private static List<FloatView> balls() {
        List<FloatView> balls = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatView) {
                balls.add((FloatView) view);
            }
        }
        return balls;
    }

    private static FloatView ball() {
        List<FloatView> balls = balls();
        // Fails if there is no ball on screen or more than one.
        assertEquals(1, balls.size());
        return balls.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses now for both the down time and the event time; the last argument, 0, is the meta
        // state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch at the screen point (x, y) on a view whose top left corner is at (left, top) on the screen. */
    private static void touch(View view, int action, float x, float y, float left, float top) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Moves the event into view-local coordinates. For example, the screen point (iconLeft +
        // 20, 400) with the top left at (iconLeft, 380) reaches the view as (20, 20).
        event.offsetLocation(-left, -top);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int ballColor(FloatView ball) {
        // The icon is a GradientDrawable, and its default color tells the red state from the plain
        // one.
        return ((GradientDrawable) ball.getImageView().getDrawable()).getColor().getDefaultColor();
    }

    private int color(String name) {
        return game.getColor(Utils.getColor(game, name));
    }

    @Test
    public void theBallIsShownOnlyToASignedInPlayerAndOnce() {
        Game2345SDK.onResume(game);
        // No player is signed in yet, so resuming adds no ball.
        assertEquals(0, balls().size());

        SignedIn.player(server, "secret1", "");
        Game2345SDK.onResume(game);
        // Resumed twice to check that the second call adds no second ball.
        Game2345SDK.onResume(game);
        assertEquals(1, balls().size());
    }

    @Test
    public void aDraggedBallSnapsToTheNearerEdgeAndComesBackThere() {
        SignedIn.player(server, "secret1", "");
        Game2345SDK.onResume(game);
        FloatView ball = ball();
        int width = game.getResources().getDisplayMetrics().widthPixels;

        touch(ball.getImageView(), MotionEvent.ACTION_DOWN, 20, 20);
        // Dropped 40 px short of the right edge, which is nearer the right than the left, so the
        // ball snaps right and its window x becomes the screen width.
        touch(ball.getImageView(), MotionEvent.ACTION_MOVE, width - 40, 300);
        touch(ball.getImageView(), MotionEvent.ACTION_UP, width - 40, 300);
        WindowManager.LayoutParams dropped = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(width, dropped.x);
        // The vertical position is kept as dropped and checked again after pause and resume.
        int droppedY = dropped.y;

        Game2345SDK.onPause(game);
        Game2345SDK.onResume(game);
        WindowManager.LayoutParams back = (WindowManager.LayoutParams) ball().getLayoutParams();
        assertEquals(width, back.x);
        assertEquals(droppedY, back.y);

        FloatView again = ball();
        touch(again.getImageView(), MotionEvent.ACTION_DOWN, 20, 20);
        // Dropped at x 60, near the left edge, so the window x snaps to 0.
        touch(again.getImageView(), MotionEvent.ACTION_MOVE, 60, 120);
        touch(again.getImageView(), MotionEvent.ACTION_UP, 60, 120);
        assertEquals(0, ((WindowManager.LayoutParams) again.getLayoutParams()).x);
    }

    @Test
    public void aHalfHiddenBallDraggedOffTheRightEdgeMovesWithTheFinger() {
        SignedIn.player(server, "secret1", "");
        Game2345SDK.onResume(game);
        FloatView ball = ball();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        touch(ball.getImageView(), MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball.getImageView(), MotionEvent.ACTION_MOVE, width - 40, 300);
        touch(ball.getImageView(), MotionEvent.ACTION_UP, width - 40, 300);
        // Docked on the right, the icon sways and slides half out of sight.
        ball.startAnimation(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ball.isImageViewHide());

        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ball.getLayoutParams();
        FrameLayout.LayoutParams icon = (FrameLayout.LayoutParams) ball.getImageView().getLayoutParams();
        // The icon's screen x is the window x plus the icon's left margin inside the ball, and the
        // touch helpers use it as the view's left edge.
        int iconLeft = window.x + icon.leftMargin;
        // The player takes hold of it and drags it 100 px to the left.
        touch(ball.getImageView(), MotionEvent.ACTION_DOWN, iconLeft + 20, 400, iconLeft, 380);
        touch(ball.getImageView(), MotionEvent.ACTION_MOVE, iconLeft + 20 - 100, 400, iconLeft, 380);
        // The icon keeps the point the finger took hold of under it.
        assertEquals(iconLeft - 100, window.x + icon.leftMargin);
    }

    @Test
    public void aTapOpensThePersonalCentreWithThePlayersNameAndClearsTheRedBall() {
        State.Account player = SignedIn.player(server, "secret1", "");
        Game2345SDK.onResume(game);
        FloatView ball = ball();
        // A new player's ball starts in the floating_ball_red color.
        assertEquals(color("floating_ball_red"), ballColor(ball));

        touch(ball.getImageView(), MotionEvent.ACTION_DOWN, 20, 20);
        // Down and up at the same point count as a tap, not a drag.
        touch(ball.getImageView(), MotionEvent.ACTION_UP, 20, 20);
        Intent intent = SignedIn.started(FloatingActivity.class);
        assertEquals("个人中心", intent.getStringExtra("type"));
        // Built from the tap's own intent, so the page shown is the one the tap asked for.
        FloatingActivity menu = Robolectric.buildActivity(FloatingActivity.class, intent).setup().get();
        TextView name = SignedIn.view(menu.getWindow().getDecorView(), "username");
        assertEquals(player.name, name.getText().toString());

        Game2345SDK.onPause(game);
        // The ball is built again on resume, and after the tap it uses the plain color.
        Game2345SDK.onResume(game);
        assertEquals(color("floating_ball"), ballColor(ball()));
    }

    @Test
    public void theEventNoticeComesWithTheBallAndOpensTheEventsTab() {
        SignedIn.player(server, "secret1", "");
        // eventContent is static and set before resume, so the notice is built along with the
        // ball.
        EventDialogManager.eventContent = "充值送好礼";
        Game2345SDK.onResume(game);

        View notice = null;
        // Any window that holds tv_notice_title is the notice; if there are several, the last one
        // found wins.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(Utils.getId(game, "tv_notice_title")) != null) {
                notice = view;
            }
        }
        TextView title = SignedIn.view(notice, "tv_notice_title");
        assertEquals("充值送好礼", title.getText().toString());
        SignedIn.view(notice, "btn_notice").performClick();
        assertEquals("活动", SignedIn.started(FloatingActivity.class).getStringExtra("type"));
        // After the button is pressed the notice view has no parent, so it has left its window.
        assertNull(notice.getParent());
    }
}
