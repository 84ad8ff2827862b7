/*
 * Converts epoch-millisecond timestamps and "yyyy-MM-dd"-style text into display strings. It also
 * works out the gap between two dates as days, months or years, adds a named duration to a start
 * date, and turns the gap between a reference time and an earlier one into relative phrases such
 * as minutes or hours ago. Methods are static and keep no state between calls; formatters and
 * calendars are built per call, in the device's default time zone. Most relative-time methods take
 * the reference time as a parameter, while formatTime3(Context, long) and the getCurrent methods
 * read the device clock themselves.
 */
package com.melvodor.client.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.melvodor.client.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * The pattern is compiled before time is checked, so a malformed pattern throws
     * IllegalArgumentException even for a null time; otherwise a null time returns null.
     */
    public static String DateToString(Date time, String parttern) {
        SimpleDateFormat formater = new SimpleDateFormat(parttern);
        return time == null ? null : formater.format(time);
    }

    /**
     * 如果 (now - pre) 差距超过30秒， 返回false
     */
    public static boolean showTime(long now, long pre) {
        // The gap is truncated to whole seconds before the test, so 30999 ms still counts as 30
        // and yields true, and a negative gap, with pre later than now, also yields true.
        long preTime = now - pre;
        return preTime / 1000 > 30 ? false : true;
    }

    /**
     * Returns 1 when DATE1 is the later moment, -1 when earlier and 0 when equal; a parse failure
     * on either string is caught and also returns 0, so 0 alone cannot tell equal dates from bad
     * input.
     */
    public static int compare_date(String DATE1, String DATE2) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // DateFormat.parse(String) stops after the minutes and ignores trailing text, so
            // "2017-05-25 10:30:59" compares equal to "2017-05-25 10:30:00".
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public static String getCurrentDateChinese() {


        SimpleDateFormat df = new SimpleDateFormat("MM月dd日");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    public static String getCurrentDate() {


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    /**
     * strTime must be a decimal count of epoch milliseconds, or Long.valueOf throws
     * NumberFormatException; the day is taken in the default zone, so "0" gives "1970-01-01" only
     * where the offset is zero or positive.
     */
    public static String getDate(String strTime) {
        long value = Long.valueOf(strTime);//获取long类型的值
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");//格式化输出格式
        Date date = new Date(value); //将long类型的值复制给date
        return formatter.format(date);//转型为string输出
    }

    public static String getTime1(String strTime) {
        long value = Long.valueOf(strTime);//获取long类型的值
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化输出格式
        Date date = new Date(value); //将long类型的值复制给date
        return formatter.format(date);//转型为string输出
    }

    /**
     * Same input rule as getDate(String), but only the 24-hour "HH:mm" remains, so timestamps on
     * different days can print alike.
     */
    public static String getTime(String strTime) {
        long value = Long.valueOf(strTime);//获取long类型的值
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");//格式化输出格式
        Date date = new Date(value); //将long类型的值复制给date
        return formatter.format(date);//转型为string输出
    }

    /**
     * Hour and minute are joined without padding, so 09:05 comes out as "9:5" while 14:30 stays
     * "14:30".
     */
    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return hour + ":" + minute;
    }

    /**
     * Compares the fields of two "y-M-d" strings without building dates. Each string needs three
     * dash-separated numbers, or an index or number exception is thrown. If both fall in the same
     * month and the end day is later, only the day gap is returned, e.g. "3天". Otherwise only
     * months and years are compared, and i stays 0. Example: end 2017-7-25, begin 2017-5-25 gives
     * "2个月".
     */
    public static String formatTime1(String endTime,String beginTime) {  //2017-5-25 2017-7-25 返回两个月
        String[] end = endTime.split("-");
        String[] start = beginTime.split("-");
        String y1=end[0];
        String y2=start[0];
        String m1=end[1];
        String m2=start[1];
        String d1=end[2];
        String d2=start[2];
        // Integer.valueOf accepts leading zeros, so "2017-05-25" and "2017-5-25" give the same
        // fields.
        int yi1 = Integer.valueOf(y1);
        int yi2 = Integer.valueOf(y2);
        int mi1 = Integer.valueOf(m1);
        int mi2 = Integer.valueOf(m2);
        int di1 = Integer.valueOf(d1);
        int di2 = Integer.valueOf(d2);
        int i=0;
        String s="";
        // Same month with an end day equal or earlier skips this branch and ends below as "0个月".
        if(yi1==yi2&&mi1==mi2&&di1-di2>0)
        {
            s=(di1-di2)+"天";
        }
        else
        {
            // End month earlier than start month: the year gap becomes months and the negative
            // month difference is added, e.g. 2018-3-1 from 2017-11-1 gives 12 - 8 = 4, "4个月"; a
            // total of exactly 6 reads "半年".
            if(mi1-mi2<0)
            {

                int y=(yi1-yi2)*12;
                y=y+(mi1-mi2);
                if(y+i==6)
                {s="半年";}
                else{
                    s=(y+i)+"个月";}
            }
            else
            {
                // Same or earlier end year with a month not earlier: only the month difference
                // counts, e.g. 2017-11-9 from 2017-5-9 gives "半年".
                if(yi1-yi2<=0) {
                    if (mi1-mi2+i==6) {
                        s = "半年";
                    } else {
                        s = (mi1-mi2+i) + "个月";
                    }
                }
                else{
                    // Later end year: whole years lead, a month remainder of 6 becomes "年半", 0 a
                    // bare "年", otherwise months follow with the shorter "月" suffix, e.g. 2019-8-1
                    // from 2017-5-1 gives "2年3月".
                    if(mi1-mi2+i==6) {
                        s=(yi1-yi2)+"年半";
                    }
                    else if(mi1-mi2+i==0) {
                        s=(yi1-yi2)+"年";
                    }else {
                        s=(yi1-yi2)+"年"+(mi1-mi2+i)+"月";
                    }
                }
            }
        }
        return s;
    }

    /**
     * When the end day is later, the day gap i is added to the month count itself. Example:
     * 2017-7-28 from 2017-5-25 gives 2 + 3 = "5月". Every branch ends in "月".
     */
    public static  String getMonthday(String endTime, String beginTime) {  //2017-5-25 2017-7-25 返回两个月
        String[] end = endTime.split("-");
        String[] start = beginTime.split("-");
        String y1=end[0];
        String y2=start[0];
        String m1=end[1];
        String m2=start[1];
        String d1=end[2];
        String d2=start[2];
        int yi1 = Integer.valueOf(y1);
        int yi2 = Integer.valueOf(y2);
        int mi1 = Integer.valueOf(m1);
        int mi2 = Integer.valueOf(m2);
        int di1 = Integer.valueOf(d1);
        int di2 = Integer.valueOf(d2);
        int i=0;
        String s=null;
        // With the end day equal or earlier, i stays 0 and days drop out: 2017-7-20 from 2017-5-25
        // gives "2月".
        if(di1-di2>0)
        {
            i=di1-di2;
        }


        int y=(yi1-yi2)*12;
        // End month earlier: y becomes the year gap in months plus the negative month difference,
        // e.g. 2018-2-25 from 2017-11-20 gives 12 - 9 + 5 = "8月".
        if(mi1-mi2<0)
        {

            y=y+(mi1-mi2);
            s=(y+i)+"月";
        }
        else {
            if (yi1-yi2<=0) {

                s = (mi1 - mi2 + i ) + "月";
            }
            else{

                // Same total as the branch above, years times 12 plus months plus i, e.g.
                // 2019-5-10 from 2017-3-10 gives "26月".
                s = (yi1-yi2)*12+(mi1 - mi2 + i) + "月";
            }
        }
        return s;
    }

    /**
     * Null or empty text comes back unchanged; 天 is looked for anywhere, but only the final
     * character is removed, so the unit has to be last.
     */
    public static  String getDay(String charter_period) { //"1天" -->"1"
        String s = charter_period;
        if (!TextUtils.isEmpty(charter_period) &&charter_period.contains("天")){
            s = charter_period.substring(0,charter_period.length() - 1);
        }
        return s;
    }

    public static  String getMonth(String endTime, String beginTime) {  //2017-5-25 2017-7-25 返回两个月
        String[] end = endTime.split("-");
        String[] start = beginTime.split("-");
        String y1=end[0];
        String y2=start[0];
        String m1=end[1];
        String m2=start[1];
        String d1=end[2];
        String d2=start[2];
        int yi1 = Integer.valueOf(y1);
        int yi2 = Integer.valueOf(y2);
        int mi1 = Integer.valueOf(m1);
        int mi2 = Integer.valueOf(m2);
        int di1 = Integer.valueOf(d1);
        int di2 = Integer.valueOf(d2);
        int i=0;
        String s=null;
        // Any later end day adds exactly one month however small the gap, so partial months round
        // up: 2017-7-28 from 2017-5-25 gives "3月" here but "5月" from getMonthday.
        if(di1-di2>0)
        {
            i=1;
        }


        int y=(yi1-yi2)*12;
        if(mi1-mi2<0)
        {

            y=y+(mi1-mi2);
            s=(y+i)+"月";
        }
        else {
            if (yi1-yi2<=0) {

                s = (mi1 - mi2 + i ) + "月";
            }
            else{

                s = (yi1-yi2)*12+(mi1 - mi2 + i) + "月";
            }
        }
        return s;
    }

    public static String getDay(String endTime, String beginTime) {  //两个日期相差的天数
        String[] end = endTime.split("-");
        String[] start = beginTime.split("-");
        String y1=end[0];
        String y2=start[0];
        String m1=end[1];
        String m2=start[1];
        String d1=end[2];
        String d2=start[2];
        int yi1 = Integer.valueOf(y1);
        int yi2 = Integer.valueOf(y2);
        int mi1 = Integer.valueOf(m1);
        int mi2 = Integer.valueOf(m2);
        int di1 = Integer.valueOf(d1);
        int di2 = Integer.valueOf(d2);
        // The deprecated Date(year - 1900, month - 1, day) constructor builds local midnight and
        // normalises out-of-range fields, so day 32 of January rolls into February 1 instead of
        // failing.
        Date date1=new Date(yi1-1900,mi1-1,di1);
        Date date2=new Date(yi2-1900,mi2-1,di2);
        long  time1=date1.getTime();
        long  time2=date2.getTime();
        long difference=time1-time2;
        // The millisecond gap is divided by 86,400,000 and truncated toward zero: 2017-7-25 from
        // 2017-7-20 gives "5天", and an earlier end date gives a negative count such as "-5天".
        difference = difference / (1000 * 60 * 60 * 24);
        return (int)(difference)+"天";

    }



    public static long formatTime(long now, long pre) {

        //得到日历


        long subtract;//时间差

        //创建日历
        Calendar cal = Calendar.getInstance();
        //把日历往前调一天.日历默认是当前时间，只需要在当前时间的基础上调整就可以  （如果是后一天，则是+1）
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        //把时分秒毫秒等调整为0  等同于把时间调整到"0:00"
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // The result is just this gap in milliseconds, negative when pre is later, e.g. now 5000
        // and pre 2000 give 3000.
        subtract = now - pre;

        return subtract;


    }
    /**
     * 通过输入的开始日期和时长得到结束日期
     */
    public static String getEndTime(String startTime,String time) {
        //根据给定的时间分割字符串
        String[] split = startTime.split("-");
        //得到给定的年月日
        int year = Integer.valueOf(split[0]);
        int mount = Integer.valueOf(split[1]);
        int day = Integer.valueOf(split[2]);

        //根据给定的时间计算结束日期
        int t=0;
        // Only these six exact labels set a month count; any other label leaves t at 0, so the
        // start date comes back padded and clamped to its month.
        if(time.equals("半年"))
        {
            t=6;
        }
        else if(time.equals("1年"))
        {
            t=12;
        }
        else if(time.equals("1年半"))
        {
            t=18;
        }
        else if(time.equals("两年"))
        {
            t=24;
        }
        else if(time.equals("两年半"))
        {
            t=30;
        }
        else if(time.equals("3年"))
        {
            t=36;
        }
        // 月份为1~12
        year = year + (mount + t - 1) / 12;
        mount = (mount + t - 1) % 12 + 1;

        String sm =mount+"";
        if (mount < 10) {
            sm = "0" + sm;
        }
        Calendar endCal = Calendar.getInstance();
        // Day 1 of the target month lets getActualMaximum report that month's length, and the
        // start day is clamped to it: 2017-8-31 plus "半年" ends on "2018-02-28".
        endCal.set(year, mount - 1, 1);
        day = Math.min(day, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String sd =day+"";
        if (day < 10) {
            sd = "0" + day;
        }
        return year + "-" + sm + "-" + sd;
    }


    /**
     * 当前时间 ---》 几分钟前、几小时前、几天前
     */
    public static String formatTime(Context ctx, long nowTime, long preTime) {
        String res = "";
        //得到日历
        Calendar cal = Calendar.getInstance();
        //创建日历
        //把日历往前调一天.日历默认是当前时间，只需要在当前时间的基础上调整就可以  （如果是后一天，则是+1）
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        //把时分秒毫秒等调整为0  等同于把时间调整到"0:00"
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long subtract;//时间差

        subtract = nowTime - preTime;

        // Division truncates toward zero, so a gap between -999 and 0 ms gives second 0 and reads
        // as seconds ago, not "已结束".
        long second = subtract / 1000;

        // Bands: under 60 s seconds, under an hour whole minutes, under 24 h whole hours, 24 to 48
        // h a fixed "昨天" whatever the calendar day, negative "已结束", longer gaps whole days, e.g. 3
        // days 5 hours gives "3天前".
        if (second < 60 && second >= 0) {
            res = second + "秒前";
        } else if (second >= 60 && second < 3600) {
            res = second / 60 + "分钟前";
        } else if (second >= 3600 && second < 24 * 3600) {
            res = (second / 3600) + "小时前";
        } else if (second >= 24 * 3600 && second < 24 * 3600 * 2) {
            res = "昨天";
        } else if (second < 0) {
            res = "已结束";
        } else {
            cal.setTimeInMillis(preTime);

            res = (second / 3600 / 24) + "天前";
        }

        return res;
    }

    /**
     * 当前时间 ---》 几分钟前、几小时前、几天前
     */
    public static String formatTime(Context ctx, long nowTime, String strDate) {
        String res = strDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsed in the default zone; text not matching the pattern returns "" from the catch,
            // while res keeps strDate when no band below matches.
            Date d = format.parse(strDate);
            if (d == null) {
                return "";
            }

            long subtract;//时间差
            subtract = nowTime - d.getTime();
            long second = subtract / 1000;

            // The future test uses raw milliseconds, so even 1 ms ahead reads "刚刚"; days and years
            // are whole 86,400-second and 365-day units, so 400 days gives "1年前".
            if (subtract < 0) {
                res = "刚刚";
            } else if (second < 60 && second >= 0) {
                res = second + "秒前";
            } else if (second >= 60 && second < 3600) {
                res = second / 60 + "分钟前";
            } else if (second >= 3600 && second < 24 * 3600) {
                res = (second / 3600) + "小时前";
            } else if (second > 24 * 3600 && second < 365 * 24 * 3600) {
                res = (second / (24 * 3600)) + "天前";
            } else if (second > 365 * 24 * 3600) {
                res = (second / (365 * 24 * 3600)) + "年前";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return res;
    }

    /**
     * time is the earlier timestamp, compared with the current clock. Under an hour, or in the
     * future, the timestamp itself is formatted. 1 to 24 hours gives hours ago, and 1 to 30 days
     * gives days ago. Anything else, including exactly 24 hours, gives getTime of the timestamp.
     */
    public static String formatTime3(Context ctx, long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Unlike the other overloads, the reference is the device clock at the moment of the call.
        long subtract = System.currentTimeMillis() - time;//时间差
        long second = subtract / 1000;

        if (subtract < 0) {
            return DateToString(new Date(time), "HH:mm");
        } else if (second < 60 && second >= 0) {
            return DateToString(new Date(time), "HH:mm");
        } else if (second >= 60 && second < 3600) {
            return DateToString(new Date(time), "HH:mm");
        } else if (second >= 3600 && second < 24 * 3600) {
            return (second / 3600) + "小时前";
        } else if (second > 24 * 3600 && second < 30 * 24 * 3600) {
            return (second / (24 * 3600)) + "天前";
        } else {
            // getTime keeps only "HH:mm", so timestamps 30 days or more old show a time of day
            // with no date.
            return getTime(String.valueOf(time));
        }
    }


    /**
     * format 时间： 刚刚 1秒前 1分钟前 1小时前 昨天 前天 MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime2(Context ctx, long nowTime, String dateTime) {
        String res = "";

        // Empty input, as StringUtil.isEmpty judges it, returns "" before any parsing.
        if (StringUtil.isEmpty(dateTime)) {
            return res;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");

        Date d = null;
        try {
            d = sdf.parse(dateTime);
            if (d == null) {
                return "";
            }

            long subtract = nowTime - d.getTime();
            long second = subtract / 1000;

            // Only a timestamp at least 1000 ms ahead makes second negative and gets the plain
            // makerstar_time_just text; smaller future gaps truncate to 0 and show as 0 seconds.
            if (second < 0) {
                res = ctx.getResources().getString(R.string.makerstar_time_just);
            } else {
                // second is divided in place inside each test, so each later branch compares the
                // next unit: 12,000 s becomes 200 min, then 3 h, and the hour template receives
                // "3".
                if (second < 60) {// 1分钟内
                    String str = ctx.getResources().getString(R.string.makerstar_time_second);
                    res = String.format(str, "" + second);
                } else if ((second = second / 60) < 60) {// 60分钟内
                    String str = ctx.getResources().getString(R.string.makerstar_time_minute);
                    res = String.format(str, "" + second);
                } else if ((second = second / 60) < 24) {// 24小时内
                    String str = ctx.getResources().getString(R.string.makerstar_time_hour);
                    res = String.format(str, "" + second);
                } else if ((second = second / 24) == 1) {// 昨天
                    res = "昨天";
                } else if (second == 2) {// 前天
                    res = "前天";
                } else {
                    try {
                        // Three or more whole days: the text is shown as zero-padded "MM-dd",
                        // dropping year and time.
                        res = sdf2.format(sdf.parse(dateTime));
                    } catch (ParseException e) {
                        res = dateTime;
                    }
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
            return "";
        }
        return res;
    }


    /**
     * format 时间： 非今年的去掉秒，今年的为 刚刚 1秒前 1分钟前 1小时前 昨天HH:mm 前天HH:mm MM-dd HH:mm
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime3(Context ctx, long nowTime, String dateTime) {
        String res = "";

        if (StringUtil.isEmpty(dateTime)) {
            return res;
        }
        
        Calendar now = Calendar.getInstance();
        String year = "" + now.get(Calendar.YEAR);
        // Text not containing the current year as a substring counts as another year: its last
        // three characters are cut, so "2016-03-01 08:30:15" becomes "2016-03-01 08:30", and text
        // under three characters throws StringIndexOutOfBoundsException.
        if (!dateTime.contains(year)) {
            return dateTime.substring(0, dateTime.length() - 3);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");

        Date d = null;
        try {
            d = sdf.parse(dateTime);
            if (d == null) {
                return "";
            }

            long subtract = nowTime - d.getTime();
            long second = subtract / 1000;


            if (second < 0) {
                res = ctx.getResources().getString(R.string.makerstar_time_just);
            } else {
                // Units step down in place as in formatTime2, so the yesterday and day-before
                // branches again mean 24 to 47 and 48 to 71 hours ago.
                if (second < 60) {// 1分钟内
                    String str = ctx.getResources().getString(R.string.makerstar_time_second);
                    res = String.format(str, new StringBuilder().append(second).append("").toString());
                } else if ((second = second / 60) < 60) {// 60分钟内
                    String str = ctx.getResources().getString(R.string.makerstar_time_minute);
                    res = String.format(str, new StringBuilder().append(second).append("").toString());
                } else if ((second = second / 60) < 24) {// 24小时内
                    String str = ctx.getResources().getString(R.string.makerstar_time_hour);
                    res = String.format(str, new StringBuilder().append(second).append("").toString());
                } else if ((second = second / 24) == 1) {// 昨天
                    // Characters length - 8 to length - 3 of "yyyy-MM-dd HH:mm:ss" text are the
                    // "HH:mm" part, appended after the resource label.
                    res = ctx.getResources().getString(R.string.makerstar_time_yeaterday) + dateTime.substring(dateTime.length() - 8, dateTime.length() - 3);
                } else if (second == 2) {// 前天
                    res = ctx.getResources().getString(R.string.makerstar_time_before_yeaterday) + dateTime.substring(dateTime.length() - 8, dateTime.length() - 3);
                } else {
                    try {
                        // Older dates in the current year drop year and seconds as "MM-dd HH:mm".
                        res = sdf2.format(sdf.parse(dateTime));
                    } catch (ParseException e) {
                        res = dateTime;
                    }
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
            return "";
        }

        return res;
    }



    /**
     * yyyy-MM-dd 转为 今年的 MM-dd，非今年的 yyyyMMdd；解析失败时原样返回
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime4(Context ctx, long nowTime, String dateTime) {
        String res = "";
        if (StringUtil.isEmpty(dateTime)) {
            return res;
        }
        // res starts as the input, so a failed parse in either branch below returns the text
        // unchanged.
        res = dateTime;



        Calendar now = Calendar.getInstance();
        String year = "" + now.get(Calendar.YEAR);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");

        try {
            sdf.parse(dateTime);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // The year test is a substring check on the raw text, as in formatTime3; "2016-03-01"
        // becomes "20160301" and a current-year date keeps only "MM-dd".
        if (!dateTime.contains(year)) {

            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                res = sdf1.format(sdf.parse(dateTime));
            } catch (ParseException e) {
            }
        } else {
            try {
                res = sdf2.format(sdf.parse(dateTime));
            } catch (ParseException e) {

            }

        }
        return res;
    }

    public static String getDate(long time) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(time);
        return date.format(d);
    }

    public static int daysBetween(String smdate, String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        // Adding the zone and DST offsets moves each local midnight onto the UTC day grid, so the
        // gap is a whole number of days even across a DST change: 2017-05-25 to 2017-05-28 gives
        // 3, reversed gives -3.
        long time1 = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        // The long goes through its decimal text into an int; a value outside int range throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(between_days));
    }
    /**
     * 获取活动日期
     * @param isNeedSubstring 是否需要格式化
     */
    public static String activityTime(String startTime,String endTime,boolean isNeedSubstring){
        // If either time is empty per StringUtil.isEmpty, the result is "".
        if(!StringUtil.isEmpty(startTime)&&!StringUtil.isEmpty(endTime)){
            if(isNeedSubstring){
                // Cutting three characters turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd HH:mm".
                startTime = startTime.substring(0, startTime.length() - 3);
                endTime = endTime.substring(0, endTime.length() - 3);
            }
            try{
                startTime = startTime.replace("-", "/");
                endTime = endTime.replace("-", "/");
                Calendar now = Calendar.getInstance();
                String year = "" + now.get(Calendar.YEAR);
                String[] s = startTime.split(" ");
                String[] e = endTime.split(" ");
                // Same day in the current year keeps the start in full and appends only the end's
                // time, as "yyyy/MM/dd HH:mm - HH:mm".
                if(TextUtils.equals(s[0], e[0])&&s[0].contains(year)&&e[0].contains(year)){
                    startTime = startTime+" - "+e[1];
                }else if(!TextUtils.equals(s[0], e[0])&&s[0].contains(year)&&e[0].contains(year)){
                    // Different days, both in the current year: substring(5) drops the "yyyy/"
                    // prefix of each, giving "MM/dd HH:mm - MM/dd HH:mm"; other cases join the two
                    // full texts.
                    startTime = startTime.substring(5, startTime.length())+" - "+endTime.substring(5, endTime.length());
                }else{
                    startTime = startTime+" - "+endTime;
                }
            }catch (Exception e){
                // Reached when a text has no space, so e[1] is missing, or is under five
                // characters; the possibly slash-converted texts are joined unless equal, in which
                // case one is returned.
                if(!TextUtils.equals(startTime, endTime)){
                    startTime = startTime+" - "+endTime;
                }
            }
        }else{
            startTime = "";
        }
        return startTime;
    }
}
