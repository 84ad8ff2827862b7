/*
 * Loads the group detail answer file, removes the content field from its first feed, and serves
 * the result to GroupDetailAct. The test checks that a feed with no text is still listed with its
 * author name and with its content view hidden.
 */
package com.melvodor.client.android.ui.circle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A group's page: its details and the feeds posted in it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupDetailActTest {

    @Test
    public void aFeedPostedAsAPictureAloneIsListedWithoutText() throws Exception {
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/answers/makerstar_appserver/circle/group/detail.json").toPath()), StandardCharsets.UTF_8));
        // Dropping content from data.feedpage.data[0] turns the first feed into a picture-only
        // post.
        answer.getJSONObject("data").getJSONObject("feedpage").getJSONArray("data").getJSONObject(0).remove("content");
        try (AppServer server = AppServer.install()) {
            server.answer("/circle/group/detail", answer.toString());
            Intent intent = new Intent().putExtra("id", "12").putExtra("name", "创业圈").putExtra("type", "1");
            GroupDetailAct act = Robolectric.buildActivity(GroupDetailAct.class, intent).setup().get();
            server.request("/circle/group/detail");
            ListView list = act.findViewById(R.id.group_list_view);
            // The adapter count includes the list's header views, which is why the first feed is
            // looked up at getHeaderViewsCount below.
            AppServer.await(() -> list.getAdapter().getCount() >= 2);
            // Measuring with AT_MOST 5000 and then laying out gives the rows room to become
            // children. Without a layout pass getChildAt returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 5000);

            View picture = list.getChildAt(list.getHeaderViewsCount());
            assertEquals("王芳", ((TextView) picture.findViewById(R.id.item_name)).getText().toString());
            // The view is GONE rather than showing empty text, so no space is kept for the missing
            // content.
            assertEquals(View.GONE, picture.findViewById(R.id.item_content).getVisibility());
        }
    }
}
