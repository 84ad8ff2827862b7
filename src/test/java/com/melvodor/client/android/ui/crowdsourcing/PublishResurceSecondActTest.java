/*
 * Opens DemandListAct first so that a project list is live, then opens PublishResurceSecondAct
 * with a full preview passed in Intent extras. After tapping next, the test checks that the
 * publish request carries the description, that the preview closes, and that the list asks for
 * /demand/list_V101 again. signOut clears the stored preferences and App's user after each test.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.v2.DemandListAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Publishing a project from its preview: it is sent, and the open project list reloads. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PublishResurceSecondActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void aPublishedProjectIsSentAndTheProjectListReloads() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            // The list is started and its first load is awaited and settled, so any later
            // /demand/list_V101 request can only come from a reload after publishing.
            Robolectric.buildActivity(DemandListAct.class).setup();
            server.request("/demand/list_V101");
            server.settle(200);
            // Every preview field is a string extra. The three category levels arrive as id1 to
            // id3, with their names as name1 to name3.
            Intent preview = new Intent().putExtra("phone", "13800138000").putExtra("id1", "1").putExtra("id2", "2")
                    .putExtra("id3", "3").putExtra("name1", "设计").putExtra("name2", "平面").putExtra("name3", "标志")
                    .putExtra("price", "500").putExtra("des", "公司标志设计").putExtra("date", "2030-01-01")
                    .putExtra("need_time", "10").putExtra("tel_name", "李雷").putExtra("detail_describe", "标准色与字体")
                    .putExtra("is_team", "0").putExtra("is_share", "0");
            PublishResurceSecondAct act = Robolectric.buildActivity(PublishResurceSecondAct.class, preview).setup().get();
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            act.findViewById(R.id.next).performClick();
            // The description is found as a substring of the JSON params string.
            assertTrue(server.request("/demand/publish").params.get("params").contains("公司标志设计"));
            AppServer.await(act::isFinishing);
            // Waiting for this second request is the check itself, since it would not arrive if
            // the list did not reload.
            server.request("/demand/list_V101"); // the list reloads
        }
    }
}
