/*
 * Opens PackageAreaAct, which requests the category tree from /facilitator/list and the saved
 * areas from /demand/myDistance. The tests check picking and unpicking areas and what the save
 * button sends to /demand/distance. The gv_area grid holds the picked areas, and the grids inside
 * container hold the leaf categories that can be picked. Saved areas come back already picked, and
 * an area taken off and picked again is sent only once.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Service areas: the saved ones come back picked, one more is picked, and the save button sends them all. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PackageAreaActTest {

    @Test
    public void theSaveButtonShowsOnceLoadedAndSavesTheSavedAreasWithAnAddedOne() throws Exception {
        try (AppServer server = AppServer.install()) {
            PackageAreaAct act = Robolectric.buildActivity(PackageAreaAct.class).setup().get();
            // Both start-up requests are awaited before settling, so the save button and the
            // picked grid reflect both answers.
            server.request("/facilitator/list");
            server.request("/demand/myDistance");
            server.settle(200);
            TextView save = act.findViewById(R.id.tv_right_text);
            assertEquals(View.VISIBLE, save.getVisibility());
            GridView picked = act.findViewById(R.id.gv_area);
            // The one saved area comes back already picked.
            assertEquals(1, picked.getAdapter().getCount());

            // The first group of the first field: 标志设计 (saved) and 设计服务.
            GridView leaves = ((ViewGroup) act.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.gridView);
            Thread.sleep(510); // past the 500 ms double-tap guard
            // Position 1 is the second leaf, 设计服务, added after the saved one so that two are
            // picked.
            leaves.performItemClick(null, 1, 1);
            assertEquals(2, picked.getAdapter().getCount());
            Thread.sleep(510);
            save.performClick();

            // arr lists the picked areas in order. The saved area comes first with item_id3 3,
            // then the new one with its third, second and first level ids 5, 2 and 1.
            JSONArray arr = new JSONObject(server.request("/demand/distance").params.get("params"))
                    .getJSONObject("data").getJSONArray("arr");
            assertEquals(2, arr.length());
            assertEquals("3", arr.getJSONObject(0).getString("item_id3"));
            assertEquals("5", arr.getJSONObject(1).getString("item_id3"));
            assertEquals("2", arr.getJSONObject(1).getString("item_id2"));
            assertEquals("1", arr.getJSONObject(1).getString("item_id1"));
            // The screen closes after a successful save, and the success toast is read after that.
            AppServer.await(act::isFinishing);
            assertEquals(act.getString(R.string.makerstar_tab4_member_save_success),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString());
        }
    }

    @Test
    public void aSavedAreaTakenOffAndPickedAgainIsSavedOnce() throws Exception {
        try (AppServer server = AppServer.install()) {
            PackageAreaAct act = Robolectric.buildActivity(PackageAreaAct.class).setup().get();
            server.request("/facilitator/list");
            server.request("/demand/myDistance");
            server.settle(200);
            GridView picked = act.findViewById(R.id.gv_area);
            Thread.sleep(510); // past the 500 ms double-tap guard
            // Tapping a picked area removes it, which leaves the picked grid empty.
            picked.performItemClick(null, 0, 0); // takes 标志设计 off
            assertEquals(0, picked.getAdapter().getCount());

            GridView leaves = ((ViewGroup) act.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.gridView);
            Thread.sleep(510);
            // Position 0 in the leaf grid is the same area that was just taken off.
            leaves.performItemClick(null, 0, 0); // picks 标志设计 again
            assertEquals(1, picked.getAdapter().getCount());
            Thread.sleep(510);
            act.findViewById(R.id.tv_right_text).performClick();

            JSONArray arr = new JSONObject(server.request("/demand/distance").params.get("params"))
                    .getJSONObject("data").getJSONArray("arr");
            // Only one entry goes out, with item_id3 3, so the re-picked area is not sent twice.
            assertEquals(1, arr.length());
            assertEquals("3", arr.getJSONObject(0).getString("item_id3"));
        }
    }
}
