package com.melvodor.client.android.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * An event's page whose detail did not load: a signed-in member's tap on chat does nothing. One
 * whose detail has no sign state: a registered member's tap on the check-in icon does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventDetailActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void chatBeforeTheDetailLoadedDoesNothing() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            server.answer("/campaign/detail", "{\"errorCode\":\"9999\",\"errorMsg\":\"系统繁忙\"}");
            ActivityController<EventDetailAct> page = Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("id", "21")).setup();
            EventDetailAct event = page.get();
            server.request("/campaign/detail");
            server.settle(200);
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            event.findViewById(R.id.chat).performClick();
            assertNull(shadowOf(event).getNextStartedActivity());
            page.pause().stop().destroy(); // off the app's buses, so it reloads for no later test
        }
    }

    @Test
    public void checkInWithoutASignStateDoesNothing() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            server.answer("/campaign/detail", "{\"errorCode\":\"0000\",\"id\":\"21\",\"title\":\"创业沙龙\",\"type\":\"1\","
                    + "\"isReg\":\"1\",\"isEndorsed\":0,\"isNeedSign\":1,\"date\":\"2024-05-25 14:00:00\","
                    + "\"endTime\":\"2024-05-25 17:00:00\",\"applyendDate\":\"2024-05-24 18:00:00\"}");
            ActivityController<EventDetailAct> page = Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("id", "21")).setup();
            EventDetailAct event = page.get();
            server.request("/campaign/detail");
            server.settle(200);
            assertEquals(View.VISIBLE, event.findViewById(R.id.sign).getVisibility());
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            event.findViewById(R.id.sign).performClick();
            assertNull(shadowOf(event).getNextStartedActivity());
            page.pause().stop().destroy(); // off the app's buses, so it reloads for no later test
        }
    }
}
