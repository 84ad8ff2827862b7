/*
 * Fills ProductAllottAct's booking form step by step and taps submit each time. It checks that a
 * missing name, phone or time is each refused with its own toast, that a past time is refused, and
 * that a valid booking is sent with its fields. tap waits before each click, toast reads the last
 * toast shown, and pickTime drives the calendar and time dialogs, using dayCell to find a day. The
 * sent request is read back from CommonHttp's log lines.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Booking a merchant's service: name, phone and a time not yet past are required, then sent. */
@RunWith(RobolectricTestRunner.class)
public class ProductAllottActTest {

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // AppUtil.isFastClick drops taps less than half a second apart
        view.performClick();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /** The day cell of the calendar dialog showing day. */
    private static View dayCell(View view, Date day) {
        // A cell matches when it is a TextView tagged with a Date on the same calendar day;
        // comparing yyyyMMdd strings ignores the time of day.
        if (view instanceof TextView && view.getTag() instanceof Date
                && new SimpleDateFormat("yyyyMMdd").format((Date) view.getTag()).equals(new SimpleDateFormat("yyyyMMdd").format(day))) {
            return view;
        }
        // The search is depth first through child groups, and the first match in that order wins.
        // null means the day is not on screen, for example because it belongs to another month.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a day in the calendar, then hour:minute (0 is :00, 1 is :30) in the time dialog. */
    private static void pickTime(ProductAllottAct act, Date day, boolean nextMonth, int hour, int halfHour) throws Exception {
        tap(act.findViewById(R.id.time_layout));
        // Tapping the time row opens the calendar dialog, which becomes the latest dialog.
        Dialog calendar = ShadowDialog.getLatestDialog();
        View days = calendar.findViewById(R.id.cv_date);
        // The third child of the calendar's first child is clicked to move the calendar one month
        // ahead, so that next month's days can be found.
        if (nextMonth) {
            ((ViewGroup) ((ViewGroup) days).getChildAt(0)).getChildAt(2).performClick();
        }
        View cell = dayCell(days, day);
        assertNotNull(cell);
        // Picking a day opens the time dialog, which replaces the calendar as the latest dialog.
        cell.performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        // The minute is set to the index 0 or 1, not to 0 or 30.
        picker.setCurrentMinute(halfHour);
        time.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void bookingNeedsNamePhoneAndATimeNotYetPastThenSendsThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAllottAct.class);
        intent.putExtra("reserve_id", "31");
        intent.putExtra("reserve_name", "Meeting room");
        intent.putExtra("enterprise_id", "12");
        intent.putExtra("type", "type");
        ProductAllottAct act = Robolectric.buildActivity(ProductAllottAct.class, intent).setup().get();
        TextView name = (TextView) act.findViewById(R.id.et_username);
        TextView phone = (TextView) act.findViewById(R.id.et_phone);
        TextView time = (TextView) act.findViewById(R.id.tv_time);
        // The phone field is cleared so the phone check can be reached with the field empty,
        // whatever the page filled in on setup.
        phone.setText("");

        tap(act.findViewById(R.id.btn_submit));
        assertEquals(act.getString(R.string.makerstar_resource_allot_name_not_null), toast());
        // The name is padded here; the request checked below shows it sent trimmed.
        name.setText(" Li ");
        tap(act.findViewById(R.id.btn_submit));
        assertEquals(act.getString(R.string.makerstar_resource_allot_phone_not_null), toast());
        phone.setText("13800000000");
        tap(act.findViewById(R.id.btn_submit));
        assertEquals(act.getString(R.string.makerstar_resource_allot_time_not_null), toast());

        // Today at 00:00 has passed: refused, no time shown.
        pickTime(act, new Date(), false, 0, 0);
        // A refused time leaves the time field empty, so another submit would still fail on the
        // missing time.
        assertEquals(act.getString(R.string.makerstar_resource_reserve_time_limit), toast());
        assertEquals("", time.getText().toString());

        // The 15th of next month at 14:30 is shown as picked.
        Calendar next = Calendar.getInstance();
        // The day is set before the month is added. Every month has a 15th, so the add never
        // shifts the day, whereas the 31st plus one month could be clamped.
        next.set(Calendar.DAY_OF_MONTH, 15);
        next.add(Calendar.MONTH, 1);
        pickTime(act, next.getTime(), true, 14, 1);
        // The shown text is the date as yyyy-MM-dd plus the picked hour and half hour; hour 14
        // with index 1 gives 14:30.
        String picked = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + " 14:30";
        assertEquals(picked, time.getText().toString());

        ((TextView) act.findViewById(R.id.et_remark)).setText("projector");
        // Clearing the log first leaves only this submit's lines, and the loop keeps the last
        // params line.
        ShadowLog.clear();
        tap(act.findViewById(R.id.btn_submit));
        String params = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            if (item.msg.startsWith("request params : params=")) {
                params = item.msg.substring("request params : params=".length());
            }
        }
        assertNotNull(params);
        JSONObject data = new JSONObject(params).getJSONObject("data");
        assertEquals("12", data.getString("enterprise_id"));
        assertEquals("31", data.getString("reserve_id"));
        assertEquals("Li", data.getString("reserve_name"));
        assertEquals("13800000000", data.getString("reserve_tel"));
        assertEquals(picked, data.getString("reserve_time"));
        assertEquals("projector", data.getString("remark"));
        boolean sentToReserve = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            // A matching url line shows the booking went to the service reservation address.
            sentToReserve |= item.msg.equals("request url : " + Constant.SUBMIT_SERVICE_RESERVE);
        }
        assertEquals(true, sentToReserve);
    }
}
