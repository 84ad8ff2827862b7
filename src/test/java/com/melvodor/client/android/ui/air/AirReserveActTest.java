/*
 * Books air conditioning through AirReserveAct against AppServer, whose booking data holds a
 * single station. The first test writes the chosen date and time straight into the activity's
 * select_data and select_time fields, so no picker has to be driven. It then submits the booking
 * and follows the started intent into a pay screen built by hand. The second test switches floors
 * through the location dialog. It checks that the unit price and the total follow the units of the
 * chosen floor.
 */
package com.melvodor.client.android.ui.air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Booking air conditioning on the first booking screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AirReserveActTest {

    @Test
    public void aBookingAtTheOnlyStationNamesItOnThePayScreen() throws Exception {
        try (AppServer server = AppServer.install()) {
            server.answer("/air/booking/data", "{\"errorCode\":\"0000\",\"data\":{\"is_super\":2,\"location_data\":["
                    + "{\"location_id\":\"12\",\"location_name\":\"创客空间\",\"floor_list\":[{\"floor_id\":\"3\",\"fname\":\"一号楼\","
                    + "\"house_air_conditioner_list\":[{\"house_id\":\"301\",\"name\":\"301工位区\",\"price\":\"5.00\",\"type\":\"0\"}]}]}]}}");
            AirReserveAct reserve = Robolectric.buildActivity(AirReserveAct.class).setup().get();
            // The room field is filled once the booking data has loaded, so its having text marks
            // the screen as ready.
            AppServer.await(() -> ((TextView) reserve.findViewById(R.id.item_air_room)).length() > 0);
            for (String[] f : new String[][] {{"select_data", "2030-03-05"}, {"select_time", "19:00"}}) {
                // These fields are private, so reflection opens them before the values are set.
                Field field = AirReserveAct.class.getDeclaredField(f[0]);
                field.setAccessible(true);
                field.set(reserve, f[1]);
            }
            // Sleeps past the 500 ms click guard, counted from any earlier click.
            Thread.sleep(600);
            reserve.findViewById(R.id.btn_submit).performClick();
            server.request("/air/booking/validIfReserve");
            // A one-element array lets the lambda store the intent it polls for.
            Intent[] toPay = new Intent[1];
            AppServer.await(() -> (toPay[0] = shadowOf(reserve).getNextStartedActivity()) != null);
            // The pay screen is built from that intent, because Robolectric does not start it on
            // its own.
            AirPayAct pay = Robolectric.buildActivity(AirPayAct.class, toPay[0]).setup().get();
            assertEquals("创客空间", ((TextView) pay.findViewById(R.id.tv_station)).getText().toString());
        }
    }

    /** Picks the floor at the given place of the only station in the location dialog. */
    private static void pickFloor(AirReserveAct reserve, int floor) throws Exception {
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        reserve.findViewById(R.id.item_air_location).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.id_np2)).setValue(floor);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aFloorWithNoUnitsShowsNoPrice() throws Exception {
        try (AppServer server = AppServer.install()) {
            server.answer("/air/booking/data", "{\"errorCode\":\"0000\",\"data\":{\"is_super\":2,\"location_data\":["
                    + "{\"location_id\":\"12\",\"location_name\":\"创客空间\",\"floor_list\":[{\"floor_id\":\"3\",\"fname\":\"一号楼\","
                    + "\"house_air_conditioner_list\":[{\"house_id\":\"301\",\"name\":\"301工位区\",\"price\":\"5.00\",\"type\":\"0\"}]},"
                    + "{\"floor_id\":\"4\",\"fname\":\"二号楼\",\"house_air_conditioner_list\":[]}]}]}}");
            AirReserveAct reserve = Robolectric.buildActivity(AirReserveAct.class).setup().get();
            server.request("/air/booking/data");
            // The booking data is taken and left 300 ms to settle before the dialog is opened.
            server.settle(300);
            pickFloor(reserve, 0);
            // Floor index 0 has one unit priced at 5.00 per hour.
            assertEquals("5.00元/小时", ((TextView) reserve.findViewById(R.id.item_air_price)).getText().toString());
            pickFloor(reserve, 1);
            // Floor index 1 has an empty unit list, so the price field is empty and the total
            // falls to 0.
            assertEquals("", ((TextView) reserve.findViewById(R.id.item_air_price)).getText().toString());
            assertEquals("0元", ((TextView) reserve.findViewById(R.id.all_total_price)).getText().toString());
        }
    }
}
