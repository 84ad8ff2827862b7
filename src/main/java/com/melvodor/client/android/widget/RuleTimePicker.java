/*
 * Narrows a 24-hour TimePicker to a range of hours set by setTime. The hour wheel shows two-digit
 * labels from a list, and its value is an index into that list. The hour and minute NumberPickers
 * are found by reflection on the platform's internal view ids. setTime builds the label list and
 * reruns init; until then init does nothing, because the list is empty. Minute listeners snap the
 * minute to startMinute on the first hour and to endMinute on the last.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.melvodor.client.android.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RuleTimePicker extends TimePicker{
	
	private static final String TAG="RuleTimePicker";
	
	/**
	 * Two-digit hour labels for the allowed range. setTime replaces the list, and getShowTime
	 * reads it by the hour index.
	 */
	private ArrayList<String> Hours = new ArrayList<String>();
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	
	public RuleTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RuleTimePicker(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		// If either picker cannot be found, the null checks in the block below skip its setup, and
		// the stock behaviour remains.
		setIs24HourView(true);
		
		final NumberPicker hourPicker = getHourSpinner();
		final NumberPicker minutePicker = getMinuteSpinner();
		
		if(Hours.size()>0){
			final String[] hourArray = new String[Hours.size()];
			for(int i=0;i<Hours.size();i++){
				hourArray[i]=Hours.get(i);
			}
			if(hourPicker!=null){
				hourPicker.setMinValue(0);
				// The wheel runs over the label indices and not the real hours. For example,
				// setTime(8, 30, 18, 0) gives indices 0 to 10, shown as "08" to "18".
				hourPicker.setMaxValue(hourArray.length-1);
				hourPicker.setDisplayedValues(hourArray);
				hourPicker.setWrapSelectorWheel(false);//防止首位数字相邻
				//设置小时默认值为第一个
				hourPicker.setValue(0);
				hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
						System.out.println("oldVal== " + oldVal + "  newVal==" + newVal);
						
						// Moving to the first hour with a minute at or before startMinute moves
						// the minute to startMinute. With startMinute 30, minute 10 becomes 30.
						if (newVal == 0 && getCurrentMinute() <= startMinute) {
							minutePicker.setValue(startMinute);
						}
						if (newVal == hourArray.length - 1 && getCurrentMinute() >= endMinute) {
							minutePicker.setValue(endMinute);
						}
					}
				});
			}
			if(minutePicker!=null){
				minutePicker.setValue(startMinute);
				minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
						System.out.println("oldVal== " + oldVal + "  newVal==" + newVal);
						// The same bounds apply when the minute itself changes: on the last hour
						// index, any minute at or beyond endMinute is pulled back to endMinute.
						if (getCurrentHour() == 0 && newVal <= startMinute) {
							minutePicker.setValue(startMinute);
						}
						if (getCurrentHour() == hourArray.length - 1 && newVal >= endMinute) {
							minutePicker.setValue(endMinute);
						}
					}
				});
			}
		}
	}
	private NumberPicker getMinuteSpinner() {
		Field field;
		NumberPicker mMinuteSpinner = null;
		try {
			// The internal id "minute" is looked up by name. Any failure, such as a missing id or
			// a view that is not a NumberPicker, is logged, and the method returns null.
			field = Class.forName("com.android.internal.R$id").getField("minute");
			mMinuteSpinner = (NumberPicker) findViewById(field.getInt(null));
		} catch (Exception e) {
			LogUtil.e(TAG, "get minute numberpicker fail");
		}
		return mMinuteSpinner;
	}
	private NumberPicker getHourSpinner() {
		Field field;
		NumberPicker mHourSpinner = null;
		try {
			field = Class.forName("com.android.internal.R$id").getField("hour");
			mHourSpinner = (NumberPicker) findViewById(field.getInt(null));
		} catch (Exception e) {
			LogUtil.e(TAG, "get hour numberpicker fail");
		}
		return mHourSpinner;
	}
	@SuppressWarnings("deprecation")
	public String getShowTime(){
		String min = null;
		int minute = getCurrentMinute();
		if(minute<10)
			min=("0"+minute);
		else
			min=String.valueOf(minute);
		
		return Hours.get(getCurrentHour())+":"+min;
		
	}
	
	/**
	 * Nothing changes when endHour is less than startHour, so a range that crosses midnight is
	 * ignored. Otherwise the list is rebuilt and init attaches fresh listeners, which replace the
	 * previous ones.
	 */
	public void setTime(int startHour,int startMinute,int endHour,int endMinute){
		
		this.startHour=startHour;
		this.startMinute=startMinute;
		this.endHour=endHour;
		this.endMinute=endMinute;
		if(endHour>=startHour){
			Hours = new ArrayList<String>();
			for( int i=0; i<=endHour-startHour; i++){
				if((startHour+i)<10){
					Hours.add("0"+(startHour+i));
				}else{
					Hours.add(""+(startHour+i));
				}	
			}
			init();
		}
	}
}
