/*
 * Makes an Activity's status bar translucent on KitKat and later, and paints a tint from a
 * resource behind it through SystemBarTintManager; setTranslucentStatus sets or clears the window
 * flag by rewriting the window attributes.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏透明沉浸式工具类
 */
public class TranslucentStatusUtil {

    /**
     * 设置Activity状态栏透明，并且设置状态栏背景
     *
     * @param statusBar_resId 状态栏背景 id
     */
    public static void init(Activity act, int statusBar_resId) {
        // Below KitKat the flag is skipped and only the tint steps run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(act, true);
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(act);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(statusBar_resId);
    }

    /**
     * 通过修改window样式的flag值达到修改状态栏透明效果
     *
     * @param act Activity的引用
     * @param on  true为完全透明
     */
    private static void setTranslucentStatus(Activity act, boolean on) {
        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; // 透明状态栏的标志位
        // setAttributes is needed for the changed flags to reach the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
