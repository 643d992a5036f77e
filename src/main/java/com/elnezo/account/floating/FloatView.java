/*
 * Shows a draggable floating icon in its own WindowManager window that snaps to the nearer screen
 * edge, remembers where it was left, and slides half out of sight after a delay. The constructor
 * rewrites the given LayoutParams, restores the saved side and height from PreferebceManager, and
 * schedules a one-shot Timer. The Timer thread posts HIDE to the handler, whose startAnimation
 * plays three sway animations in a chain and then startTranslateAnimation, which shifts the icon's
 * margins and records the shift in mOffset. Touches on the image reach dealWithTouchEvent: down
 * cancels the timer, move drags the window (first pulling a hidden icon back), and up snaps, saves
 * and restarts the timer, or reports a tap. mIsAnimationPlay makes touches ignored while any
 * animation runs.
 */
package com.elnezo.account.floating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Utils;
import com.elnezo.view.FloatImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可拖动、自动贴边隐藏的悬浮窗
 */
@SuppressLint("NewApi")
public class FloatView extends FrameLayout {
    /**
     * The only child view; hiding works by changing its left and right margins inside this
     * FrameLayout.
     */
    private FloatImageView mIv;
    private WindowManager windowManager;
    // 此windowManagerParams变量为获取的全局变量，用以保存悬浮窗口的属性
    private WindowManager.LayoutParams windowManagerParams;
    /**
     * True during a gesture; a due timer task skips posting HIDE while it is set.
     */
    private boolean isTouch = false;

    /**
     * Set on ACTION_DOWN as the event x plus the icon's left margin, so it is measured from the
     * window's left edge; upDateIvPosition shifts it whenever it moves that margin.
     */
    private float mTouchX;// 触点距离浮窗的左边界
    private float mTouchY;
    /**
     * Last point that was accepted as a move, so the 10 px threshold in ACTION_MOVE is measured
     * step by step, not from the first touch.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Tells a drag from a tap when the finger is lifted.
     */
    private boolean isMove;

    /**
     * Edge the window is docked to; chooses the drawables, the sway animations and which way the
     * icon slides out.
     */
    private boolean isRight;
    /**
     * Raw touch coordinates, with y made relative to the status bar; on ACTION_UP x is replaced by
     * 0 or the screen width.
     */
    private float x;
    private float y;
    private int mScreenWidth;// 屏幕宽度

    private PreferebceManager mPreferenceManager = null;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Read inside the timer task so a task that is already due does not post HIDE after
     * cancelTimerCount.
     */
    private boolean isCancel;

    /**
     * Message codes for the handler, which acts on HIDE only.
     */
    private static final int KEEP_TO_SIDE = 0;
    private static final int HIDE = 1;
    /**
     * Static and read only in the constructor, so a change affects views built afterwards.
     */
    public static boolean sHideNavigantion = false;// 是否隐藏虚拟导航键
    // 贴边隐藏
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE){

                // Starting the hide also drops the finished timer and its task.
                startAnimation(isRight);
                cancelTimerCount();
            }
        }
    };

    /**
     * Reuses the passed LayoutParams object and overwrites its type, format, flags, gravity,
     * position and size; every later drag passes this same object to updateViewLayout, which needs
     * the view already added to the window manager.
     */
    @TargetApi(11)
    public FloatView(Context context, WindowManager.LayoutParams layoutParams) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        isMove = false;
        isRight = false;
        focusLeftResource = Utils.getDrawable(getContext(), "zhangyu");
        focusRightResource = Utils.getDrawable(getContext(), "zhangyu");
        leftResource = Utils.getDrawable(getContext(), "zhangyu");
        rightResource = Utils.getDrawable(getContext(), "zhangyu");
        // Resting gap between icon and window edge, also part of the distance the icon slides when
        // hidden.
        mHorizontalSpace = Utils.dip2px(context, 5);
        mTopMargin = Utils.dip2px(context,3);
        // Subtracted from raw y in every touch so y lines up with the window's y coordinate.
        mStatusBarHeight = getStatusHeight(context);
        this.windowManagerParams = layoutParams;
        mPreferenceManager = new PreferebceManager(getContext());
        // 应用窗口类型
        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 悬浮窗不可聚焦
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 超出边界的仍然响应事件
                | WindowManager.LayoutParams.FLAG_FULLSCREEN; // 全屏

        if(sHideNavigantion) {
            // 隐藏导航栏
            windowManagerParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // 调整悬浮窗口至左上角
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 还原上次停靠的一侧及高度
        isRight = mPreferenceManager.isDisplayRight();
        // On the left x is 0; on the right the saved x is the screen width stored at the last
        // release.
        if (isRight) {
            windowManagerParams.x = (int) mPreferenceManager.getFloatX();
        } else {
            windowManagerParams.x = 0;
        }
        windowManagerParams.y = (int) mPreferenceManager.getFloatY();

        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any non-zero value picks the red drawables; a value that is not an integer makes
        // parseInt throw and the constructor fail.
        String redPoint = preferences.getString("userredpoint2345", "1");
        boolean showRedPoint = Integer.parseInt(redPoint) != 0;
        if (showRedPoint) {//红色背景
            focusLeftResource = Utils.getDrawable(getContext(), "zhangyured");
            focusRightResource = Utils.getDrawable(getContext(), "zhangyured");
            leftResource = Utils.getDrawable(getContext(), "zhangyured");
            rightResource = Utils.getDrawable(getContext(), "zhangyured");
        } else {
            // 普通图标
            focusLeftResource = Utils.getDrawable(getContext(), "zhangyu");
            focusRightResource = Utils.getDrawable(getContext(), "zhangyu");
            leftResource = Utils.getDrawable(getContext(), "zhangyu");
            rightResource = Utils.getDrawable(getContext(), "zhangyu");
        }

        mIv = new FloatImageView(context);
        addView(mIv,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        mIv.setPadding(Utils.dip2px(context,5),Utils.dip2px(context,5),Utils.dip2px(context,5),Utils.dip2px(context,5));
        // Called after addView because it casts the child's layout params to
        // FrameLayout.LayoutParams, which the child only has once added.
        resetIvMargin();
        if(isRight) {
            mIv.setImageResource(rightResource);
        } else {
            mIv.setImageResource(leftResource);
        }
        // When getFirstFloatView returns true the first hide waits 6 s, otherwise 3 s.
        if(mPreferenceManager.getFirstFloatView()) {
            startTimerCount(6000);
        } else {
            startTimerCount(3000);
        }
        // Touches on the image are handled here instead of by the image itself.
        mIv.addOnTouchEventHandler(new FloatImageView.OnTouchEventHandler() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return dealWithTouchEvent(event);
            }
        });
    }

    private int mTopMargin = 0;
    private int mHorizontalSpace;
    /**
     * Set while a sway or slide runs; blocks touches and a second startAnimation.
     */
    private boolean mIsAnimationPlay = false;
    /**
     * Pixels the icon is currently shifted toward the docked edge; 0 means fully shown.
     */
    private int mOffset = 0;
    /**
     * Runs only when no animation is playing and the icon is not already shifted. Six animation
     * resources are looked up by name; if any lookup gives 0, nothing is played. The chain is
     * first sway, second sway, then reset sway, whose start launches the slide.
     */
    public void startAnimation(final boolean isRight) {
        if(mIv != null && !mIsAnimationPlay && mOffset == 0) {
            int animIdRightLeft = Utils.getAnim(getContext(),"right_left_sway");
            int animIdRightRight = Utils.getAnim(getContext(),"right_right_sway");
            int animIdRightReset = Utils.getAnim(getContext(), "right_reset_sway");
            int animIdLeftLeft = Utils.getAnim(getContext(),"left_left_sway");
            int animIdLeftRight = Utils.getAnim(getContext(),"left_right_sway");
            int animIdLeftReset = Utils.getAnim(getContext(), "left_reset_sway");
            if(animIdRightLeft == 0 || animIdRightRight == 0 || animIdLeftLeft == 0
                    || animIdLeftRight == 0 || animIdRightReset == 0 || animIdLeftReset == 0)
                return;
            Animation firstSway;
            Animation secondSway;
            Animation resetSway;
            if(isRight) {
                firstSway = AnimationUtils.loadAnimation(getContext(), animIdRightRight);
                secondSway = AnimationUtils.loadAnimation(getContext(), animIdRightLeft);
                resetSway = AnimationUtils.loadAnimation(getContext(), animIdRightReset);
            } else {
                firstSway = AnimationUtils.loadAnimation(getContext(), animIdLeftLeft);
                secondSway = AnimationUtils.loadAnimation(getContext(), animIdLeftRight);
                resetSway = AnimationUtils.loadAnimation(getContext(), animIdLeftReset);
            }
            mIv.startAnimation(firstSway);
            firstSway.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimationPlay = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(mIv != null) {
                        mIv.startAnimation(secondSway);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            secondSway.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimationPlay = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(mIv != null) {

                        mIv.startAnimation(resetSway);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            resetSway.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimationPlay = true;
                    startTranslateAnimation(isRight);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Set at once, not only in onAnimationStart, so a second call before the chain begins
            // does not start another one.
            mIsAnimationPlay = true;
        }
    }

    /**
     * Animates a margin shift from 0 to half the icon width plus the gap over 240 ms. Example:
     * width 60 px and gap 10 px give 40; docked right, the left margin goes 10 to 50 and the right
     * 10 to -30, moving the icon 40 px toward the edge. mOffset ends at 40, so isImageViewHide is
     * true and startAnimation will not run until the margins are reset.
     */
    private void startTranslateAnimation(final boolean isRight) {
        if(mIv == null)
            return;
        int width = mIv.getWidth();
        int offset = mHorizontalSpace + width / 2;

        ValueAnimator va = ValueAnimator.ofInt(0, offset);
        // Start margins are captured once so each update sets absolute values instead of adding to
        // the previous frame.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mIv.getLayoutParams();
        final int defaultLeft = lp.leftMargin;
        final int defaultRight = lp.rightMargin;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Object value = valueAnimator.getAnimatedValue();
                if(value instanceof Integer) {
                    int margin = (Integer) value;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mIv.getLayoutParams();
                    if(isRight) {
                        lp.leftMargin = defaultLeft + margin;
                        lp.rightMargin = defaultRight - margin;
                        mOffset = margin;
                    } else {
                        lp.leftMargin = defaultLeft - margin;
                        lp.rightMargin = defaultRight + margin;
                        mOffset = margin;
                    }
                    // Margin changes only take effect after the parent is laid out again.
                    FloatView.this.requestLayout();
                }
            }
        });
        va.setDuration(240);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimationPlay = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag lets touches through again, on both end and cancel.
                mIsAnimationPlay = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mIsAnimationPlay = false;

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        va.start();
    }

    /**
     * Reads the status bar height resource id by reflection on the internal R$dimen class and
     * converts it to pixels. If any step throws, -1 is returned, and touch y is then shifted by 1
     * px the other way.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private int mStatusBarHeight;//状态栏高度
    /**
     * 处理触摸事件
     * @param event
     */
    public boolean dealWithTouchEvent(MotionEvent event) {
        // During any animation events are consumed and ignored.
        if(mIsAnimationPlay) {
            return true;
        }
        isTouch = true;
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        x = event.getRawX();
        y = event.getRawY() - mStatusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Event x is relative to the image, but the window x is for the whole FrameLayout,
                // so the image's left margin is added.
                mTouchX = event.getX();
                if(mIv != null && mIv.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    mTouchX += ((FrameLayout.LayoutParams) mIv.getLayoutParams()).leftMargin;
                }
                mTouchY = event.getY();
                mDownX = event.getX();
                mDownY = event.getY();
                isMove = false;
                if(mIv != null) {
                    if(isRight)
                        mIv.setImageResource(focusRightResource);
                    else
                        mIv.setImageResource(focusLeftResource);
                }

                // The pending hide is cancelled while the finger is down.
                cancelTimerCount();
                break;

            case MotionEvent.ACTION_MOVE:
                // An 8 px move is ignored; a 12 px move is accepted and becomes the new reference
                // point.
                int dx = (int) (event.getX() - mDownX);
                int dy = (int) (event.getY() - mDownY);

                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                    isMove = true;
                    if(onMoveListener != null) {
                        onMoveListener.onMove();
                    }
                    // A hidden icon is pulled back first; the window follows sideways only once
                    // mOffset reaches 0.
                    upDateIvPosition(dx);
                    updateViewPosition();
                }
                Log.e("fv", "isMove:" + isMove);
                break;

            case MotionEvent.ACTION_UP:
                isTouch = false;
                if (isMove) {
                    isMove = false;
                    // Snaps to the nearer edge: on a 1080 px wide screen, release at x 600 is past
                    // 540, so the window goes to x 1080 on the right.
                    if (x <= (mScreenWidth / 2)) {// 移动到左侧
                        x = 0;
                        isRight = false;
                    } else {// 移动到右侧
                        x = mScreenWidth;
                        isRight = true;
                    }
                    windowManagerParams.x = (int) x;
                    windowManagerParams.y = (int) (y - mTouchY);
                    //保持浮窗在屏幕内
                    if(windowManagerParams.y < 0) {
                        windowManagerParams.y = 0;
                    }
                    // Margins are reset before the window update so the icon shows fully after the
                    // snap, with mOffset back to 0.
                    resetIvMargin();
                    windowManager.updateViewLayout(this, windowManagerParams);
                    // Saved so the next constructor restores the same side and height.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(windowManagerParams.y);
                    mPreferenceManager.setDisplayRight(isRight);
                    startTimerCount(1000);
                } else {
                    // Without an accepted move the gesture is a tap: after a 100 ms sleep the
                    // listener given to setOnClickListener gets this view.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mClickListener != null) {
                        // 有自定义事件就执行
                        mClickListener.onClick(this);
                    }
                }
                mTouchY = mTouchX = 0;
                mDownX = mDownY = 0;
                break;
        }

        return true;
    }

    /**
     * Symmetric margins mean the icon is fully shown, so mOffset is set to 0 here.
     */
    private void resetIvMargin() {
        if(mIv != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIv.getLayoutParams();
            lp.leftMargin = mHorizontalSpace;
            lp.rightMargin = mHorizontalSpace;
            lp.topMargin = mTopMargin;
            lp.bottomMargin = mTopMargin;
            mOffset = 0;
        }
    }

    /**
     * Only while the icon is shifted, and only for a drag away from its edge. Example: docked
     * right with mOffset 40 and dx -15, change is 15, the right margin grows by 15, the left
     * shrinks by 15 and mOffset drops to 25.
     */
    private void upDateIvPosition(int dx) {
        if (mOffset != 0 && mIv != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIv.getLayoutParams();
            if(isRight && dx < 0) {
                int absDx = Math.abs(dx);
                int change = Math.min(mOffset, absDx);
                lp.rightMargin += change;
                lp.leftMargin -= change;
                mOffset -= change;
                // Keeps mTouchX equal to the finger's distance from the window's left edge after
                // the margin moved, so x stays steady once the window starts following.
                mTouchX -= change;
                requestLayout();
            }
            if(!isRight && dx > 0) {
                int absDx = Math.abs(dx);
                int change = Math.min(mOffset, absDx);
                lp.rightMargin -= change;
                lp.leftMargin += change;
                mOffset -= change;
                mTouchX += change;
                requestLayout();

            }
        }
    }

    /**
     * Drawable ids; the focus ones are shown from ACTION_DOWN onward.
     */
    private int focusLeftResource;
    private int focusRightResource;
    private int leftResource;
    private int rightResource;
    private View.OnClickListener mClickListener;


    /**
     * Only stores the listener; taps are reported from dealWithTouchEvent, not by View click
     * handling.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public boolean isImageViewHide() {
        return mOffset != 0;
    }
    /**
     * Called on each accepted move step, before the window is moved.
     */
    public static interface OnMoveListener {
        void onMove();
    }
    private OnMoveListener onMoveListener;
    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * Sideways position follows the finger only when the icon is fully shown; height always
     * follows.
     */
    private void updateViewPosition() {
        if(mOffset == 0) {
            // 更新浮动窗口位置参数 左右位置
            windowManagerParams.x = (int) (x - mTouchX);
        }
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);// 刷新显示
    }

    /**
     * 开始计时
     */
    public void startTimerCount(long delay) {
        // Each call makes a new Timer and one-shot task; the task runs on the Timer's own thread
        // and only posts HIDE, leaving view work to the handler.
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if(!isTouch && !isCancel) {
                    handler.sendEmptyMessage(HIDE);// 1表示 隐藏
                }
            }
        };
        timer.schedule(timerTask, delay);
    }


    /**
     * 取消计时
     */
    public void cancelTimerCount() {
        // The flag is set first so a task that is already running sees it and skips posting.
        isCancel = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public FloatImageView getImageView() {
        return mIv;
    }
}
