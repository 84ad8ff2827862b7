/*
 * Hosts ServiceFragment in a bare FragmentActivity against AppServer and checks how it uses the
 * server's answers. The first test reads the ad location from the ad request and waits for the
 * banner adapter. It then checks the search hint and that the pager has laid out one child per
 * page. The second test replaces the ad answer with one that has no data and waits for the pager
 * to be hidden. commitNow attaches the fragment synchronously, so its views exist before any
 * lookup.
 */
package com.melvodor.client.android.ui.v3;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The service tab: its banner sits in a frame that takes the banner's own size, under the search box. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServiceFragmentTest {

    @Test
    public void theBannerAndTheSearchWordComeFromTheServer() throws Exception {
        try (AppServer server = AppServer.install()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commitNow();
            // The ad request's params field is itself JSON, and its data names the ad location the
            // fragment asks for.
            assertEquals("5", new JSONObject(server.request("/app/startIndex_V101").params.get("params"))
                    .getJSONObject("data").getString("ad_location"));
            server.request("/app/service/list");
            ViewPager banner = host.findViewById(R.id.ad_view_pager);
            // The adapter appears only after the ad answer has been handled.
            AppServer.await(() -> banner.getAdapter() != null);
            server.settle(200);
            assertEquals("咖啡", ((TextView) host.findViewById(R.id.search_edit)).getText().toString());
            // Every page must be a laid-out child of the pager.
            assertEquals(banner.getAdapter().getCount(), banner.getChildCount());
        }
    }

    @Test
    public void anAdAnswerWithoutAdsHidesTheBanner() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The override is registered before the fragment is added, so the fragment's first ad
            // request gets it.
            server.answer("/app/startIndex_V101", "{\"errorCode\":\"0000\",\"errorMsg\":\"\"}");
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commitNow();
            server.request("/app/startIndex_V101");
            View banner = host.findViewById(R.id.ad_view_pager);
            // The await is the whole check: the test passes once the pager turns GONE.
            AppServer.await(() -> banner.getVisibility() == View.GONE);
        }
    }
}
