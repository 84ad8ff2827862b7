/*
 * Fetches the object registered as the android JavaScript interface on WebViewAct2's WebView and
 * calls its appShare method from a separate thread, as a page script would. It then checks that a
 * share dialog is showing.
 */
package com.melvodor.client.android.ui.cms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The raffle page: its script calls the app's bridge, which WebView runs on a thread of its own. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAct2Test {

    @Test
    public void thePageSharingOpensTheShareDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAct2.class).putExtra("token", "tk1");
        WebViewAct2 act = Robolectric.buildActivity(WebViewAct2.class, intent).setup().get();
        // The shadow WebView returns the interface object registered under the name android, which
        // is the name page scripts call it by.
        final WebViewAct2.JsonObject bridge = (WebViewAct2.JsonObject)
                shadowOf((WebView) act.findViewById(R.id.wv_h5)).getJavascriptInterface("android");

        // The call runs on a new thread, joined before the test continues, to match WebView
        // calling bridge methods off the main thread.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.appShare("{\"title\":\"抽奖\",\"desc\":\"来抽奖\",\"image\":\"/img/raffle.png\",\"url\":\"https://app.clientapp.example/raffle\"}");
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Idling the main looper runs whatever the bridge posted there, so the dialog exists
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != null && shown.isShowing());
    }
}
