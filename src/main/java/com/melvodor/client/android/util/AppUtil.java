package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melvodor.client.android.base.App;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * App-wide helpers: click debouncing, version info and screen size.
 */
public class AppUtil {

    private static long lastClickTime;
    private static long lastLongFastClickTime;
    private static long lastLongClickTime;

    /**
     * True when the previous call came less than 500 ms ago, so a double tap acts once. Every call
     * counts as a click, including one that is reported as fast.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        lastClickTime = time;
        return delta >= 0 && delta < 500;
    }

    /**
     * Like isFastClick with a 1 s window, for actions that start a request (load more, send).
     */
    public static boolean isLongFastClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastLongFastClickTime;
        lastLongFastClickTime = time;
        return delta >= 0 && delta < 1000;
    }

    /**
     * Like isFastClick with a 2 s window, for actions such as starting a download.
     */
    public static boolean isLongClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastLongClickTime;
        lastLongClickTime = time;
        return delta >= 0 && delta < 2000;
    }

    /**
     * Stores the screen width and height in pixels in App's appData, where dialogs and views
     * read them.
     */
    public static void getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        App.getInstance().appData.setWidth(dm.widthPixels);
        App.getInstance().appData.setHeight(dm.heightPixels);
    }

    /**
     * versionCode of the installed app, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of the installed app, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("AppUtil", "package info: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Android API level the app runs on.
     */
    public static int getAPILevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when WeChat is installed, so a WeChat payment can go ahead. Otherwise a toast tells the
     * user and the caller stops.
     */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(context, "您还没有安装微信");
            return false;
        }
        return true;
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        return DensityUtil.px2dip(context, pxValue);
    }

    /** True when pageUrl is on the same scheme, host and port as homeUrl, the page a web view opened. */
    public static boolean isSameSite(String pageUrl, String homeUrl) {
        if (pageUrl == null || homeUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(homeUrl);
        return home.getHost() != null && home.getHost().equals(page.getHost())
                && home.getPort() == page.getPort()
                && String.valueOf(home.getScheme()).equals(page.getScheme());
    }
}
