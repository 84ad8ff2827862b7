/*
 * Starts the two ticket activities under Robolectric and reads the last URL each WebView loaded.
 * The token is set on the App singleton before each test, because both URLs end with it, and
 * cleared afterwards so no later test sees it.
 */
package com.melvodor.client.android.payticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ticket pages: they carry the signed-in user's token, so they load over https. */
@RunWith(RobolectricTestRunner.class)
public class PayTicketActTest {

    @Before
    public void signIn() {
        App.getInstance().token = "tk1";
    }

    @After
    public void signOut() {
        App.getInstance().token = null;
    }

    @Test
    public void theTicketPageLoadsOverHttps() {
        // Started with no extras; only the token varies the query string.
        PayTicketAct act = Robolectric.buildActivity(PayTicketAct.class).setup().get();
        assertEquals("https://manage.example/match/h5ticket/index?is_app=1&no=melvodor&token=tk1",
                shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theResultPageLoadsOverHttps() {
        // The "id" extra becomes the pay_id parameter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureAct.class).putExtra("id", "1024");
        PictureAct act = Robolectric.buildActivity(PictureAct.class, intent).setup().get();
        assertEquals("https://manage.example/match/portal/ticket/order/pay_result?pay_id=1024&token=tk1",
                shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
