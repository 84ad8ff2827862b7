/*
 * Opens GroupSettingAct for activity "21" against AppServer and checks that its member-list
 * request carries that id as data.activity_id inside the JSON params string.
 */
package com.melvodor.client.android.ui.event;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melvodor.client.android.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A group's settings load the members of the activity they are opened for. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupSettingActTest {

    @Test
    public void theMembersAreAskedForTheActivityOpened() throws Exception {
        try (AppServer server = AppServer.install()) {
            Robolectric.buildActivity(GroupSettingAct.class, new Intent().putExtra("id", "21")).setup();
            // optString returns an empty string for a missing key, so a missing id fails on the
            // value instead of throwing.
            assertEquals("21", new JSONObject(server.request("/campaign/memberList").params.get("params"))
                    .getJSONObject("data").optString("activity_id"));
        }
    }
}
