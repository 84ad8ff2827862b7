package com.melvodor.client.android.ui.mainv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.calendar.CalendarViewNew;
import com.melvodor.client.android.entity.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Booking a visit: the day and the time of the visit. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppointmentVisitActTest {

    /** A tap as a user makes it, over half a second after the last (closer taps are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar's day (or arrow) shown with this text. */
    private static View cell(View calendar, String text) {
        for (View cell : calendar.getTouchables()) {
            if (cell instanceof TextView && ((TextView) cell).getText().toString().equals(text)) {
                return cell;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void afterSixInTheEveningTodayCanNoLongerBeChosen() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now between 19:00 and 20:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (19 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        App.getInstance().user = new Gson().fromJson("{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        try (AppServer server = AppServer.install()) {
            AppointmentVisitAct visit = Robolectric.buildActivity(AppointmentVisitAct.class).setup().get();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
            TextView date = visit.findViewById(R.id.startDate);
            assertTrue(date.getText().toString().endsWith(day));

            // A tap on today in the calendar is ignored: the visit stays tomorrow.
            tap(visit.findViewById(R.id.startlayer));
            Dialog calendar = ShadowDialog.getLatestDialog();
            CalendarViewNew days = calendar.findViewById(R.id.cv_date);
            if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) {
                tap(cell(days, "<")); // the calendar opens on tomorrow's month
            }
            tap(cell(days, String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
            assertTrue(date.getText().toString().endsWith(day));

            // Its first time is 08:00.
            calendar.dismiss();
            tap(visit.findViewById(R.id.endlayer));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
            assertTrue(((TextView) visit.findViewById(R.id.endDate)).getText().toString().endsWith("08:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
