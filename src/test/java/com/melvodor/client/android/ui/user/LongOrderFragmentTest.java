/*
 * Hosts LongOrderFragment in a plain FragmentActivity and takes the bridge object registered on
 * its WebView under the name android. It then calls the bridge's share method from a separate
 * thread, as a WebView would. After that thread ends, the main looper is drained, and the test
 * passes only if a dialog is showing.
 */
package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The long-rent order page: its script calls the app's bridge, which WebView runs on a thread of its own. */
@RunWith(RobolectricTestRunner.class)
public class LongOrderFragmentTest {

    @Test
    public void theOrderPageSharingOpensTheShareDialog() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LongOrderFragment fragment = new LongOrderFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://app.clientapp.example/fjuser/order/long");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its view and WebView exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = host.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // No real page loads under Robolectric, so onPageStarted is called by hand on the
        // fragment's client with the last loaded URL.
        webView.getWebViewClient().onPageStarted(webView, page, null);
        final LongOrderFragment.JsonObject bridge = (LongOrderFragment.JsonObject) shadowOf(webView).getJavascriptInterface("android");

        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.appShare("{\"title\":\"长租\",\"desc\":\"我的订单\",\"image\":\"https://static.clientapp.example/img/a.png\",\"url\":\"" + page + "\"}");
            }
        });
        bridgeThread.start();
        // join makes sure the bridge call has returned before the looper is drained.
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != null && shown.isShowing());
    }
}
