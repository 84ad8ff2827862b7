/*
 * Starts CrowdBrandAct with a category id and name and waits for the initial shop list. It then
 * searches for a word while the server answers with an empty list, and checks both the keyword
 * sent and that the list becomes empty.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Card design: a search lists the matching shops only. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CrowdBrandActTest {

    @Test
    public void aSearchWithNoMatchesEmptiesTheList() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdBrandAct.class)
                    .putExtra("id", "5").putExtra("content", "设计服务");
            CrowdBrandAct act = Robolectric.buildActivity(CrowdBrandAct.class, intent).setup().get();
            ListView list = act.findViewById(R.id.listView);
            // The initial list from the server's default answer holds two shops.
            AppServer.await(() -> list.getAdapter().getCount() == 2);

            // This is set before the search so that the next /demand/brand request gets an empty
            // data array.
            server.answer("/demand/brand", "{\"errorCode\":\"0000\",\"errorMsg\":\"成功\",\"data\":[]}");
            ((EditText) act.findViewById(R.id.brand_edit)).setText("花店");
            Thread.sleep(510); // past the 500 ms double-tap guard
            act.findViewById(R.id.serach).performClick();
            // The /demand/brand requests are taken in order: the first comes from opening the
            // screen, and the second, whose params are checked next, comes from the search.
            server.request("/demand/brand");
            assertEquals("花店", new JSONObject(server.request("/demand/brand").params.get("params"))
                    .getJSONObject("data").getString("keyConent"));
            server.settle(200);
            assertEquals(0, list.getAdapter().getCount());
        }
    }
}
