/*
 * Runs HomeActivity under Robolectric against an AppServer that is set up and closed for each
 * test, with answers for the page-info and recommend paths taken from the constants here. The
 * list's item view types are read from the RecyclerView adapter and compared as whole sequences,
 * so a change in section order or in view-type numbers shows up. The tests cover one against two
 * recommended items, a reload after a login broadcast, and a failed page answer. They also pass
 * scan results straight to the fragment's onActivityResult.
 */
package com.melvodor.client.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.WebViewAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The home page: the sections it builds from what it fetches, and what a scanned code opens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFragmentTest {

    /**
     * One banner entry with jump_type 1 and modular_type 1; code 0000 goes with a loaded page,
     * while 5001 in the failure test does not.
     */
    private static final String PAGE = "{\"code\":\"0000\",\"data\":{\"homePageInfo\":[{\"obj_id\":\"5\","
            + "\"obj_name\":\"春季看房\",\"obj_img\":\"banner/spring.jpg\",\"jump_type\":1,\"modular_type\":1,\"obj_url\":\"https://app.clientapp.example/spring\"}]}}";
    /**
     * ONE and TWO differ only in a second item with id 8; the first test swaps ONE for TWO to make
     * the cell types change.
     */
    private static final String ONE = "{\"code\":\"0000\",\"data\":[{\"id\":\"7\",\"name\":\"一居室\",\"location_id\":\"3\",\"img\":\"room.jpg\",\"pic\":\"room.jpg\"}]}";
    private static final String TWO = "{\"code\":\"0000\",\"data\":[{\"id\":\"7\",\"name\":\"一居室\",\"location_id\":\"3\",\"img\":\"room.jpg\",\"pic\":\"room.jpg\"},"
            + "{\"id\":\"8\",\"name\":\"两居室\",\"location_id\":\"3\",\"img\":\"room.jpg\",\"pic\":\"room.jpg\"}]}";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Collects the adapter's view type for each position, in adapter order.
     */
    private static List<Integer> cells(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    @Test
    public void oneRoomOrCommunityGetsAFullWidthCellAndSeveralAStrip() throws Exception {
        // answer returns the server, so both paths are set in one chain before the activity starts
        // fetching.
        server.answer("/home/pageInfo", PAGE).answer("/home/recommend", ONE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppServer.await(() -> list.getAdapter().getItemCount() > 0);
        // Banners, services, map, room header, one room, community header, one community, end.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5, 6, 8, 9), cells(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        // A sign-in reloads the page.
        server.answer("/home/recommend", TWO);
        // Sending this action makes the page fetch again, and the recommend path now answers with
        // TWO.
        home.sendBroadcast(new Intent("com.melvodor.client.android.login"));
        // Waits for type 4 and not for a count, since both layouts have eight cells.
        AppServer.await(() -> cells(list).contains(4));
        // With two items, the room and community cells become types 4 and 7 in place of 5 and 8;
        // every other position keeps its type.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 6, 7, 9), cells(list));
    }

    @Test
    public void aPageThatFailsToLoadSaysSoAndKeepsTheListHidden() throws Exception {
        server.answer("/home/pageInfo", "{\"code\":\"5001\",\"msg\":\"服务暂不可用\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The toast shows the msg field of the failed answer.
        AppServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务暂不可用", ShadowToast.getTextOfLatestToast());
        // INVISIBLE, not GONE: the list stays hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aScannedWebAddressOpensInTheAppAndAnUnreadableCodeIsReported() throws Exception {
        // No answers are registered in this test, yet the list still fills from what AppServer
        // returns for these paths.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppServer.await(() -> list.getAdapter().getItemCount() > 0); // the page itself loads

        // result_type 1 with a string that is a web address opens WebViewAct, with that string as
        // the url extra.
        fragment.onActivityResult(HomeFragment.SCAN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://app.clientapp.example/room/7"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://app.clientapp.example/room/7", opened.getStringExtra("url"));

        // Text that is no web address opens nothing.
        fragment.onActivityResult(HomeFragment.SCAN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "ROOM-7"));
        // getNextStartedActivity consumes each started intent, so null here means this result
        // started nothing new.
        assertNull(shadowOf(home).getNextStartedActivity());

        // result_type 2 without a string is the unreadable case; the toast is posted, so the
        // looper is idled before it is read.
        fragment.onActivityResult(HomeFragment.SCAN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }
}
