/*
 * Collects device and app queries that all go through the PDApplication singleton or a passed
 * Context. These cover density conversion, screen size, package version, OS version, status bar
 * styling and height, clipboard, line number, display cutout, and the install channel. Failures
 * are mostly swallowed and turned into fallback values such as -1, null, 0, "" or empty metrics.
 * The channel lookup is memoized in a static field.
 */
package com.zaldetix.xy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zaldetix.xy.base.PDApplication;

import java.lang.reflect.Field;

public class DensityUtils {

    private static int initState = 0;
    /**
     * Memo for getChannel. An empty value means the lookup has not produced a result yet.
     */
    private static String channelCache = "";

    public static int dpToPx(float dpValue) {
        final float scale = PDApplication.getInstance().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 16 dp at density 2.0 gives 32, and 10.3 dp at
        // density 2.0 gives 21.
        return (int) Math.round(dpValue * scale);
    }

    /*
     * @deprecated Use {@link #dpToPx(float)} instead
     */
    @Deprecated
    public static int dpToPx(Context context, float dpValue) {
        return dpToPx(dpValue);
    }

    /*
     * @deprecated Use {@link #getScreenWidth()} instead
     */
    @Deprecated
    public static int getScreenWidth(Context context) {
        return getScreenWidth();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics(PDApplication.getInstance()).widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics(PDApplication.getInstance()).heightPixels;
    }

    /**
     * 获取应用版本号
     */
    public static int getVersionCode(Context context) {
        // -1 signals that the package info could not be read.
        int versionCode = -1;

        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            versionCode = pi.versionCode;
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);

        if (pi != null) {
            return pi.versionName;
        }

        return null;

    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // If the window service call fails, the metrics come back unfilled, so the width and
        // height getters return 0.
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e) {
        }

        return displayMetrics;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only the basic package info, which is enough for versionCode and
            // versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {

        }

        return pi;
    }

    public static boolean setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // On Lollipop and later, the layout flags let content draw under the status bar, and
            // the bar itself is painted transparent. This requires the translucent flag to be off
            // and the system-bar-background flag to be on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar colour API, so the translucent flag is the only option
            // there.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            return false;
        }
        return true;
    }

    public static boolean copyToClipboard(CharSequence paste, Context context) {
        if (TextUtils.isEmpty(paste)) {
            return false;
        }

        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Gets a handle to the clipboard service.

        clip.setText(paste.toString().trim());

        if (clip.hasText()) {
            clip.getText();
        }

        return true;
    }

    // 获取电话号码
    public static String getPhoneNumber() {
        String strPhoneNumber = "";

        try {
            TelephonyManager tely = (TelephonyManager) PDApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tely.getLine1Number();
            // A null from the service is returned as null. Only non-empty numbers have "+86"
            // stripped.
            strPhoneNumber = number;

            if (!TextUtils.isEmpty(number)) {
                // 去除 +86 标示
                strPhoneNumber = number.replace("+86", ""); 
            }
        } catch (Throwable ignored) {
            // Any failure, including a missing permission, yields an empty string.
            strPhoneNumber = "";
        }
        return strPhoneNumber;
    }

    /**
     * True when the screen has a display cutout (Android 9 and later report it through the
     * window insets once the activity is attached).
     */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        // getRootWindowInsets is null until the view is attached, so calling this too early
        // reports no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Start x of the floating bar: 120dp in from the right edge of the screen.
     */
    public static int getDefaultX() {
        // Example: a 1080 px wide screen at density 3.0 gives 1080 − 360 = 720.
        return getScreenWidth() - dpToPx(120);
    }

    public static boolean isKitKatOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    public static String getChannel() {
        if (PDApplication.getInstance() != null && TextUtils.isEmpty(channelCache)) {
            // "official" is set first so that it remains the result when the package has no
            // metadata bundle. The lookup runs only while the cache is empty and the application
            // instance exists.
            channelCache = "official";
            try {
                PackageManager pm = PDApplication.getInstance().getPackageManager();
                if (pm != null) {
                    ApplicationInfo info = pm.getApplicationInfo(PDApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (info != null && info.metaData != null) {
                        // If the metadata lacks this key, the cache becomes null. Because isEmpty
                        // treats null as empty, the next call looks it up again.
                        channelCache = info.metaData.getString("UMENG_CHANNEL");
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return channelCache;
    }

    public static int getStatusBarHeight() {
        int resource_height = 0;

        try {
            // Reads the framework's internal dimension id by reflection, then resolves it to
            // pixels. Any failure returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");
            int sb_x = Integer.parseInt(field.get(obj).toString());
            resource_height = PDApplication.getInstance().getResources().getDimensionPixelSize(sb_x);
        } catch (Exception e) {
        }

        return resource_height;
    }
}
