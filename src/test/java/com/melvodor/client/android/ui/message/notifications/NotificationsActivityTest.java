package com.melvodor.client.android.ui.message.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * System notifications: each older page goes in front of those held, so the next older page is
 * asked for from the oldest one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationsActivityTest {

    /** A full page of notifications with ids from first on, oldest first. */
    private static String page(int first) {
        StringBuilder data = new StringBuilder();
        for (int id = first; id < first + 20; id++) {
            data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(id)
                    .append("\",\"title\":\"账单\",\"content\":\"已出\",\"create_time\":\"2024-05-01 09:00:00\"}");
        }
        return "{\"code\":\"0000\",\"msg\":\"成功\",\"data\":[" + data + "]}";
    }

    @Test
    public void olderNotificationsLoadTwiceEachPageInFrontAskingFromTheOldest() throws Exception {
        Intent intent = new Intent().putExtra("systemBean", "{\"conversation_id\":\"1\",\"title\":\"系统通知\",\"messageType\":2}");
        try (AppServer server = AppServer.install()) {
            NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
            assertEquals("1", server.request("/message/queryList").params.get("conversation_id"));
            server.settle(200);
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            int[] firstOfOlder = {61, 41};
            String[] askedFrom = {"101", "61"};
            for (int i = 0; i < 2; i++) {
                server.answer("/message/queryList", page(firstOfOlder[i]));
                // The reader scrolls up to the top, where the spinner row sits.
                list.scrollToPosition(0);
                shadowOf(Looper.getMainLooper()).idle();
                list.smoothScrollBy(0, -100);
                assertEquals(askedFrom[i], server.request("/message/queryList").params.get("id"));
                server.settle(200);
            }
        }
    }
}
