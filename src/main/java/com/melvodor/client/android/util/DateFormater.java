/*
 * Converts between server timestamps and display text: parseTimeString reads yyyy-MM-dd HH:mm:ss
 * strings, and foramt shows a Date as a time of day, as yesterday plus a time, or as a bare date,
 * depending on its day distance from now.
 */
package com.melvodor.client.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormater {

    /**
     * 将日期字符串转化为Date对象
     * 格式为yyyy-MM-dd HH:mm:ss
     *
     * @param timeString 日期字符串
     * @return Date对象
     */
    public static Date parseTimeString(String timeString) {
        // Returns null for null input, and also when the text does not match the pattern, because
        // the ParseException is swallowed.
        Date date = null;
        if (timeString != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                date = format.parse(timeString);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    /**
     * 将时间转化为自定义的格式，这里只处理了HH:mm、昨天 HH:mm、yyyy-MM-dd三种情况
     *
     * @param date 需要转化的时间
     * @return 返回自定义格式化后的值
     */
    public static String foramt(Date date) {
        String timeFormat = null;
        if (date != null) {
            Date today = new Date();
            // The day count from DateUtils.calendarDaysBetween picks the format: 0 gives HH:mm, 1
            // gives 昨天 followed by HH:mm, and any other value, for example 2 or a negative count,
            // gives only yyyy-MM-dd.
            long days = DateUtils.calendarDaysBetween(today, date);
            Log.d("DateFormater", "days: " + days);
            if (days == 0) {
                //当天
                SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm");
                return timeFmt.format(date);
            } else if (days == 1) {
                //昨天
                SimpleDateFormat yestodayFmt = new SimpleDateFormat("HH:mm");
                return "昨天 " + yestodayFmt.format(date);
            } else {
                //其他
                SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd");
                return timeFmt.format(date);
            }
        }

        // Reached only when date is null, so null input returns null.
        return timeFormat;
    }

}
