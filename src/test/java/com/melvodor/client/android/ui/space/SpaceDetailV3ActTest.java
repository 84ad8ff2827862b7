/*
 * Loads SpaceDetailV3Act for space "12" and checks, against a canned answer, how services, room
 * types, prices and events are rendered and where each tap leads. setUp and tearDown clear the
 * token and open and close one AppServer per test, so each test starts signed out unless it sets a
 * token itself. The second test sets no detail answer. It follows a desk booking from the space
 * page into StationReserveAct and on to CommonPayAct, reusing each started intent to build or
 * check the next screen.
 */
package com.melvodor.client.android.ui.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.pay.CommonPayAct;
import com.melvodor.client.android.ui.user.LoginAct;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** A space's page: its services, room types with their prices, events, and where booking leads. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpaceDetailV3ActTest {

    /**
     * Six services, three room types (0 with two prices, 1 and 3 with one each) and one event of
     * campaignType "2". The rendering checks below are traced from these values.
     */
    private static final String DETAIL = "{\"errorCode\":\"0000\",\"data\":{\"name\":\"星火空间\",\"address\":\"科技路1号\","
            + "\"fromOrderReserveUrl\":\"orderReserve\","
            + "\"locationSup\":[{\"disp_name\":\"打印\"},{\"disp_name\":\"咖啡\"},{\"disp_name\":\"快递\"},{\"disp_name\":\"门禁\"},"
            + "{\"disp_name\":\"会客\"},{\"disp_name\":\"停车\"}],"
            + "\"houseTypeList\":[{\"type\":\"0\",\"typename\":\"开放工位\",\"totalUsable\":\"8\",\"prices\":[{\"price\":\"50\",\"unit\":\"元/天\"},{\"price\":\"900\",\"unit\":\"元/月\"}]},"
            + "{\"type\":\"1\",\"typename\":\"独立办公室\",\"totalUsable\":\"2\",\"prices\":[{\"price\":\"3000\",\"unit\":\"元/月\"}]},"
            + "{\"type\":\"3\",\"typename\":\"会议室\",\"totalUsable\":\"4\",\"prices\":[{\"price\":\"100\",\"unit\":\"元/小时\"}]}],"
            + "\"activityList\":[{\"id\":\"77\",\"title\":\"创业沙龙\",\"campaignType\":\"2\",\"startDate\":\"2030-03-05 14:30:00\"}]}}";

    /**
     * Opened in setUp and closed in tearDown, so each test gets its own server.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        AppPreference.I().putString("token", ""); // signed out, whatever a test before left
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        // The first test sets "tok-1" partway through, so the token is cleared again here for any
        // test that runs later in the process.
        AppPreference.I().putString("token", "");
        server.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsShowFourServicesAndACountTheRoomPricesByTypeAndBookingGoesByType() throws Exception {
        server.answer("/space/detail", DETAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceDetailV3Act.class).putExtra("id", "12");
        SpaceDetailV3Act act = Robolectric.buildActivity(SpaceDetailV3Act.class, intent).setup().get();
        // The intent's "id" extra is what goes out as data.location_id in the detail request.
        assertEquals("12", new JSONObject(server.request("/space/detail").params.get("params"))
                .getJSONObject("data").getString("location_id"));
        // The page fills in only after the detail answer arrives, so the test waits for a
        // non-empty space name before reading anything else.
        AppServer.await(() -> text(act.getWindow().getDecorView(), R.id.tv_space_name).length() > 0);
        View page = act.getWindow().getDecorView();
        assertEquals("星火空间", text(page, R.id.tv_space_name));
        assertEquals("科技路1号", text(page, R.id.tv_space_address));

        // Six services: four slots and "+2", which opens the whole list.
        assertEquals("打印", text(page, R.id.space_sup_name_1));
        assertEquals("门禁", text(page, R.id.space_sup_name_4));
        // Only four services get slots. The remaining 6 - 4 = 2 are shown as "+2".
        assertEquals("+2", text(page, R.id.tv_sup_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_sup_count).getVisibility());
        page.findViewById(R.id.tv_sup_count).performClick();
        Intent toServices = shadowOf(act).getNextStartedActivity();
        assertEquals(SupportListAct.class.getName(), toServices.getComponent().getClassName());
        // The full list of all six services, not just the four shown, is passed to SupportListAct
        // as supList.
        assertEquals(6, ((List<?>) toServices.getSerializableExtra("supList")).size());

        // Room types: desks show what is left and "起", offices no "起", meeting rooms no count.
        ViewGroup rooms = page.findViewById(R.id.space_house_type_root);
        assertEquals(3, rooms.getChildCount());
        // Type 0 shows "剩余" plus totalUsable and its first price with "起", as it has two prices.
        assertEquals("剩余8个", text(rooms.getChildAt(0), R.id.house_count));
        assertEquals("50元/天起", text(rooms.getChildAt(0), R.id.house_price));
        assertEquals("剩余2个", text(rooms.getChildAt(1), R.id.house_count));
        // Type 1 has a single price, and no "起" is added.
        assertEquals("3000元/月", text(rooms.getChildAt(1), R.id.house_price));
        // Type 3 leaves house_count empty but still adds "起" to its one price.
        assertEquals("", text(rooms.getChildAt(2), R.id.house_count));
        assertEquals("100元/小时起", text(rooms.getChildAt(2), R.id.house_price));

        ViewGroup events = page.findViewById(R.id.space_event_root);
        assertEquals(1, events.getChildCount());
        // startDate is shown as month and day with "月" and "日", followed by the hour and minute.
        // The seconds are dropped.
        assertEquals("03月05日 14:30", text(events.getChildAt(0), R.id.event_date));
        events.getChildAt(0).performClick();
        Intent toEvent = shadowOf(act).getNextStartedActivity();
        assertEquals(EventDetailAct.class.getName(), toEvent.getComponent().getClassName());
        assertEquals("77", toEvent.getStringExtra("id"));
        // The event's campaignType goes out as the "type" extra next to its id.
        assertEquals("2", toEvent.getStringExtra("type"));

        // Booking asks to sign in; signed in, desks go to the desk rental and meeting rooms to theirs.
        rooms.getChildAt(0).findViewById(R.id.btn_go).performClick();
        // With the empty token from setUp, booking leads to LoginAct and not to the reservation
        // screen.
        assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The token is read at tap time, so setting it now is enough for the next tap to go
        // through without recreating the activity.
        AppPreference.I().putString("token", "tok-1");
        rooms.getChildAt(0).findViewById(R.id.btn_go).performClick();
        Intent toDesks = shadowOf(act).getNextStartedActivity();
        assertEquals(StationReserveAct.class.getName(), toDesks.getComponent().getClassName());
        assertEquals("12", toDesks.getStringExtra("id"));
        assertEquals("星火空间", toDesks.getStringExtra("stationname"));
        assertEquals("orderReserve", toDesks.getStringExtra("fromOrderReserveUrl"));
        // Row 2 is the type-3 meeting room. It leads to MeetingList2Act with the space id as
        // location_id.
        rooms.getChildAt(2).findViewById(R.id.btn_go).performClick();
        Intent toMeeting = shadowOf(act).getNextStartedActivity();
        assertEquals(MeetingList2Act.class.getName(), toMeeting.getComponent().getClassName());
        assertEquals("12", toMeeting.getStringExtra("location_id"));
    }

    @Test
    public void aNewUserFindsTheSpaceOnTheStandInAndRentsADeskFromIt() throws Exception {
        // Signed in from the start, so the first booking tap goes straight to the desk screen.
        AppPreference.I().putString("token", "tok-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceDetailV3Act.class).putExtra("id", "12");
        SpaceDetailV3Act act = Robolectric.buildActivity(SpaceDetailV3Act.class, intent).setup().get();
        View page = act.getWindow().getDecorView();
        AppServer.await(() -> text(page, R.id.tv_space_name).length() > 0);
        // No /space/detail answer is set in this test, so the name and the desk row come from the
        // answers AppServer gives by itself.
        assertEquals("创客空间", text(page, R.id.tv_space_name));
        ViewGroup rooms = page.findViewById(R.id.space_house_type_root);
        assertEquals("开放工位", text(rooms.getChildAt(0), R.id.house_name));
        rooms.getChildAt(0).findViewById(R.id.btn_go).performClick();

        // The intent the space page started is used to build StationReserveAct, so the id, station
        // name and reserve URL extras pass through as the app would pass them.
        StationReserveAct desks = Robolectric.buildActivity(StationReserveAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        AppServer.await(() -> text(desks.getWindow().getDecorView(), R.id.station_name).length() > 0);
        desks.findViewById(R.id.submit).performClick();
        JSONObject sent = new JSONObject(server.request("/space/rent/shortRentOrder").params.get("params")).getJSONObject("data");
        assertEquals("12", sent.getString("location_id"));
        // No desk count was changed, so the order carries one desk.
        assertEquals("1", sent.getString("reserve_num"));
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] toPay = new Intent[1];
        AppServer.await(() -> (toPay[0] = shadowOf(desks).getNextStartedActivity()) != null);
        assertEquals(CommonPayAct.class.getName(), toPay[0].getComponent().getClassName());
        assertEquals("902", toPay[0].getStringExtra("order_id"));
        assertEquals("创客空间", toPay[0].getStringExtra("stationname"));
    }
}
