package com.melvodor.client.android.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic.
 */
public class DateUtils {

	/**
	 * Number of calendar days between the two dates, whatever their order and time of day: today
	 * and any time yesterday give 1.
	 */
	public static long calendarDaysBetween(Date startDate, Date endDate) {
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);
		// Noon avoids a daylight saving hour turning a whole day into 23 or 25 hours.
		start.set(Calendar.HOUR_OF_DAY, 12);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		end.set(Calendar.HOUR_OF_DAY, 12);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		long millis = Math.abs(end.getTimeInMillis() - start.getTimeInMillis());
		return Math.round(millis / (24 * 60 * 60 * 1000.0));
	}
}
