/*
 * Opens an external web page in its own screen: showWeb puts the URL into the intent as "url", and
 * createFragment reads it back to build the WebFragment. Back presses and key presses go to that
 * fragment, which can call superOnBackPressed to get the default back behaviour.
 */
package com.melvodor.client.android.ui.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melvodor.client.android.base.SingleFragmentActivity;
import com.jakewharton.rxrelay2.PublishRelay;

/**
 * 跳转 外链
 */
public class WebViewAct extends SingleFragmentActivity implements HasMethodSuperOnBackPressed {
    /**
     * A PublishRelay passes values only to subscribers present when it emits and replays nothing
     * to later ones.
     */
    public static final PublishRelay<com.melvodor.client.android.base.Void> appRefreshHomePage = PublishRelay.create();

    public static void showWeb(Context context, String url) {
        Intent intent = new Intent(context, WebViewAct.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        String url = getIntent().getStringExtra("url");
        return WebFragment.showWeb(url);
    }

    private WebFragment getWebFragment() {
        Fragment fragment = getFragment();
        if (fragment != null && fragment instanceof WebFragment) {
            return (WebFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back is never handled here directly; with no WebFragment attached the press is ignored.
     */
    @Override
    public void onBackPressed() {
        WebFragment webFragment = getWebFragment();
        if (webFragment != null) {
            webFragment.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebFragment webFragment = getWebFragment();
        if (webFragment != null) {
            return webFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
