/*
 * Runs AirControlV2Act against AppServer with one order that is in use now and holds one air
 * conditioner, but no power state or temperature. Each test first clears the air_status_data_v2
 * preferences, and every controller it opens is torn down afterwards. Sent commands are read back
 * from the recorded /air/remoteControl requests and flattened from their JSON data into maps.
 * command() lets one second of looper time pass, because changes made within a second go out as
 * one command carrying the last value. The first test reopens the screen to check that the kept
 * settings win over the server's blanks.
 */
package com.melvodor.client.android.ui.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

import server.StandInServer;

/** The remote control of booked air conditioning: defaults, commands sent, settings kept. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AirControlV2ActTest {

    // Booked from 2020 to 2099: in use now. The server gives no power state or temperature.
    private static final String ORDERS = "{\"errorCode\":\"0000\",\"data\":{\"server_time\":\"2025-06-01 10:00:00\",\"order_list\":["
            + "{\"order_id\":\"88\",\"order_no\":\"A88\",\"location_name\":\"一号楼\",\"begin_time\":\"2020-01-01 09:00:00\","
            + "\"end_time\":\"2099-01-01 09:00:00\",\"reserve_hours\":\"2\",\"total_amount\":\"10\",\"nick_name\":\"小王\","
            + "\"air_list\":[{\"type\":\"0\",\"air_conditioner_name\":\"301空调\",\"air_conditioner_no\":\"AC301\",\"house_id\":\"301\",\"set_fun\":\"01\"}]}]}}";

    private AppServer server;
    /**
     * Every controller a test builds is recorded here, so tearDown can destroy it even when an
     * assertion fails midway.
     */
    private final List<ActivityController<AirControlV2Act>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
        // commit writes synchronously, so the cleared settings are gone before the screen reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("air_status_data_v2", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        // Closed screens stop listening for changes.
        for (ActivityController<AirControlV2Act> controller : opened) {
            // This walks the normal lifecycle order down to destroy, where the screen stops
            // listening.
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /** The air conditioner's cell in the first order's row, laid out as on screen. */
    static View cell(AirControlV2Act act) {
        // A ListView creates its row views only during layout. So the list is measured and laid
        // out at 1080 by 1920 before its first row is read.
        ListView orders = act.findViewById(R.id.air_list_view);
        orders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 1080, 1920);
        ViewGroup grid = orders.getChildAt(0).findViewById(R.id.item_air_control_grid);
        // AT_MOST lets the grid take the height of its cells instead of the whole screen. It is
        // then laid out at that measured height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getChildAt(0);
    }

    private AirControlV2Act open() throws Exception {
        ActivityController<AirControlV2Act> controller = Robolectric.buildActivity(AirControlV2Act.class).setup();
        opened.add(controller);
        AirControlV2Act act = controller.get();
        server.request("/air/order/currentList");
        // One row, for the single order in ORDERS.
        AppServer.await(() -> ((ListView) act.findViewById(R.id.air_list_view)).getAdapter().getCount() == 1);
        return act;
    }

    /** The commands received so far, each as its data fields. */
    private List<Map<String, String>> commands() throws Exception {
        List<Map<String, String>> commands = new ArrayList<>();
        // Requests are walked in the order they arrived, from any open screen. Every key of a
        // request's data is copied as a string.
        for (StandInServer.Request r : server.requests) {
            if (r.path.endsWith("/air/remoteControl")) {
                JSONObject sent = new JSONObject(r.params.get("params")).getJSONObject("data");
                Map<String, String> m = new HashMap<>();
                for (Iterator<String> k = sent.keys(); k.hasNext(); ) {
                    String key = k.next();
                    m.put(key, sent.getString(key));
                }
                commands.add(m);
            }
        }
        return commands;
    }

    /**
     * The first command of that handle_type, once the second that follows a change is over. (A
     * screen another test left open may send the same command again: each screen open sends it.)
     */
    private Map<String, String> command(String handleType) throws Exception {
        // This lets the one-second delay after a change run out, so the pending command gets sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Map<String, String>> found = new ArrayList<>();
        // Polls until a command of that type shows up. Only the poll that finds it adds to found,
        // so found holds the first such command. A parse failure is rethrown unchecked because the
        // lambda cannot throw checked exceptions.
        AppServer.await(() -> {
            try {
                for (Map<String, String> c : commands()) {
                    if (handleType.equals(c.get("handle_type"))) {
                        found.add(c);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return found.get(0);
    }

    @Test
    public void switchingOnAndWarmingSendTheLastChangeOfEachSecondAndTheSettingsOutliveTheScreen() throws Exception {
        server.answer("/air/order/currentList", ORDERS);
        server.answer("/air/remoteControl", "{\"errorCode\":\"0000\"}");
        AirControlV2Act act = open();
        View cell = cell(act);
        assertEquals("301空调", ((TextView) cell.findViewById(R.id.air_name)).getText().toString());
        // Off by default, so it offers to switch on.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_open).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.control_layout).getVisibility());

        cell.findViewById(R.id.img_open).performClick();
        // handle_type 1 switches the unit on, and it also carries the default temperature of 26.
        Map<String, String> on = command("1");
        assertEquals("88", on.get("order_id"));
        assertEquals("1", on.get("handle_type"));
        assertEquals("01", on.get("set_power"));
        assertEquals("26", on.get("set_tep"));
        assertEquals("AC301", on.get("air_conditioner_no"));
        assertEquals("301", on.get("house_id"));
        assertEquals("0", on.get("is_control_all"));

        // Two degrees up within a second: only the last temperature is sent.
        cell = cell(act);
        // 26 here matches the temperature sent with the switch-on command.
        assertEquals("26℃", ((TextView) cell.findViewById(R.id.item_temper)).getText().toString());
        cell.findViewById(R.id.btn_add).performClick();
        cell(act).findViewById(R.id.btn_add).performClick();
        // 26 plus two clicks gives 28, which goes out as handle_type 2.
        assertEquals("28", command("2").get("set_tep"));
        Thread.sleep(200);
        // After more time has passed, no command may carry 27, the value in between. This shows
        // the first click's change was replaced rather than sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Map<String, String> c : commands()) {
            assertTrue(!"27".equals(c.get("set_tep")));
        }

        // Opened again, the kept settings of this order win over the server's blanks.
        AirControlV2Act again = open();
        View kept = cell(again);
        assertEquals(View.VISIBLE, kept.findViewById(R.id.control_layout).getVisibility());
        // 28 can only come from the kept settings, since ORDERS gives no temperature.
        assertEquals("28℃", ((TextView) kept.findViewById(R.id.item_temper)).getText().toString());
    }

    @Test
    public void whenNoBookingIsLeftTheUserIsToldAndTheScreenCloses() throws Exception {
        // An empty order_list means no booking is left.
        server.answer("/air/order/currentList", "{\"errorCode\":\"0000\",\"data\":{\"server_time\":\"2025-06-01 10:00:00\",\"order_list\":[]}}");
        ActivityController<AirControlV2Act> controller = Robolectric.buildActivity(AirControlV2Act.class).setup();
        opened.add(controller);
        server.request("/air/order/currentList");
        // The dialog appears only after the answer is handled, so the test waits until it shows.
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("您预定的空调已到结束时间", ((TextView) told.findViewById(R.id.tv_dialog_text)).getText().toString());
        told.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
