/*
 * Checks both directions of DateFormater. foramt shows a message time as the clock time today,
 * with the yesterday prefix for the day before, and as yyyy-MM-dd for older dates. parseTimeString
 * turns a full yyyy-MM-dd HH:mm:ss string into a Date and returns null for anything less.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormaterTest {

    /**
     * Builds dates relative to now in the default time zone, so each case falls on the intended
     * day whatever the run date.
     */
    private static Date daysAgoAt(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    @Test
    public void messageTimesShowTheHourTodayYesterdayAndElseTheDate() {
        assertEquals("12:00", DateFormater.foramt(daysAgoAt(0, 12, 0)));
        assertEquals("昨天 08:05", DateFormater.foramt(daysAgoAt(1, 8, 5)));
        Date older = daysAgoAt(3, 12, 0);
        // The expected text uses the same pattern on the same date, so this holds on any run date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(older), DateFormater.foramt(older));
        assertNull(DateFormater.foramt(null));
    }

    @Test
    public void serverTimesParseInFullOrNotAtAll() {
        Date d = DateFormater.parseTimeString("2017-05-25 10:20:30");
        assertEquals("2017-05-25 10:20:30", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
        // A date without its time part yields null rather than midnight of that day.
        assertNull(DateFormater.parseTimeString("2017-05-25"));
        assertNull(DateFormater.parseTimeString(null));
    }
}
