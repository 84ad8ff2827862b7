/*
 * Builds the whole widget in code when constructed: a header with two arrows and the month title,
 * a Sunday-first row of weekday names, a six-by-seven grid of day cells, and a cancel/confirm row.
 * Its state is two fields, mMonth (the month shown) and mSelectedDate. The arrows, day taps and
 * protected setters change those fields and then call updateDataSetChanged, which rewrites every
 * cell from them. Subclasses steer the drawing through isDateEnabled and isDateMarked, which the
 * redraw consults for each day cell. The constructor already redraws once, so those hooks run
 * before a subclass's own fields are assigned.
 */
package com.melvodor.client.android.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar with cancel and confirm buttons. The arrows beside the month change month.
 * Tapping a day selects it and reports it; tapping the selected day again unselects it. The
 * buttons are reported to the OnWidgetStateListener. Days that cannot be picked are shown grey
 * and ignore taps.
 */
public class CalendarView extends LinearLayout {

	/**
	 * Sunday comes first to match updateDataSetChanged, which counts its offset from
	 * Calendar.SUNDAY; reordering these names without changing that offset would put every day
	 * under the wrong heading.
	 */
	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

	private OnDateSelectedListener mDateListener;
	private OnWidgetStateListener mWidgetListener;
	/**
	 * First day of the month shown.
	 */
	private Calendar mMonth;
	private Date mSelectedDate;
	private TextView mTitle;
	/**
	 * Six rows of seven cells, which fits the fullest case: a 31-day month whose first falls on a
	 * Saturday has offset 6, so its last day lands in cell 6 + 30 = 36, inside the 42.
	 */
	private TextView[] mCells = new TextView[42];

	public CalendarView(Context context) {
		super(context);
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = DensityUtil.dip2px(context, 10);
		setPadding(pad, pad, pad, pad);
		// mMonth must stay on day 1, because the redraw reads its weekday as the weekday of the
		// first, and adding whole months to a day-1 date never clamps the way adding a month to 31
		// January would.
		mMonth = dayOf(new Date());
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = newText(context, "<", 18);
		mTitle = newText(context, "", 16);
		TextView next = newText(context, ">", 18);
		header.addView(prev, new LayoutParams(0, DensityUtil.dip2px(context, 40), 1));
		header.addView(mTitle, new LayoutParams(0, DensityUtil.dip2px(context, 40), 3));
		header.addView(next, new LayoutParams(0, DensityUtil.dip2px(context, 40), 1));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the month moves; the selection is kept, so it shows again when its month is
				// shown.
				mMonth.add(Calendar.MONTH, -1);
				updateDataSetChanged();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				updateDataSetChanged();
			}
		});

		LinearLayout week = new LinearLayout(context);
		for (String day : WEEK_DAYS) {
			TextView tv = newText(context, day, 13);
			tv.setTextColor(getResources().getColor(R.color.text_999));
			week.addView(tv, new LayoutParams(0, DensityUtil.dip2px(context, 30), 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				final TextView cell = newText(context, "", 14);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is the cell's Date, or null for a blank cell outside the month,
						// and onDayClick ignores a null.
						onDayClick((Date) v.getTag());
					}
				});
				mCells[row * 7 + col] = cell;
				line.addView(cell, new LayoutParams(0, DensityUtil.dip2px(context, 38), 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttons = new LinearLayout(context);
		TextView cancel = newText(context, "取消", 16);
		cancel.setTextColor(getResources().getColor(R.color.text_888));
		TextView confirm = newText(context, "确定", 16);
		confirm.setTextColor(getResources().getColor(R.color.main_btn_nor));
		buttons.addView(cancel, new LayoutParams(0, DensityUtil.dip2px(context, 44), 1));
		buttons.addView(confirm, new LayoutParams(0, DensityUtil.dip2px(context, 44), 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWidgetListener != null) {
					mWidgetListener.onWidgetCancel();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWidgetListener != null) {
					mWidgetListener.onWidgetConfirm();
				}
			}
		});

		// This first draw runs inside the constructor, so any override of the hooks still sees its
		// subclass fields at their default values.
		updateDataSetChanged();
	}

	private TextView newText(Context context, String text, int sp) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(getResources().getColor(R.color.text_333));
		return tv;
	}

	/**
	 * Midnight of the day of date.
	 */
	static Calendar dayOf(Date date) {
		// Uses the device's default time zone, so the result is local midnight, and sameDay
		// compares two results from the same zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static boolean sameDay(Date a, Date b) {
		// True only when both dates fall on the same local day; a null on either side gives false,
		// so when nothing is selected no cell matches.
		return a != null && b != null && dayOf(a).getTimeInMillis() == dayOf(b).getTimeInMillis();
	}

	private void onDayClick(Date day) {
		if (day == null || !isDateEnabled(day)) {
			return;
		}
		// Tapping the selected day clears it, and tapping any other enabled day replaces it. The
		// view is redrawn before the listener runs, so the listener already sees the new state.
		if (sameDay(day, mSelectedDate)) {
			mSelectedDate = null;
			updateDataSetChanged();
			if (mDateListener != null) {
				mDateListener.onDateUnselected(day);
			}
		} else {
			mSelectedDate = day;
			updateDataSetChanged();
			if (mDateListener != null) {
				mDateListener.onDateSelected(day);
			}
		}
	}

	/**
	 * Whether a day may be picked; every day by default.
	 */
	protected boolean isDateEnabled(Date day) {
		return true;
	}

	/**
	 * Whether a day is shown marked besides the selection; none by default.
	 */
	protected boolean isDateMarked(Date day) {
		return false;
	}

	/**
	 * Selects day without reporting it and shows its month.
	 */
	protected void showSelectedDate(Date day) {
		// The redraw in showMonthOf also draws the new selection, and no listener is told.
		mSelectedDate = day;
		showMonthOf(day);
	}

	protected void showMonthOf(Date day) {
		mMonth = dayOf(day);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		updateDataSetChanged();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.mDateListener = listener;
	}

	public void setOnWidgetStateListener(OnWidgetStateListener listener) {
		this.mWidgetListener = listener;
	}

	/**
	 * Forgets the selected day; the calendar shows it until updateDataSetChanged().
	 */
	public void clearOldSelections() {
		mSelectedDate = null;
	}

	/**
	 * Redraws the month shown.
	 */
	public void updateDataSetChanged() {
		mTitle.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(mMonth.getTime()));
		// Works on a clone so that setting DAY_OF_MONTH for each cell leaves mMonth on day 1.
		Calendar day = (Calendar) mMonth.clone();
		// Number of blank cells before the first. E.g. when the 1st is a Wednesday, DAY_OF_WEEK is
		// 4 and SUNDAY is 1, so offset is 3: cells 0 to 2 stay empty and cell 3 shows 1.
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// E.g. 30 for April; with offset 3, cells 33 to 41 fall past the month and are blanked.
		int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		Date today = dayOf(new Date()).getTime();
		int mainColor = getResources().getColor(R.color.main_btn_nor);
		for (int i = 0; i < mCells.length; i++) {
			TextView cell = mCells[i];
			int dayOfMonth = i - offset + 1;
			if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
				cell.setText("");
				// With no tag, a tap on this cell does nothing.
				cell.setTag(null);
				cell.setBackgroundDrawable(null);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date date = day.getTime();
			cell.setText(String.valueOf(dayOfMonth));
			cell.setTag(date);
			boolean enabled = isDateEnabled(date);
			// Selection wins over marking, and marking wins over the plain look. A disabled day is
			// greyed only in the plain branch, and the today colour applies only to an enabled
			// day.
			if (sameDay(date, mSelectedDate)) {
				cell.setBackgroundDrawable(circle(mainColor));
				cell.setTextColor(Color.WHITE);
			} else if (isDateMarked(date)) {
				cell.setBackgroundDrawable(circle(0x331FB6B5));
				cell.setTextColor(getResources().getColor(R.color.text_333));
			} else {
				cell.setBackgroundDrawable(null);
				cell.setTextColor(!enabled ? getResources().getColor(R.color.text_ddd)
						: sameDay(date, today) ? mainColor : getResources().getColor(R.color.text_333));
			}
		}
	}

	private GradientDrawable circle(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		// Inset so the circle sits inside the cell with a little space around it.
		d.setStroke(DensityUtil.dip2px(getContext(), 3), Color.WHITE);
		return d;
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnWidgetStateListener {
		void onWidgetConfirm();

		void onWidgetCancel();
	}
}
