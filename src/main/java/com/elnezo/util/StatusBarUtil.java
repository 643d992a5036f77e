package com.elnezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * Zero means not yet computed; once set, the value is kept for the whole process, whichever
     * context first filled it.
     */
    private static int sStatusBarHeight;

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        if (sStatusBarHeight == 0) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the system has no such dimension, which sends control
            // to the fallback branch.
            int resourcesId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourcesId > 0) {
                sStatusBarHeight = resources.getDimensionPixelSize(resourcesId);
            } else {
                // The fallback is 24dp, or 25dp below API 23, converted with the screen density;
                // at density 3.0, 24dp becomes 72px.
                int defaultStatusHeight = 24;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    defaultStatusHeight = 25;
                }
                sStatusBarHeight = dip2px(context, defaultStatusHeight);
            }
        }
        return sStatusBarHeight;
    }

    /**
     * dip2px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, so 25dp at
        // density 1.5 gives 37.5 + 0.5 = 38.
        return (int) (0.5f + dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static View addFakeStatusBarView(Activity activity, int color) {
        if (activity == null) {
            return null;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        View fakeStatusBarView = createFakeStatusBarView(activity, color);
        // The view is appended as the last child of the decor view, so every call adds another
        // view. Its colour and height are fixed when it is created.
        decorView.addView(fakeStatusBarView);
        return fakeStatusBarView;
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        // Below API 21 this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使状态栏设置颜色生效
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(statusColor);
        }
    }


    /**
     * create fake view to use the paintings for the statusbar
     * @param activity the activity
     * @param statusColor for the status bar
     * @return the fake view
     */
    public static View createFakeStatusBarView(Activity activity, int statusColor) {
        View statusView = new View(activity);
        // Full width, with the cached status bar height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusView.setLayoutParams(lp);
        statusView.setBackgroundColor(statusColor);
        return statusView;
    }




    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;

        String deviceName = Build.MODEL;

        // Also skipped when the device model equals "m040", compared without regard to case; the
        // result stays false in that case.
        if (window != null && !"m040".equalsIgnoreCase(deviceName)) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These hidden fields exist only on some vendor builds. When they are absent,
                // getDeclaredField throws, the catch block runs, and the method returns false,
                // which is why the boolean result can be used to detect such builds.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only the one bit changes: with value 0b0101 and bit 0b0010, dark gives
                    // 0b0111 and light gives 0b0101.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the attributes back through setAttributes makes the window apply the
                // changed flag.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置状态栏字体图标为深色（MIUI）
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean miuiSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The class is looked up by name. On other builds it is missing, the
                // ClassNotFoundException is caught, and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // The same flag is passed as the second argument in both branches. Only the first
                // argument changes: the flag itself to turn dark icons on, 0 to turn them off.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 魅族和小米设置状态栏深色字体
     */
    public static void fitOthersBrandStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        String brand = Build.BRAND;
        // Brands are matched without regard to case. For brands other than the first two, nothing
        // is changed.
        if ("meizu".equalsIgnoreCase(brand)) {
            flymeSetStatusBarLightMode(activity.getWindow(), true);
        } else if ("xiaomi".equalsIgnoreCase(brand)) {
            miuiSetStatusBarLightMode(activity.getWindow(), true);
        } else if ("oppo".equalsIgnoreCase(brand) || "vivo".equalsIgnoreCase(brand)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }
        } else if ("coolpad".equalsIgnoreCase(brand)) {
        }
    }

    /**
     * 魅族和小米设置状态栏字体颜色
     */
    public static void fitFlymeNMiui(Activity activity,boolean fit) {
        if (activity == null) {
            return;
        }
        String brand = Build.BRAND;
        // Unlike fitOthersBrandStatusBar, which always passes true, this lets the caller choose
        // dark or light.
        if ("meizu".equalsIgnoreCase(brand)) {
            flymeSetStatusBarLightMode(activity.getWindow(), fit);
        } else if ("xiaomi".equalsIgnoreCase(brand)) {
            miuiSetStatusBarLightMode(activity.getWindow(), fit);
        }
    }

    /**
     * 沉浸式状态栏
     */
    public static void setImmersiveMode(Activity activity,boolean dark) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // On API 19 exactly, the translucent flag is added only when it is missing, which avoids a
        // needless setAttributes call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if ((winParams.flags & bits) == 0) {
                winParams.flags |= bits;
                window.setAttributes(winParams);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content is laid out behind the status bar, and stable layout keeps the insets from
            // changing when system bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The light-status-bar option is set only when dark is false and the API level is 23
            // or higher. For example, dark=false on API 23 adds it, while dark=false on API 22
            // does not.
            if (!dark &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar lets the content drawn underneath it show through.
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }


    public static void setStatusTranslucent(Context context, View topLayout) {
        if (topLayout == null) {
            return;
        }
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        // The top padding is replaced by the bar height, not added to it, so any existing top
        // padding is lost.
        topLayout.setPadding(
                topLayout.getPaddingLeft(),
                statusBarHeight,
                topLayout.getPaddingRight(),
                topLayout.getPaddingBottom());
        // Only a fixed pixel height grows, so the content area keeps its size: 48px plus a 72px
        // bar becomes 120px. WRAP_CONTENT and MATCH_PARENT are left unchanged because they are
        // sizing modes, not lengths.
        if (null != topLayout.getLayoutParams()
                && topLayout.getLayoutParams().height != WindowManager.LayoutParams.WRAP_CONTENT
                && topLayout.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            topLayout.getLayoutParams().height = topLayout.getLayoutParams().height + statusBarHeight;
        }
    }
}
