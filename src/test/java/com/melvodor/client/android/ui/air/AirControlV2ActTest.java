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

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
        RuntimeEnvironment.getApplication().getSharedPreferences("air_status_data_v2", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The air conditioner's cell in the first order's row, laid out as on screen. */
    private static View cell(AirControlV2Act act) {
        ListView orders = act.findViewById(R.id.air_list_view);
        orders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 1080, 1920);
        ViewGroup grid = orders.getChildAt(0).findViewById(R.id.item_air_control_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getChildAt(0);
    }

    private AirControlV2Act open() throws Exception {
        AirControlV2Act act = Robolectric.buildActivity(AirControlV2Act.class).setup().get();
        server.request("/air/order/currentList");
        AppServer.await(() -> ((ListView) act.findViewById(R.id.air_list_view)).getAdapter().getCount() == 1);
        return act;
    }

    private Map<String, String> command() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject sent = new JSONObject(server.request("/air/remoteControl").params.get("params")).getJSONObject("data");
        Map<String, String> m = new java.util.HashMap<>();
        for (java.util.Iterator<String> k = sent.keys(); k.hasNext(); ) {
            String key = k.next();
            m.put(key, sent.getString(key));
        }
        return m;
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
        Map<String, String> on = command();
        assertEquals("88", on.get("order_id"));
        assertEquals("1", on.get("handle_type"));
        assertEquals("01", on.get("set_power"));
        assertEquals("26", on.get("set_tep"));
        assertEquals("AC301", on.get("air_conditioner_no"));
        assertEquals("301", on.get("house_id"));
        assertEquals("0", on.get("is_control_all"));

        // Two degrees up within a second: one command, with the last temperature.
        cell = cell(act);
        assertEquals("26℃", ((TextView) cell.findViewById(R.id.item_temper)).getText().toString());
        cell.findViewById(R.id.btn_add).performClick();
        cell(act).findViewById(R.id.btn_add).performClick();
        Map<String, String> warmer = command();
        assertEquals("2", warmer.get("handle_type"));
        assertEquals("28", warmer.get("set_tep"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int commands = 0;
        for (AppServer.Request r : server.requests) {
            commands += r.path.endsWith("/air/remoteControl") ? 1 : 0;
        }
        assertEquals(2, commands);

        // Opened again, the kept settings of this order win over the server's blanks.
        AirControlV2Act again = open();
        View kept = cell(again);
        assertEquals(View.VISIBLE, kept.findViewById(R.id.control_layout).getVisibility());
        assertEquals("28℃", ((TextView) kept.findViewById(R.id.item_temper)).getText().toString());
    }

    @Test
    public void whenNoBookingIsLeftTheUserIsToldAndTheScreenCloses() throws Exception {
        server.answer("/air/order/currentList", "{\"errorCode\":\"0000\",\"data\":{\"server_time\":\"2025-06-01 10:00:00\",\"order_list\":[]}}");
        ActivityController<AirControlV2Act> controller = Robolectric.buildActivity(AirControlV2Act.class).setup();
        server.request("/air/order/currentList");
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("您预定的空调已到结束时间", ((TextView) told.findViewById(R.id.tv_dialog_text)).getText().toString());
        told.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
