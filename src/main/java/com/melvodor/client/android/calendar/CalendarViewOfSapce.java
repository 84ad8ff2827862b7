package com.melvodor.client.android.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A CalendarView for a space's rental cycle: the days given to selectDate are shown marked, and
 * the month of the first of them is shown.
 */
public class CalendarViewOfSapce extends CalendarView {

	private List<Date> markedDates = new ArrayList<Date>();

	public CalendarViewOfSapce(Context context) {
		super(context);
	}

	public CalendarViewOfSapce(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void selectDate(List<Date> dates) {
		markedDates = new ArrayList<Date>(dates);
		if (markedDates.isEmpty()) {
			updateDataSetChanged();
		} else {
			showMonthOf(markedDates.get(0));
		}
	}

	@Override
	protected boolean isDateMarked(Date day) {
		// Called from the base constructor before this class's fields are set.
		if (markedDates == null) {
			return false;
		}
		for (Date date : markedDates) {
			if (sameDay(date, day)) {
				return true;
			}
		}
		return false;
	}
}
