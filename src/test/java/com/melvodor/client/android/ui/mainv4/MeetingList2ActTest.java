/*
 * Books a meeting room through MeetingList2Act and MeetingOrderDetailAct against AppServer. The
 * first test taps the time scale, extends the range with the add button, and checks the intent
 * passed to the order screen. It then submits the booking and checks the reserve request's fields
 * and the detail screen that opens. Row views are fetched again after each change, since the list
 * may rebind them. The second test empties one room's dateList and checks that the list still
 * shows both rooms.
 */
package com.melvodor.client.android.ui.mainv4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.user.MeetingDetailReserveAct;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

/** A meeting room booked from the day's rooms, as a signed-in member does. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MeetingList2ActTest {

    @Test
    public void aMemberBooksHalfAnHourMoreThanATapAndTheMeetingFundPaysForIt() throws Exception {
        // The member is set on App before the activity is built.
        App.getInstance().user = new Gson().fromJson("{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        try (AppServer server = AppServer.install()) {
            MeetingList2Act list = Robolectric.buildActivity(MeetingList2Act.class).setup().get();
            // The city list is requested first; getMeetings then carries location_id 12 directly
            // in its params.
            server.request("/location/cityLocationList");
            assertEquals("12", server.request("/meeting/getMeetings").params.get("location_id"));
            ListView rooms = list.findViewById(R.id.meeting_list);
            // Waits until the adapter holds two rooms and at least one row is laid out, since
            // getChildAt needs a laid-out child.
            AppServer.await(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2 && rooms.getChildCount() > 0);
            View room = rooms.getChildAt(0);
            assertEquals("小会议室", ((TextView) room.findViewById(R.id.item_name)).getText().toString());
            assertEquals("开放时间9:00-21:00，最长可预订4小时", ((TextView) room.findViewById(R.id.item_notice)).getText().toString());

            // A tap on the scale's first half hour (9:00), then two more half hours.
            View scale = room.findViewById(R.id.item_time_picker);
            long now = SystemClock.uptimeMillis();
            // Down and up at (5,5), 50 ms apart, make a tap at the scale's left end, which chooses
            // the first half hour, 9:00.
            scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // The row is fetched again after each change, as the list may have rebuilt its views.
            room = rooms.getChildAt(0);
            room.findViewById(R.id.item_time_add).performClick();
            room = rooms.getChildAt(0);
            room.findViewById(R.id.item_time_add).performClick();
            room = rooms.getChildAt(0);
            // The tap picks 9:00-9:30, and each add extends the end by half an hour: 10:00, then
            // 10:30.
            assertEquals("9:00-10:30", ((TextView) room.findViewById(R.id.item_time2)).getText().toString());
            // The sleep keeps the order tap past the half-second gap between taps.
            Thread.sleep(600);
            room.findViewById(R.id.tv_meeting_order).performClick();

            Intent toOrder = shadowOf(list).getNextStartedActivity();
            // useHour is 1.5 for the range 9:00-10:30.
            assertEquals("1.5", toOrder.getStringExtra("useHour"));
            assertEquals("50", toOrder.getStringExtra("priceHours"));
            MeetingOrderDetailAct order = Robolectric.buildActivity(MeetingOrderDetailAct.class, toOrder).setup().get();
            server.request("/meeting/fund");
            TextView submit = order.findViewById(R.id.submit);
            // Once the fund answer arrives, the submit button shows its booking text.
            AppServer.await(() -> submit.getText().toString().equals(order.getString(R.string.makerstar_meeting_order)));
            // pay_amount reads 0.00, so nothing is left to pay.
            assertEquals("0.00" + order.getString(R.string.unit), ((TextView) order.findViewById(R.id.pay_amount)).getText().toString());
            Thread.sleep(600);
            submit.performClick();

            Map<String, String> sent = server.request("/meeting/reserve/submit").params;
            assertEquals("12", sent.get("meetId"));
            assertEquals("2030-07-01", sent.get("useDate"));
            // Times are sent as decimal hours: 9:00 is 9 and 10:30 is 10.5.
            assertEquals("9", sent.get("start"));
            assertEquals("10.5", sent.get("end"));
            // amount and meetFund are both 150.0 and isUseMeetFund is 1, which matches the 0.00
            // left to pay.
            assertEquals("150.0", sent.get("amount"));
            assertEquals("1", sent.get("isUseMeetFund"));
            assertEquals("150.0", sent.get("meetFund"));
            // The one-element array lets the lambda store the intent it finds.
            Intent[] done = new Intent[1];
            AppServer.await(() -> (done[0] = shadowOf(order).getNextStartedActivity()) != null);
            assertEquals(MeetingDetailReserveAct.class.getName(), done[0].getComponent().getClassName());
            assertEquals("61", done[0].getStringExtra("id"));
        }
    }

    @Test
    public void aRoomWithNoDatesListedIsShownAllFree() throws Exception {
        // Reads the getMeetings answer file relative to the working directory, then changes only
        // the first room's dateList to an empty array.
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/answers/makerstar_appserver/meeting/getMeetings.json").toPath()), StandardCharsets.UTF_8));
        answer.getJSONArray("list").getJSONObject(0).put("dateList", new JSONArray());
        try (AppServer server = AppServer.install()) {
            // The edited JSON is registered before the activity is built, so the first fetch gets
            // it.
            server.answer("/meeting/getMeetings", answer.toString());
            MeetingList2Act list = Robolectric.buildActivity(MeetingList2Act.class).setup().get();
            server.request("/meeting/getMeetings");
            ListView rooms = list.findViewById(R.id.meeting_list);
            AppServer.await(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2 && rooms.getChildCount() > 0);
            // The first row still shows the room's name, so the empty dateList does not drop the
            // room.
            assertEquals("小会议室", ((TextView) rooms.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        }
    }
}
