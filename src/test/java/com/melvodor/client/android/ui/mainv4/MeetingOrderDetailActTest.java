/*
 * Tests for booking a meeting room. Each test starts MeetingOrderDetailAct under Robolectric from
 * a booking intent and reads the price it shows. The paid case clicks submit, takes the intent
 * queued for the payment screen, checks its extras, then starts MeetingPayAct from that same
 * intent to check the price shown there. The points case checks that submit is enabled only when
 * the points in hand cover the whole booking.
 */
package com.melvodor.client.android.ui.mainv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking a meeting room: the price of the chosen time, and what goes on to payment. */
@RunWith(RobolectricTestRunner.class)
public class MeetingOrderDetailActTest {

    /** What MeetingList2Act sends for a room booked from 9:00 for useHour hours. */
    private static Intent booking(String reserveType, String useHour, String end) {
        // Every booking starts at 9:00 and costs 50 a hour or 10 points. The reserve type picks
        // money ("2") or points ("1"). The "points" extra is the rate; the user's balance goes in
        // a separate "point" extra that only the points test adds.
        return new Intent(RuntimeEnvironment.getApplication(), MeetingOrderDetailAct.class)
                .putExtra("meeting_id", "12")
                .putExtra("meeting_name", "小会议室")
                .putExtra("station_name", "创客空间")
                .putExtra("user_name", "张三")
                .putExtra("user_phone", "13800000000")
                .putExtra("meeting_number", "10")
                .putExtra("useHour", useHour)
                .putExtra("useDate", "2030-01-08")
                .putExtra("start", "9:00")
                .putExtra("end", end)
                .putExtra("member_type", "1")
                .putExtra("reserve_type", reserveType)
                .putExtra("priceHours", "50")
                .putExtra("points", "10");
    }

    /**
     * Casts the view found by id to TextView, so the id must name a TextView in the current
     * layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidRoomCostsItsWholeHalfHoursAndThePayScreenGetsThatSum() throws Exception {
        // 1.2 hours hold two whole half hours: 2 x 50.
        MeetingOrderDetailAct order = Robolectric.buildActivity(MeetingOrderDetailAct.class,
                booking("2", "1.2", "10:30")).setup().get();
        // The currency unit comes from string resources, so the expected text follows the same
        // locale as the screen.
        String unit = order.getString(R.string.unit);
        assertEquals("100.00" + unit, text(order, R.id.pay_amount));

        // Pauses 600 ms of real time before the click, as the chat test below pauses to get past a
        // 500 ms double-tap guard.
        Thread.sleep(600);
        order.findViewById(R.id.submit).performClick();
        // Robolectric records each startActivity call; this takes the first recorded intent off
        // that queue.
        Intent toPay = shadowOf(order).getNextStartedActivity();
        assertEquals(MeetingPayAct.class.getName(), toPay.getComponent().getClassName());
        // The screen shows "100.00", but the money extra is the plain decimal form "100.0".
        assertEquals("100.0", toPay.getStringExtra("money"));
        assertEquals("1", toPay.getStringExtra("pay_type"));
        assertEquals("12", toPay.getStringExtra("meetId"));
        // Times go on as decimal hours: "9:00" becomes "9" and "10:30" becomes "10.5".
        assertEquals("9", toPay.getStringExtra("start"));
        assertEquals("10.5", toPay.getStringExtra("end"));

        MeetingPayAct pay = Robolectric.buildActivity(MeetingPayAct.class, toPay).setup().get();
        assertEquals("100.00" + unit, text(pay, R.id.tv_pay_price));
    }

    @Test
    public void aRoomBookedWithPointsNeedsTheWholeBookingsPointsInHand() {
        // 1.5 hours hold three half hours, so 3 x 10 = 30 points are needed. A balance of 10
        // leaves submit disabled after choosing points.
        Intent few = booking("1", "1.5", "10:30").putExtra("point", "10");
        MeetingOrderDetailAct order = Robolectric.buildActivity(MeetingOrderDetailAct.class, few).setup().get();
        assertEquals("30" + order.getString(R.string.integral), text(order, R.id.pay_amount));
        order.findViewById(R.id.ll_pay_score).performClick();
        assertFalse(order.findViewById(R.id.submit).isEnabled());

        // A balance of exactly 30 is enough, so equal points count as covering the booking.
        Intent enough = booking("1", "1.5", "10:30").putExtra("point", "30");
        order = Robolectric.buildActivity(MeetingOrderDetailAct.class, enough).setup().get();
        order.findViewById(R.id.ll_pay_score).performClick();
        assertTrue(order.findViewById(R.id.submit).isEnabled());
    }
}
