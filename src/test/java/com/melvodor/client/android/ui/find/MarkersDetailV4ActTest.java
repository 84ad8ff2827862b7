/*
 * Opens the team page for enterprise "7" against AppServer and checks that its detail and
 * impression answers are shown. It then follows the supporters view to TagAct and checks the full
 * tag and comment lists there. A second test checks that impressions picked in TagDialog are sent
 * joined by commas. Each step meets the matching request and lets the answers settle before any
 * views are read; the helper reads the text of a ViewGroup child by position.
 */
package com.melvodor.client.android.ui.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.widget.TagDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** A team page with its impressions, and all of them on TagAct, which reads the same answer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MarkersDetailV4ActTest {

    /**
     * Casts the child at index to a TextView; the tag chips are read this way.
     */
    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    @Test
    public void theTeamPageShowsItsImpressionsAndItsSupportersLeadToAllOfThem() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkersDetailV4Act.class).putExtra("id", "7");
            MarkersDetailV4Act act = Robolectric.buildActivity(MarkersDetailV4Act.class, intent).setup().get();
            server.request("/enterprise/show/detail");
            // The impression request is scoped by the enterprise id taken from the intent.
            assertEquals("7", new JSONObject(server.request("/enterprise/impression/list").params.get("params"))
                    .getJSONObject("data").getString("enterprise_id"));
            server.settle(200);
            assertEquals("星火团队", ((TextView) act.findViewById(R.id.company_name)).getText().toString());
            ViewGroup tags = act.findViewById(R.id.support_tag);
            assertEquals(2, tags.getChildCount());
            // Each tag shows its name, two spaces, then its count.
            assertEquals("靠谱  3", text(tags, 0));
            assertEquals(2, ((ViewGroup) act.findViewById(R.id.content_layer)).getChildCount());

            Thread.sleep(510); // past the 500 ms double-tap guard
            act.findViewById(R.id.supporting).performClick();
            Intent toAll = shadowOf(act).getNextStartedActivity();
            assertEquals(TagAct.class.getName(), toAll.getComponent().getClassName());
            TagAct all = Robolectric.buildActivity(TagAct.class, toAll).setup().get();
            server.request("/enterprise/impression/list");
            server.settle(200);
            ViewGroup allTags = all.findViewById(R.id.support_tag);
            // TagAct fills its own tag row from the impression answer; index 1 is the second
            // impression, with a count of 2.
            assertEquals("有创意  2", text(allTags, 1));
            ListView comments = all.findViewById(R.id.tagListView);
            // Two comments and the load-more footer: fewer than a page, so no more are asked for.
            assertEquals(3, comments.getAdapter().getCount());
            assertEquals("产品很实用，加油！", ((TextView) comments.getAdapter().getView(0, null, comments)
                    .findViewById(R.id.content)).getText().toString());
        }
    }

    @Test
    public void supportingSendsTheChosenImpressionsWithoutATrailingComma() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkersDetailV4Act.class).putExtra("id", "7");
            MarkersDetailV4Act act = Robolectric.buildActivity(MarkersDetailV4Act.class, intent).setup().get();
            server.request("/enterprise/show/detail");
            server.settle(200);
            Thread.sleep(510);
            act.main_tab_2.performClick(); // the tab bar's, not the page's view of that id
            // The support tab opens a TagDialog. Other dialogs may be showing as well, so it is
            // picked out by type.
            Dialog tag = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TagDialog).findFirst().get();
            server.request("/enterprise/impression/rand");
            server.settle(200);
            ViewGroup tags = tag.findViewById(R.id.support_tag);
            // Two impressions are chosen; their ids must go out as "1,2", comma-joined with no
            // trailing comma.
            tags.getChildAt(0).performClick();
            tags.getChildAt(1).performClick();
            tag.findViewById(R.id.ok).performClick();
            assertEquals("1,2", new JSONObject(server.request("/enterprise/impression/support").params.get("params"))
                    .getJSONObject("data").getString("impression_id"));
        }
    }
}
