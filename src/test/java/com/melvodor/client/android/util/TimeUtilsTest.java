/*
 * Tests the time-label, date-range and day-count helpers of TimeUtils. setUp makes UTC the
 * JVM-wide default zone and tearDown restores the previous one, since TimeZone.setDefault affects
 * the whole process. Test times are built on the current calendar year, because several helpers
 * format dates in this year differently from dates in other years. The helper `at` turns
 * "yyyy-MM-dd HH:mm:ss" text into the epoch milliseconds used as "now".
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /**
     * Holds the zone that was the default before setUp, so tearDown can put it back.
     */
    private TimeZone zone;
    private Context ctx;
    private String year;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ctx = App.getInstance();
        // Read after the switch to UTC. Prefixing test dates with it keeps the "this year"
        // branches in use whatever year the tests run in.
        year = "" + Calendar.getInstance().get(Calendar.YEAR);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Parses in the default zone, which is UTC after setUp. Text that does not match the pattern
     * throws ParseException.
     */
    private long at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    @Test
    public void feedTimesCountBackFromNowAndKeepOnlyTheDateOnceOlder() throws Exception {
        long now = at(year + "-06-15 12:00:00");
        String y = year + "-06-";

        // A time 30 seconds after now still counts as "just", not as a negative gap.
        assertEquals(ctx.getString(R.string.makerstar_time_just), TimeUtils.formatTime3(ctx, now, y + "15 12:00:30"));
        // 11:59:15 is 45 seconds before 12:00:00, and the count is passed to the resource format
        // as the string "45".
        assertEquals(String.format(ctx.getString(R.string.makerstar_time_second), "45"), TimeUtils.formatTime3(ctx, now, y + "15 11:59:15"));
        assertEquals(String.format(ctx.getString(R.string.makerstar_time_minute), "5"), TimeUtils.formatTime3(ctx, now, y + "15 11:55:00"));
        assertEquals(String.format(ctx.getString(R.string.makerstar_time_hour), "3"), TimeUtils.formatTime3(ctx, now, y + "15 09:00:00"));
        // One day back gives the yesterday label followed by HH:mm; the seconds ":30" are dropped.
        assertEquals(ctx.getString(R.string.makerstar_time_yeaterday) + "10:20", TimeUtils.formatTime3(ctx, now, y + "14 10:20:30"));
        assertEquals(ctx.getString(R.string.makerstar_time_before_yeaterday) + "08:05", TimeUtils.formatTime3(ctx, now, y + "13 08:05:00"));
        // Fourteen days back in the same year gives MM-dd HH:mm with no label.
        assertEquals("06-01 08:05", TimeUtils.formatTime3(ctx, now, y + "01 08:05:00"));
        // Another year: the text itself, without its seconds.
        assertEquals("2016-03-05 10:20", TimeUtils.formatTime3(ctx, now, "2016-03-05 10:20:30"));
        // Empty input gives empty output rather than an exception.
        assertEquals("", TimeUtils.formatTime3(ctx, now, ""));

        // formatTime2 says yesterday and the day before in words and older dates as MM-dd.
        assertEquals("昨天", TimeUtils.formatTime2(ctx, now, y + "14 10:20:30"));
        assertEquals("前天", TimeUtils.formatTime2(ctx, now, y + "13 08:05:00"));
        assertEquals("06-01", TimeUtils.formatTime2(ctx, now, y + "01 08:05:00"));
        // Text that cannot be parsed also gives empty output.
        assertEquals("", TimeUtils.formatTime2(ctx, now, "yesterday"));
    }

    @Test
    public void elapsedTimeOfAMillisecondGapHasItsUnitAndEndsWhenNegative() {
        // formatTime takes two millisecond timestamps instead of text; this value is just a large
        // fixed instant.
        long now = 10_000_000_000L;
        // 59,999 ms is 59.999 s and shows as 59, so the seconds are cut off, not rounded.
        assertEquals("59秒前", TimeUtils.formatTime(ctx, now, now - 59_999));
        // 150,000 ms is 2.5 minutes and shows as 2.
        assertEquals("2分钟前", TimeUtils.formatTime(ctx, now, now - 150_000));
        assertEquals("5小时前", TimeUtils.formatTime(ctx, now, now - 5 * 3600_000L));
        // A 30-hour gap is shown as yesterday, not as 30 hours.
        assertEquals("昨天", TimeUtils.formatTime(ctx, now, now - 30 * 3600_000L));
        assertEquals("3天前", TimeUtils.formatTime(ctx, now, now - 3 * 86400_000L));
        // A later time gives a negative gap, which is shown as ended.
        assertEquals("已结束", TimeUtils.formatTime(ctx, now, now + 5_000));
    }

    @Test
    public void activityTimeJoinsStartAndEndShorterWithinThisYear() {
        // Start and end on the same day: the end keeps only its time, while the start keeps its
        // year.
        assertEquals(year + "/05/25 10:00 - 12:00",
                TimeUtils.activityTime(year + "-05-25 10:00:00", year + "-05-25 12:00:00", true));
        // Different days in this year: both ends lose the year but keep month and day.
        assertEquals("05/25 10:00 - 05/27 18:00",
                TimeUtils.activityTime(year + "-05-25 10:00:00", year + "-05-27 18:00:00", true));
        // Another year keeps the full date on both ends. Here the inputs have no seconds and the
        // flag is false, whereas the calls above pass text with seconds and true.
        assertEquals("2016/05/25 10:00 - 2016/05/27 18:00",
                TimeUtils.activityTime("2016-05-25 10:00", "2016-05-27 18:00", false));
        assertEquals("", TimeUtils.activityTime("", "2016-05-27 18:00", false));
    }

    @Test
    public void dayCountsAndDateOrder() throws Exception {
        // From May 25 to July 25 is 6 days left in May, 30 in June and 25 in July, 61 in all.
        assertEquals(61, TimeUtils.daysBetween("2017-05-25", "2017-07-25"));
        // A second date earlier than the first gives a negative count.
        assertEquals(-1, TimeUtils.daysBetween("2017-07-25", "2017-07-24"));
        // The comparison works to the minute: 1 when the first time is later, -1 when it is
        // earlier and 0 when equal. Unparseable text such as "soon" also gives 0.
        assertEquals(1, TimeUtils.compare_date("2017-05-25 10:30", "2017-05-25 10:00"));
        assertEquals(-1, TimeUtils.compare_date("2017-05-24 10:30", "2017-05-25 10:00"));
        assertEquals(0, TimeUtils.compare_date("2017-05-25 10:00", "2017-05-25 10:00"));
        assertEquals(0, TimeUtils.compare_date("soon", "2017-05-25 10:00"));
    }

    @Test
    public void durationLabelCountsMonthsWhenTheEndDayIsLater() {
        // February 1 to May 10 is labelled as 3 months; February 1 to February 10, in the same
        // month, is labelled as 9 days.
        assertEquals("3个月", TimeUtils.formatTime1("2018-05-10", "2018-02-01"));
        assertEquals("9天", TimeUtils.formatTime1("2018-02-10", "2018-02-01"));
    }
}
