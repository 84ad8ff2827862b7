/*
 * Drives the broadband purchase screen against a local AppServer. The test waits for the plan list
 * to load, taps one period, and then checks three things: the price shown, the months sent to the
 * pay endpoint, and the Intent that opens FanJianPayActivity. The try-with-resources block closes
 * the server when the test ends.
 */
package com.melvodor.client.android.ui.broadband.addbroadband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.pay.FanJianPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Buying broadband with the stand-in's plans: the period tapped is the one paid. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddBroadbandActivityTest {

    @Test
    public void theSecondPeriodTappedIsPaidAndItsOrderHandedToThePayStep() throws Exception {
        try (AppServer server = AppServer.install()) {
            AddBroadbandActivity act = Robolectric.buildActivity(AddBroadbandActivity.class).setup().get();
            RecyclerView rows = act.findViewById(R.id.recyclerView);
            // A header, the room, a header, then the periods: 6, 12 and 24 months.
            AppServer.await(() -> rows.getAdapter().getItemCount() == 6);
            // Robolectric does not lay out the RecyclerView by itself. Measuring and laying it out
            // at a fixed 1080 by 1920 is what creates its child views, and without this getChildAt
            // would return null.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            // Child index 4 is the fifth row (header, room, header, 6 months, 12 months), so this
            // taps the 12-month period, as the months parameter checked below confirms.
            rows.getChildAt(4).performClick();
            assertEquals("￥ 960.00", ((TextView) act.findViewById(R.id.priceTextView)).getText().toString());

            act.findViewById(R.id.payButton).performClick();
            // The pay request carries the months as a string. The screen shows the price with a
            // currency sign and a space, while the Intent extra further down carries the bare
            // amount 960.00.
            assertEquals("12", server.request("/broadband/pay").params.get("broadband_months"));
            Intent[] toPay = new Intent[1];
            // The pay screen starts only after the pay answer arrives. The lambda stores each
            // polled Intent in a one-element array, since a lambda cannot assign a local, and
            // waiting stops once one is non-null.
            AppServer.await(() -> (toPay[0] = shadowOf(act).getNextStartedActivity()) != null);
            assertEquals(FanJianPayActivity.class.getName(), toPay[0].getComponent().getClassName());
            assertEquals("62", toPay[0].getStringExtra("businessId"));
            assertEquals("960.00", toPay[0].getStringExtra("price"));
        }
    }
}
