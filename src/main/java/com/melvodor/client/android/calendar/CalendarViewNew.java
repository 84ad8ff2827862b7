package com.melvodor.client.android.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A CalendarView for booking: only days from the first bookable day on can be picked (today, or
 * tomorrow when today is not allowed, or a later begin date), Saturdays and Sundays can be
 * blocked, and the number of bookable days can be limited.
 */
public class CalendarViewNew extends CalendarView {

	/**
	 * How many bookable days are offered; 0 for no limit.
	 */
	private int days;
	private boolean canSelectToday = true;
	private boolean canSelectSaturday = true;
	private boolean canSelectSunday = true;
	private Date beginCanSelectDate;

	public CalendarViewNew(Context context) {
		super(context);
		updateDataSetChanged();
	}

	public CalendarViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateDataSetChanged();
	}

	public void setDays(int days) {
		this.days = days;
		updateDataSetChanged();
	}

	/**
	 * Shows the day given as "yyyy-MM-dd" as selected; an empty or unreadable text is ignored.
	 */
	public void setDate(String date) {
		Date day = parse(date);
		if (day != null) {
			showSelectedDate(day);
		}
	}

	public void setCanSelectToday(boolean canSelectToday) {
		this.canSelectToday = canSelectToday;
		updateDataSetChanged();
	}

	public void setCanSelectSaturday(boolean canSelectSaturday) {
		this.canSelectSaturday = canSelectSaturday;
		updateDataSetChanged();
	}

	public void setCanSelectSunday(boolean canSelectSunday) {
		this.canSelectSunday = canSelectSunday;
		updateDataSetChanged();
	}

	/**
	 * The first day that may be picked, as "yyyy-MM-dd"; an empty or unreadable text is ignored.
	 */
	public void setBeginCanSelectDate(String beginCanSelectDate) {
		Date day = parse(beginCanSelectDate);
		if (day != null) {
			this.beginCanSelectDate = day;
			updateDataSetChanged();
		}
	}

	private static Date parse(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private boolean weekdayAllowed(Calendar day) {
		int weekDay = day.get(Calendar.DAY_OF_WEEK);
		return (weekDay != Calendar.SATURDAY || canSelectSaturday)
				&& (weekDay != Calendar.SUNDAY || canSelectSunday);
	}

	@Override
	protected boolean isDateEnabled(Date date) {
		Calendar first = dayOf(new Date());
		if (!canSelectToday) {
			first.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (beginCanSelectDate != null && beginCanSelectDate.after(first.getTime())) {
			first = dayOf(beginCanSelectDate);
		}
		Calendar day = dayOf(date);
		if (day.before(first) || !weekdayAllowed(day)) {
			return false;
		}
		if (days <= 0) {
			return true;
		}
		// Counts the bookable days from the first one up to this day.
		int count = 0;
		Calendar c = (Calendar) first.clone();
		while (!c.after(day)) {
			if (weekdayAllowed(c)) {
				count++;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return count <= days;
	}
}
