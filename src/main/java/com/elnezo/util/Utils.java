/*
 * Most methods are thin wrappers. Resource ids come from getIdentifier, and the network, encoding
 * and MD5 calls pass through to NetUtils, DataUtils and AppUtil2. The rest work on their own: APK
 * install, storage paths and free space, parsing and formatting file-size text, a double-click
 * guard that keeps static state, clipboard copy, and a package check.
 */
package com.elnezo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.elnezo.http.DataUtils;
import com.elnezo.http.NetUtils;
import com.pelvivia.util.AppUtil2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Static helpers: resource ids looked up by name in the app package, network, files and storage.
 */
public class Utils {

    /**
     * Gap in ms below which a second isFastDoubleClick call counts as fast.
     */
    private static final long FAST_CLICK_INTERVAL = 800;
    /**
     * Time of the previous isFastDoubleClick call on the elapsedRealtime clock. It starts at 0, so
     * the very first call is fast only within 800 ms of boot.
     */
    private static long sLastClickTime;

    private static int getIdentifier(Context ctx, String name, String type) {
        // Looks up the name in ctx's own package. A result of 0 means no such resource, and every
        // getX method below passes that 0 on unchanged.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayout(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }

    public static int getDrawable(Context ctx, String name) {
        return getIdentifier(ctx, name, "drawable");
    }

    public static int getStyle(Context ctx, String name) {
        return getIdentifier(ctx, name, "style");
    }

    public static int getAnim(Context ctx, String name) {
        return getIdentifier(ctx, name, "anim");
    }

    public static int getString(Context ctx, String name) {
        return getIdentifier(ctx, name, "string");
    }

    public static int getColor(Context ctx, String name) {
        return getIdentifier(ctx, name, "color");
    }

    public static int dip2px(Context ctx, float dp) {
        return StatusBarUtil.dip2px(ctx, dp);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return NetUtils.isNetworkAvailable(ctx);
    }

    public static void openUrlWithBrowser(String url, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the browser activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Lowercase hex MD5 of the file, or "" when it cannot be read.
     */
    public static String getLocalFileMd5(String path) {
        String m = AppUtil2.fileMd5(path);
        return m == null ? "" : m;
    }

    /**
     * Opens the system installer for the apk. From Android 7 the file is shared through a
     * FileProvider with the authority "packageName.fileprovider".
     */
    public static void installApk(Context ctx, File apk, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException. The read grant lets the installer open the content
            // URI.
            uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /**
     * The app's directory on external storage, or its internal files directory when there is none.
     */
    public static String getExternalStoragePath(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so the recursion stops at files and deletes them
        // directly. The children's results are ignored, and deleting a directory fails if any
        // child is left.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize(Context ctx) {
        // When there is no external directory, this measures internal storage instead, through the
        // fallback in getExternalStoragePath.
        return getAvailableSize(getExternalStoragePath(ctx));
    }

    public static long getAvailableInternalMemorySize(Context ctx) {
        return getAvailableSize(ctx.getFilesDir().getAbsolutePath());
    }

    private static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // The product is computed as long, so sizes above 2 GB do not overflow. Any StatFs
            // error gives 0 free bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses display text such as "12.3M", "800KB" or "1.2 G" into bytes; a bare number is bytes.
     * Returns 0 when the text cannot be parsed.
     */
    public static long parseFileLength(String text) {
        if (text == null) {
            return 0;
        }
        String s = text.trim().toUpperCase(Locale.US);
        // A trailing B is dropped first, so "800KB" and "800K" parse alike, and "512B" is left as
        // a bare number of bytes.
        if (s.endsWith("B")) {
            s = s.substring(0, s.length() - 1);
        }
        long unit = 1;
        if (s.endsWith("K")) {
            unit = 1024L;
        } else if (s.endsWith("M")) {
            unit = 1024L * 1024;
        } else if (s.endsWith("G")) {
            unit = 1024L * 1024 * 1024;
        }
        // Example: "12.3M" gives unit 1048576 and text "12.3". That is 12897484.8, truncated to
        // 12897484.
        if (unit != 1) {
            s = s.substring(0, s.length() - 1);
        }
        try {
            // The trim here handles a space before the unit, as in "1.2 G". An unknown suffix such
            // as "T" fails to parse and gives 0.
            return (long) (Double.parseDouble(s.trim()) * unit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Uses the units of parseFileLength with two decimals, for example 1536 becomes "1.50K" and
     * 1023 becomes "1023B". parseFileLength accepts both forms.
     */
    public static String formatFileSizeToString(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "M";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * True when called again within FAST_CLICK_INTERVAL ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the gap
        // cannot go negative.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        // Updated on every call, fast or not. A steady stream of taps, each under 800 ms after the
        // last, therefore counts as fast every time.
        sLastClickTime = now;
        return fast;
    }

    public static boolean notInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static void copy(Context ctx, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null clipboard service makes the copy a silent no-op.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static String strCode(String str) {
        return DataUtils.strCode(str);
    }
}
