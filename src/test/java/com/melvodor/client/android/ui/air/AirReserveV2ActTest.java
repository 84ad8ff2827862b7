/*
 * Drives the air-conditioning booking screen with Robolectric against AppServer, which setUp
 * installs and tearDown closes for each test. A test usually registers a reply with answer before
 * the screen sends that request. It then reads back what was sent through request, whose params
 * entry holds a JSON body with a data object. Screens are linked by hand: the started intent is
 * taken from the shadow, the next activity is built from it, and its result is fed back with
 * receiveResult. Private fields such as select_data and select_time are set by reflection to pin
 * the date and start time that the checks depend on.
 */
package com.melvodor.client.android.ui.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Booking air conditioning: rooms, unit price and total, the time window, and what is sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AirReserveV2ActTest {

    /**
     * Reply for data_V102 with is_super 1 and one location, 12, whose floor 3 holds three rooms:
     * 301 at 5 and 302 at 5.5 of type "0", and 310 at 8 of type "1".
     */
    private static final String BOOKING_DATA = "{\"errorCode\":\"0000\",\"data\":{\"is_super\":1,\"location_data\":["
            + "{\"location_id\":\"12\",\"location_name\":\"一号楼\",\"weekend_reserve_type\":2,\"floor_list\":["
            + "{\"floor_id\":\"3\",\"fname\":\"三层\",\"house_air_conditioner_list\":["
            + "{\"house_id\":\"301\",\"name\":\"301室\",\"price\":\"5\",\"type\":\"0\"},"
            + "{\"house_id\":\"302\",\"name\":\"302室\",\"price\":\"5.5\",\"type\":\"0\"},"
            + "{\"house_id\":\"310\",\"name\":\"大会议室\",\"price\":\"8\",\"type\":\"1\"}]}]}]}}";

    private AppServer server;

    /**
     * Installed before any screen is built, so a screen's first data request already reaches this
     * server.
     */
    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A tap as a user makes it, over half a second after the last (closer taps are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        // Idling the main looper runs what the click posted, such as a toast or a started
        // activity, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Toasts carry a custom layout, so the message is read from its tv_toast_text view; this
        // throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there; setAccessible lets private fields be written.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Shown dialogs stay on this list for the whole test, so callers compare the count before and
     * after a tap rather than expecting zero.
     */
    private static int confirmDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof ConfirmDialog ? 1 : 0;
        }
        return n;
    }

    private AirReserveV2Act openWithBookingData() throws Exception {
        // The reply is registered before the screen is built, so its first data request gets this
        // booking data.
        server.answer("/air/booking/data_V102", BOOKING_DATA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirReserveV2Act.class).putExtra("is_exist", "1");
        AirReserveV2Act reserve = Robolectric.buildActivity(AirReserveV2Act.class, intent).setup().get();
        server.request("/air/booking/data_V102");
        AppServer.await(() -> text(reserve, R.id.tv_location).length() > 0);
        return reserve;
    }

    @Test
    public void roomsChosenFromSeveralArePricedTogetherAndTheBookingIsCheckedThenPaidAtOneCent() throws Exception {
        AirReserveV2Act reserve = openWithBookingData();
        // The label joins the location_name and the floor's fname: 一号楼 + 三层.
        assertEquals("一号楼三层", text(reserve, R.id.tv_location));
        // Several rooms: none is chosen for the user, so booking asks for one.
        assertEquals("", text(reserve, R.id.tv_air_name));
        tap(reserve.findViewById(R.id.btn_submit));
        assertEquals("请选择预订房间/空调", toast());

        tap(reserve.findViewById(R.id.air_name_layout));
        // Building AirChoiceV2Act from the very intent the booking screen started gives it the
        // same extras.
        Intent toChoice = shadowOf(reserve).getNextStartedActivity();
        assertEquals(AirChoiceV2Act.class.getName(), toChoice.getComponent().getClassName());
        AirChoiceV2Act choice = Robolectric.buildActivity(AirChoiceV2Act.class, toChoice).setup().get();
        tap(choice.findViewById(R.id.btn_submit));
        assertEquals("请至少选择一个空调", toast());
        GridView stations = choice.findViewById(R.id.station_grid);
        GridView offices = choice.findViewById(R.id.office_grid);
        // Rooms are split by type: the two of type "0" (301, 302) fill station_grid, and the one
        // of type "1" (310) fills office_grid.
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals(1, offices.getAdapter().getCount());
        // Position 1 of the stations is 302 at 5.5 and position 0 of the offices is 310 at 8, so
        // the total is 5.5 + 8 = 13.50, with two decimals.
        stations.performItemClick(null, 1, 1);
        offices.performItemClick(null, 0, 0);
        assertEquals("13.50", text(choice, R.id.tv_total_amount));
        tap(choice.findViewById(R.id.btn_submit));
        assertTrue(choice.isFinishing());
        // Robolectric does not pass results between separately built activities, so the choice
        // screen's result intent is handed over by hand.
        shadowOf(reserve).receiveResult(toChoice, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        // Office rooms come first in the label; one hour is booked by default.
        assertEquals("大会议室…共2个", text(reserve, R.id.tv_air_name));
        // The unit price is the hourly sum of the picked rooms; at one hour the total equals it,
        // 13.50 × 1 = 13.50.
        assertEquals("13.50元/小时", text(reserve, R.id.tv_price));
        assertEquals("13.50", text(reserve, R.id.tv_total_amount));

        // A weekday start at 21:00 for one hour ends before 22:30: checked with the server at once.
        set(reserve, "select_data", "2030-01-08");
        set(reserve, "select_time", "21:00");
        server.answer("/air/booking/validIfReserve", "{\"errorCode\":\"0000\"}");
        tap(reserve.findViewById(R.id.btn_submit));
        // The room list inside the data object is itself a JSON string, hence getString and then a
        // new JSONArray.
        JSONObject sent = new JSONObject(server.request("/air/booking/validIfReserve").params.get("params")).getJSONObject("data");
        assertEquals("12", sent.getString("location_id"));
        assertEquals("3", sent.getString("floor_id"));
        assertEquals("2030-01-08 21:00", sent.getString("begin_time"));
        assertEquals(1, sent.getInt("reserve_hours"));
        assertEquals("13.50", sent.getString("total_unit_price"));
        assertEquals("13.50", sent.getString("total_amount"));
        JSONArray rooms = new JSONArray(sent.getString("house_air_conditioner_list"));
        assertEquals(2, rooms.length());
        assertEquals("310", rooms.getJSONObject(0).getString("house_id"));
        assertEquals("302", rooms.getJSONObject(1).getString("house_id"));

        // Accepted: the pay screen gets the booking, at 0.01 for a member of a key school (is_super 1).
        Intent toPay = null;
        // The pay screen starts only after the check's reply is handled, so the loop idles the
        // main looper and polls, up to 2000 rounds of about 5 ms.
        for (int i = 0; i < 2000 && toPay == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            toPay = shadowOf(reserve).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertEquals(AirPayAct.class.getName(), toPay.getComponent().getClassName());
        // With is_super 1 the amount to pay becomes 0.01, while total_unit_price keeps the real
        // 13.50.
        assertEquals("0.01", toPay.getStringExtra("total_amount"));
        assertEquals("13.50", toPay.getStringExtra("total_unit_price"));
        assertEquals("2030-01-08 21:00", toPay.getStringExtra("begin_time"));
        assertEquals(1, toPay.getIntExtra("reserve_hours", 0));
        assertEquals(2, ((List<?>) toPay.getSerializableExtra("house_air_conditioner_list")).size());
    }

    @Test
    public void theHoursOfferedAndTheLatestEndFollowTheDayOfTheWeek() throws Exception {
        AirReserveV2Act reserve = openWithBookingData();
        // refreshHourList is private and is called by reflection; it returns CommonSelector items
        // whose name is the label and whose id is the hour count.
        Method hours = AirReserveV2Act.class.getDeclaredMethod("refreshHourList");
        hours.setAccessible(true);

        // From 19:00 with starts allowed until 22:29: 1 to 4 hours.
        set(reserve, "select_time", "19:00");
        set(reserve, "endHour", 22);
        set(reserve, "endMinute", 29);
        @SuppressWarnings("unchecked")
        List<CommonSelector> offered = (List<CommonSelector>) hours.invoke(reserve);
        // 19:00 to 22:29 leaves 3 hours 29 minutes, yet four choices come back, so a part hour is
        // offered as a whole one.
        assertEquals(4, offered.size());
        assertEquals("4小时", offered.get(3).name);
        assertEquals("4", offered.get(3).id);
        // At the last minute nothing is left, yet one hour is still offered.
        set(reserve, "select_time", "22:29");
        offered = (List<CommonSelector>) hours.invoke(reserve);
        assertEquals(1, offered.size());
        assertEquals("1小时", text(reserve, R.id.tv_hour));

        // Pick the one room, so that booking reaches the time check.
        tap(reserve.findViewById(R.id.air_name_layout));
        Intent toChoice = shadowOf(reserve).getNextStartedActivity();
        AirChoiceV2Act choice = Robolectric.buildActivity(AirChoiceV2Act.class, toChoice).setup().get();
        ((GridView) choice.findViewById(R.id.station_grid)).performItemClick(null, 0, 0);
        tap(choice.findViewById(R.id.btn_submit));
        shadowOf(reserve).receiveResult(toChoice, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        // With one room picked, the label is that room's own name, not the "…共N个" form.
        assertEquals("301室", text(reserve, R.id.tv_air_name));

        // Saturday ends at 19:00: 18:30 plus an hour asks first, and nothing is sent until confirmed.
        // That window is a plain member's (is_super 0); the others may book until midnight.
        Field info = AirReserveV2Act.class.getDeclaredField("mAirInfo");
        info.setAccessible(true);
        set(info.get(reserve), "is_super", 0);
        set(reserve, "select_data", "2030-01-05");
        set(reserve, "select_time", "18:30");
        set(reserve, "reserve_hours", 1);
        server.answer("/air/booking/validIfReserve", "{\"errorCode\":\"0000\"}");
        tap(reserve.findViewById(R.id.btn_submit));
        // 2030-01-05 is a Saturday: 18:30 + 1 hour = 19:30 passes the 19:00 end, so the screen
        // asks first and warns that a short slot is charged as a full hour.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("可供预订的时间不够，不够1个小时的费用将按1个小时计价。是否继续？", ((TextView) ask.findViewById(R.id.tv_dialog_text)).getText().toString());
        for (StandInServer.Request r : server.requests) {
            assertTrue(!r.path.endsWith("/validIfReserve"));
        }
        // Confirming sends the check with the start time unchanged.
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("2030-01-05 18:30", new JSONObject(server.request("/air/booking/validIfReserve").params.get("params"))
                .getJSONObject("data").getString("begin_time"));

        // A weekday booking ending exactly at 22:30 is sent without asking.
        server.requests.clear();
        set(reserve, "select_data", "2030-01-08");
        set(reserve, "select_time", "21:30");
        // 2030-01-08 is a Tuesday; 21:30 + 1 hour lands exactly on the 22:30 end, which counts as
        // inside the window, so the dialog count must not grow.
        int asked = confirmDialogs();
        tap(reserve.findViewById(R.id.btn_submit));
        assertEquals("2030-01-08 21:30", new JSONObject(server.request("/air/booking/validIfReserve").params.get("params"))
                .getJSONObject("data").getString("begin_time"));
        assertEquals(asked, confirmDialogs());
    }

    @Test
    public void noStationOpenForBookingSaysSoAndClosesTheScreen() throws Exception {
        // An empty location_data means no station takes bookings.
        server.answer("/air/booking/data_V102", "{\"errorCode\":\"0000\",\"data\":{\"is_super\":0,\"location_data\":[]}}");
        AirReserveV2Act reserve = Robolectric.buildActivity(AirReserveV2Act.class).setup().get();
        server.request("/air/booking/data_V102");
        AppServer.await(() -> ShadowToast.getLatestToast() != null
                && "您所入驻的站点暂未开放空调预定".equals(toast()));
        assertTrue(!reserve.isFinishing());
        // Advancing the main looper by 1.5 s runs the close, which was posted with a delay of at
        // most that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(reserve.isFinishing());
        assertNull(shadowOf(reserve).getNextStartedActivity());
    }

    @Test
    public void aNewUserBooksARoomOnTheStandInThenSwitchesItsAirConditioningOn() throws Exception {
        // No reply is registered, so the screen gets AppServer's default booking data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirReserveV2Act.class).putExtra("is_exist", "1");
        AirReserveV2Act reserve = Robolectric.buildActivity(AirReserveV2Act.class, intent).setup().get();
        AppServer.await(() -> text(reserve, R.id.tv_location).length() > 0);
        assertEquals("创客空间一号楼", text(reserve, R.id.tv_location));
        tap(reserve.findViewById(R.id.air_name_layout));
        Intent toChoice = shadowOf(reserve).getNextStartedActivity();
        AirChoiceV2Act choice = Robolectric.buildActivity(AirChoiceV2Act.class, toChoice).setup().get();
        ((GridView) choice.findViewById(R.id.station_grid)).performItemClick(null, 0, 0);
        tap(choice.findViewById(R.id.btn_submit));
        shadowOf(reserve).receiveResult(toChoice, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals("301工位区", text(reserve, R.id.tv_air_name));
        // A Tuesday evening, an hour from 19:00.
        set(reserve, "select_data", "2030-03-05");
        set(reserve, "select_time", "19:00");
        // 2030-03-05 is a Tuesday, and 19:00 + 1 hour ends before 22:30, so the check is sent
        // without a dialog.
        tap(reserve.findViewById(R.id.btn_submit));
        server.request("/air/booking/validIfReserve");
        // A one-slot array lets the lambda store the intent, since a lambda may only read
        // effectively final locals.
        Intent[] toPay = new Intent[1];
        AppServer.await(() -> (toPay[0] = shadowOf(reserve).getNextStartedActivity()) != null);
        AirPayAct pay = Robolectric.buildActivity(AirPayAct.class, toPay[0]).setup().get();
        assertEquals("创客空间", text(pay, R.id.tv_station));
        tap(pay.findViewById(R.id.btn_confirm_pay_mode));
        // Confirming the pay mode creates the order; its data carries the amount and a
        // bussiness_data object with the booking.
        JSONObject order = new JSONObject(server.request("/pay/createOrder").params.get("params")).getJSONObject("data");
        assertEquals("5.00", order.getString("amount"));
        assertEquals("2030-03-05 19:00", order.getJSONObject("bussiness_data").getString("begin_time"));
        assertEquals("301", new JSONArray(order.getJSONObject("bussiness_data").getString("house_air_conditioner_list"))
                .getJSONObject(0).getString("house_id"));

        // The remote control, from the booking screen's title bar: switching on is sent.
        tap(reserve.findViewById(R.id.iv_right_s));
        ActivityController<AirControlV2Act> controller = Robolectric.buildActivity(AirControlV2Act.class,
                shadowOf(reserve).getNextStartedActivity()).setup();
        AppServer.await(() -> ((ListView) controller.get().findViewById(R.id.air_list_view)).getAdapter().getCount() == 1);
        AirControlV2ActTest.cell(controller.get()).findViewById(R.id.img_open).performClick();
        // The switch-on command goes out only after the main looper advances, up to one second
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject command = new JSONObject(server.request("/air/remoteControl").params.get("params")).getJSONObject("data");
        // The command names order 88, set_power "01" for on, and the unit AC301.
        assertEquals("88", command.getString("order_id"));
        assertEquals("01", command.getString("set_power"));
        assertEquals("AC301", command.getString("air_conditioner_no"));
        // The control screen is taken through pause, stop and destroy before tearDown closes the
        // server.
        controller.pause().stop().destroy();
    }
}
