/*
 * Drives the whole flow of taking out a parking card across four screens, against the local
 * AppServer: the card list, the add form, the brand picker and the pay screen. A screen built by
 * Robolectric does not bring up the next one itself. So each started Intent is caught with
 * nextStarted and built by hand, and the picker's result is handed back with receiveResult. The
 * test calls server.request for each path in the order the app is expected to use them, ending
 * with the parameters of the pay request.
 */
package com.melvodor.client.android.ui.parking.parkings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.parking.addparking.AddParkingActivity;
import com.melvodor.client.android.ui.parking.carbrand.CarBrandsActivity;
import com.melvodor.client.android.ui.pay.FanJianPayActivity;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Taking out a parking card with the stand-in: the plate typed, the brand and type chosen, the order paid. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ParkingsActivityTest {

    /**
     * Polls through AppServer.await until the shadow records a started activity. The one-element
     * array lets the lambda store the Intent, because a captured local must be effectively final.
     * getNextStartedActivity removes the Intent it returns, so repeated calls step through the
     * started screens in order.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lays the list out again on each call, so rows added since the last call get views. The
     * 3840-pixel height holds all eight rows of the add form.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3840, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 3840);
        return rows;
    }

    /** The key labelled label on the plate keyboard. */
    private static View key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        // The loop condition tests instanceof first, so a leaf view that is not the wanted Button
        // ends the search along that branch with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewUserTakesOutACardForTheBrandChosenAndItsOrderGoesToThePayStep() throws Exception {
        try (AppServer server = AppServer.install()) {
            ParkingsActivity parkings = Robolectric.buildActivity(ParkingsActivity.class).setup().get();
            // Waits for the card list request before tapping, so the screen has finished loading.
            server.request("/park/getCards");
            parkings.findViewById(R.id.handleParkButton).performClick();
            // The handle button first checks certification; only after that request is the add
            // form started.
            server.request("/user/cert/isCert");
            Intent toAdd = nextStarted(parkings);
            assertEquals(AddParkingActivity.class.getName(), toAdd.getComponent().getClassName());

            AddParkingActivity add = Robolectric.buildActivity(AddParkingActivity.class, toAdd).setup().get();
            // Car: a header, plate, brand and type; then a header and three periods.
            AppServer.await(() -> ((RecyclerView) add.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 8);
            // Row 1 is the plate row. Tapping its input opens the plate keyboard as a popup
            // window, and that window is read from the application's shadow.
            laidOut(add).getChildAt(1).findViewById(R.id.inputView).performClick();
            View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // These seven keys give the plate that the pay request must carry later.
            for (String c : new String[] {"粤", "B", "1", "2", "3", "4", "5"}) {
                key(keyboard, c).performClick();
            }

            laidOut(add).getChildAt(2).performClick();
            Intent toBrands = nextStarted(add);
            CarBrandsActivity brands = Robolectric.buildActivity(CarBrandsActivity.class, toBrands).setup().get();
            // Row 7 of the picker must be the brand asserted in the pay request below.
            laidOut(brands).getChildAt(7).performClick();
            // Builds handled separately pass no results between them, so the picker's result
            // Intent is handed to the add form directly.
            shadowOf(add).receiveResult(toBrands, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
            laidOut(add).getChildAt(3).performClick();
            // Item 1 of the type dialog shows as "SUV" in row 3 and is sent as car_type "2".
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            assertEquals("SUV", ((TextView) laidOut(add).getChildAt(3).findViewById(R.id.detailTextView)).getText().toString());

            add.findViewById(R.id.payButton).performClick();
            // The parameter values arrive URL-encoded, so the plate and brand are decoded from
            // UTF-8 before comparing.
            Map<String, String> sent = server.request("/park/pay").params;
            assertEquals("粤B12345", URLDecoder.decode(sent.get("car_no"), "utf-8"));
            assertEquals("丰田", URLDecoder.decode(sent.get("brand"), "utf-8"));
            assertEquals("2", sent.get("car_type"));
            assertEquals("12", sent.get("location_id"));
            assertEquals("1", sent.get("periods"));
            Intent toPay = nextStarted(add);
            assertEquals(FanJianPayActivity.class.getName(), toPay.getComponent().getClassName());
            // The pay screen receives the new order's id as businessId.
            assertEquals("301", toPay.getStringExtra("businessId"));
        }
    }
}
