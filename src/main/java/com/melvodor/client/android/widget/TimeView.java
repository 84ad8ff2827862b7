/*
 * A three-column picker widget built on NumberPickerView that runs in one of three modes chosen by
 * setDataType. The modes are a single list, a two-level list whose second column shows the
 * children of the first column's selected item, and an hour, separator and minute time picker.
 * setOneData fills the list modes and setChangeValues refills the second column, while
 * setThirdData fills time mode and limits the minutes to the window between a start and an end
 * time. Every scroll arrives in onValueChange, which turns picker positions into strings and
 * numbers for the OnDateChangedListener. oldSize is shared by setChangeValues and setThirdData to
 * choose the order in which labels and ranges are swapped.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.util.LogUtil;

import java.util.ArrayList;

public class TimeView extends LinearLayout implements NumberPickerView.OnValueChangeListener
{
    private static final int DEFAULT_GREGORIAN_COLOR = 0xff3388ff;
    private static final int DEFAULT_LUNAR_COLOR = 0xffee5544;
    private static final int DEFAULT_NORMAL_TEXT_COLOR = 0xff555555;
    private NumberPickerView mYearPickerView;
    private NumberPickerView mMonthPickerView;
    public NumberPickerView getmYearPickerView() {
        return mYearPickerView;
    }

    /**
     * Swapping the picker here does not register this view as its value-change listener; only
     * initInternal does that, and onValueChange matches pickers by identity against these fields.
     */
    public void setmYearPickerView(NumberPickerView mYearPickerView) {
        this.mYearPickerView = mYearPickerView;
    }

    public NumberPickerView getmDayPickerView() {
        return mDayPickerView;
    }

    public void setmDayPickerView(NumberPickerView mDayPickerView) {
        this.mDayPickerView = mDayPickerView;
    }

    private NumberPickerView mDayPickerView;

    /**
     * mDisplayMinute holds the labels of whichever column setChangeValues or setThirdData last
     * filled, and tDisplayHours the hour labels built by setThirdData.
     */
    private String[] mDisplayHours;
    private String[] mDisplayMinute;
    private String[] tDisplayMinute;
    private String[] tDisplayHours;

    /**
     * Receives every selection change; onValueChange calls it without a null check, so it must be
     * set before the user can scroll.
     */
    private OnDateChangedListener mOnDateChangedListener;

    /**
     * These keep their defaults unless initAttr finds the matching attribute in the XML.
     */
    private int mThemeColorG = DEFAULT_GREGORIAN_COLOR;
    private int mThemeColorL = DEFAULT_LUNAR_COLOR;
    private int mNormalTextColor = DEFAULT_NORMAL_TEXT_COLOR;

    private boolean mScrollAnim = true;

    /**
     * Construction from code has no attribute set, so initAttr is skipped and every default stays.
     */
    public TimeView(Context context)
    {
        super(context);
        initInternal(context);
    }

    public TimeView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initAttr(context, attrs);
        initInternal(context);
    }

    public TimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        initInternal(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs);
        initInternal(context);
    }


    public void setmOnDateChangedListener(OnDateChangedListener mOnDateChangedListener) {
        this.mOnDateChangedListener = mOnDateChangedListener;
    }

    /**
     * Only in mode 2, refills the second column with the children of the first-column item whose
     * name equals str1 and whose id equals str2. Both arguments may be comma-joined pairs as
     * produced by onValueChange, and only the part before the first comma is used: "Fruit,Apple"
     * and "7,21" search for name "Fruit" with id "7".
     */
    public void setChangeValues(String str1, String str2) {
        str1 = str1.split(",")[0];
        str2 = str2.split(",")[0];
        if (mType == 2) {
            // On the first call oldSize is still -1, so it is seeded from the first item's
            // children, which setOneData put into this column.
            if (oldSize <= 0) {
                oldSize = csList.get(0).map.size();
            }
            ArrayList<CommonSelector> map = new ArrayList<>();
            for (int i = 0; i < csList.size(); i++) {
                if (TextUtils.equals(csList.get(i).id, str2) && TextUtils.equals(csList.get(i).name, str1)) {
                    map = csList.get(i).map;
                    break;
                }
            }
            // No matching item, or a match with no children, leaves the column unchanged.
            if (map == null || map.isEmpty()) {
                return;
            }
            mDisplayMinute = new String[map.size()];
            for (int i = 0; i < map.size(); i++) {
                mDisplayMinute[i] = map.get(i).name;
            }
            // Labels and range change in an order that keeps the label array at least as long as
            // the range at every step: a longer list gets its labels first, a shorter one its
            // range first. Going from 5 children to 3, the range narrows to 0..2 while the 5 old
            // labels are still set, and only then are the 3 new labels applied.
            if (map.size() >= oldSize) {
                mMonthPickerView.setDisplayedValues(mDisplayMinute);
                mMonthPickerView.setMinValue(0);
                mMonthPickerView.setMaxValue(map.size() - 1);
                mMonthPickerView.setValue(0);
            } else {
                mMonthPickerView.setMinValue(0);
                mMonthPickerView.setMaxValue(map.size() - 1);
                mMonthPickerView.setValue(0);
                mMonthPickerView.setDisplayedValues(mDisplayMinute);
            }
            oldSize = map.size();
        }
    }

    /**
     * Fills time mode: the first column shows the hours startTime..endTime, the middle column
     * shows ':' labels, and the last column shows the minutes allowed in hour yearCurrent, with
     * dayCurrent as the wanted minute. Both picker values equal the real hour and minute, not an
     * index, because the ranges are set to the numbers themselves.
     */
    public void setThirdData(int startTime, int endTime,int startminute, int endminute,int yearCurrent, int dayCurrent) {
        int n = 0;
        int length = endTime - startTime + 1;
        tDisplayHours = new String[length];
        for (int i = 0; i < tDisplayHours.length; i++) {
            // Hour labels carry no zero padding, so 9 stays "9".
            tDisplayHours[i] = "" + (startTime + i);
        }
        // With a window spanning hours, the minute list depends on the hour shown. From 9:45 to
        // 11:10, hour 10 gets 00..59 (60 entries), hour 9 gets 45..59 (15 entries) and hour 11
        // gets 00..10 (11 entries).
        if (startTime < endTime ) {//跨多个小时
             if( yearCurrent>startTime &&  yearCurrent<endTime){
                 n = 60;
                 mDisplayMinute = new String[n];
                 for (int i = 0; i < mDisplayMinute.length; i++) {
                     mDisplayMinute[i] = "" + (0 + i);
                     // Minutes below 10 get a leading zero; Integer.parseInt later reads "05" back
                     // as 5.
                     if (i < 10) {
                         mDisplayMinute[i] = "0" + mDisplayMinute[i];
                     }
                 }
             }else  if(yearCurrent == startTime){
                 n = 60 - startminute;
                 mDisplayMinute = new String[n];
                 for (int i = 0; i < mDisplayMinute.length; i++) {
                     mDisplayMinute[i] = "" + (startminute + i);
                     if (startminute + i < 10) {
                         mDisplayMinute[i] = "0" + mDisplayMinute[i];
                     }
                 }
             }else if(yearCurrent == endTime){
                 n = endminute + 0+ 1;
                 mDisplayMinute = new String[n];
                 for (int i = 0; i < mDisplayMinute.length; i++) {
                     mDisplayMinute[i] = "" + (0 + i);
                     if (i < 10) {
                         mDisplayMinute[i] = "0" + mDisplayMinute[i];
                     }
                 }
             }
        } else {//同一小时
            // Start and end share one hour, so only startminute..endminute is offered; 14:20 to
            // 14:35 gives 16 entries.
            n = endminute - startminute + 1;
            mDisplayMinute = new String[n];
            for (int i = 0; i < mDisplayMinute.length; i++) {
                mDisplayMinute[i] = "" + (startminute + i);
                if (startminute + i < 10) {
                    mDisplayMinute[i] = "0" + mDisplayMinute[i];
                }
            }
        }
        // Same ordering rule as setChangeValues: when the hour count grows or stays equal, labels
        // go in before the new range, otherwise after it, so the labels never fall short of the
        // range.
        boolean hoursGrow = tDisplayHours.length >= mYearPickerView.getMaxValue() - mYearPickerView.getMinValue() + 1;
        if (hoursGrow) {
            mYearPickerView.setDisplayedValues(tDisplayHours);
        }
        // Ten ':' labels turn the middle picker into a fixed separator between hours and minutes.
        String[] a = new String[10];
        for (int i=0;i<a.length;i++){
            a[i] = ":";
        }
        mMonthPickerView.setDisplayedValues(a);
        mYearPickerView.setMinValue(startTime);
        mYearPickerView.setMaxValue(endTime);
        mYearPickerView.setValue(yearCurrent);
        if (!hoursGrow) {
            mYearPickerView.setDisplayedValues(tDisplayHours);
        }
        // oldSize is -1 until the first fill, so the first call counts as growing.
        if (oldSize <= 0) {
            oldSize = n;
        }
        // Minute labels and range follow the same grow or shrink order, and dayCurrent is clamped
        // into the allowed minutes: with 45..59, a wanted 30 becomes 45, while with 00..10 a
        // wanted 10 stays 10.
        if (n >= oldSize) {
            mDayPickerView.setDisplayedValues(mDisplayMinute);
            mDayPickerView.setMinValue(Integer.parseInt(mDisplayMinute[0]));
            mDayPickerView.setMaxValue(Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1]));
            if( dayCurrent < Integer.parseInt(mDisplayMinute[0])){
                mDayPickerView.setValue(Integer.parseInt(mDisplayMinute[0]));
            }else if (dayCurrent > Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1])) {
                mDayPickerView.setValue(Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1]));
            }else{
                mDayPickerView.setValue(dayCurrent);
            }
        } else {
                mDayPickerView.setMinValue(Integer.parseInt(mDisplayMinute[0]));
                mDayPickerView.setMaxValue(Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1]));
                if( dayCurrent < Integer.parseInt(mDisplayMinute[0])){
                    mDayPickerView.setValue(Integer.parseInt(mDisplayMinute[0]));
                }else if (dayCurrent > Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1])) {
                    mDayPickerView.setValue(Integer.parseInt(mDisplayMinute[mDisplayMinute.length - 1]));
                }else{
                    mDayPickerView.setValue(dayCurrent);
                }
                mDayPickerView.setDisplayedValues(mDisplayMinute);
        }
        oldSize = n;

    }

    /**
     * Display mode set by setDataType: 1 is a single list, 2 a two-level list, and any other value
     * time mode.
     */
    int mType;

    /**
     * Data for modes 1 and 2; the first column's value serves as an index into this list, which
     * holds because initData sets its range to 0..size-1.
     */
    ArrayList<CommonSelector> csList;

    /**
     * In list modes the result is built from the first column's selected item, with str1
     * collecting names and str2 ids, joined by commas when a second-level item is added. A
     * first-column change reports that item's first child with flag true, and a second-column
     * change reports the child at the second column's position with flag false; the two numbers
     * are 0 in list modes.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        StringBuffer str1 = new StringBuffer();
        StringBuffer str2 = new StringBuffer();
        if (picker != null) {
            if (mType == 1 || mType == 2) {
                if (csList != null) {
                    String name = csList.get(mYearPickerView.getValue()).name;
                    String id = csList.get(mYearPickerView.getValue()).id;
                    str1.append(name);
                    str2.append(id);
                    if (picker == mYearPickerView) {
                        if (mType == 1) {
                            // arrayType 1：前面只有一个选择 2：前面有年月
                            mOnDateChangedListener.onDataChanged(str1.toString(), str2.toString(),0,0,true);
                        } else if (mType == 2) {
                            // Selecting "Fruit" (id 7) whose first child is "Apple" (id 21)
                            // reports "Fruit,Apple" and "7,21".
                            if (csList.get(mYearPickerView.getValue()).map != null && !csList.get(mYearPickerView.getValue()).map.isEmpty()) {
                                String name1 = csList.get(mYearPickerView.getValue()).map.get(0).name;
                                String id1 = csList.get(mYearPickerView.getValue()).map.get(0).id;
                                str1.append(",");
                                str2.append(",");
                                str1.append(name1);
                                str2.append(id1);
                            }
                            mOnDateChangedListener.onDataChanged(str1.toString(), str2.toString(),0,0,true);
                        }
                    } else if (picker == mMonthPickerView) {
                        // The bounds check skips the child when the column still shows more labels
                        // than this item has children; then only the parent's name and id are
                        // sent.
                        if (csList.get(mYearPickerView.getValue()).map != null && picker.getValue() < csList.get(mYearPickerView.getValue()).map.size()) {
                            String name1 = csList.get(mYearPickerView.getValue()).map.get(picker.getValue()).name;
                            String id1 = csList.get(mYearPickerView.getValue()).map.get(picker.getValue()).id;
                            str1.append(",");
                            str2.append(",");
                            str1.append(name1);
                            str2.append(id1);
                        }
                        mOnDateChangedListener.onDataChanged(str1.toString(), str2.toString(), 0, 0,false);
                    } else if (picker == mDayPickerView) {
                        if (csList.get(mYearPickerView.getValue()).map != null && !csList.get(mYearPickerView.getValue()).map.isEmpty()) {
                            String name1 = csList.get(mYearPickerView.getValue()).map.get(picker.getValue()).name;
                            String id1 = csList.get(mYearPickerView.getValue()).map.get(picker.getValue()).id;
                            str1.append(",");
                            str2.append(",");
                            str1.append(name1);
                            str2.append(id1);
                        }
                        mOnDateChangedListener.onDataChanged(str1.toString(), str2.toString(),0,0,true);
                    }
                }

            } else {
                // Time mode reports the content of the hour and minute pickers together with their
                // values, which setThirdData made equal to the actual hour and minute.
                LogUtil.e("TimeView",mYearPickerView.getValue()+"===current====="+mDayPickerView.getValue());
                mOnDateChangedListener.onDataChanged(mYearPickerView.getContentByCurrValue(), mDayPickerView.getContentByCurrValue(), mYearPickerView.getValue(),mDayPickerView.getValue(),true);
            }
        }
    }

    /**
     * Label count of the column last refilled by setChangeValues or setThirdData; -1 means nothing
     * has been filled yet.
     */
    int oldSize=-1;

    /**
     * Receives two strings (names and ids in list modes, hour and minute content in time mode),
     * two numbers (hour and minute in time mode, 0 otherwise) and a flag that is false only for a
     * second-column change in list modes.
     */
    public interface OnDateChangedListener
    {
        void onDataChanged(String str1, String str2 , int time1,int time2,boolean flag);
    }

    /**
     * Inflates the three-picker layout into this view and makes this view the listener of all
     * three pickers, which is what routes every scroll to onValueChange.
     */
    private void initInternal(Context context) {
        View contentView = inflate(context, R.layout.view_gregorian_lunar_calendar, this);
        mYearPickerView = (NumberPickerView) contentView.findViewById(R.id.picker_year);
        mMonthPickerView = (NumberPickerView) contentView.findViewById(R.id.picker_month);
        mDayPickerView = (NumberPickerView) contentView.findViewById(R.id.picker_day);

        mYearPickerView.setOnValueChangedListener(this);
        mMonthPickerView.setOnValueChangedListener(this);
        mDayPickerView.setOnValueChangedListener(this);
        tDisplayMinute = context.getResources().getStringArray(R.array.minute_display);
    }

    /**
     * A null set means construction from code, so defaults stay. getIndexCount and getIndex visit
     * only the attributes actually set, and the TypedArray is recycled after the loop.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GregorianLunarCalendarView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.GregorianLunarCalendarView_calendarScrollAnim) {
                mScrollAnim = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.GregorianLunarCalendarView_calendarThemeColorGregorian) {
                mThemeColorG = typedArray.getColor(attr, DEFAULT_GREGORIAN_COLOR);
            }
            if (attr == R.styleable.GregorianLunarCalendarView_calendarThemeColorLunar) {
                mThemeColorL = typedArray.getColor(attr, DEFAULT_LUNAR_COLOR);
            }
            if (attr == R.styleable.GregorianLunarCalendarView_calendarThemeColorNormalText) {
                mNormalTextColor = typedArray.getColor(attr, DEFAULT_NORMAL_TEXT_COLOR);
            }
        }
        typedArray.recycle();
    }

    /**
     * Shows one, two or all three columns for the mode; setOneData and setChangeValues read mType,
     * so this must run before them.
     */
    public void setDataType(int type) {
        this.mType = type;
        if (type == 1) {
                mYearPickerView.setVisibility(VISIBLE);
                mMonthPickerView.setVisibility(GONE);
                mDayPickerView.setVisibility(GONE);
        } else if (type == 2) {
            mYearPickerView.setVisibility(VISIBLE);
            mMonthPickerView.setVisibility(VISIBLE);
            mDayPickerView.setVisibility(GONE);
        } else {
            mYearPickerView.setVisibility(VISIBLE);
            mMonthPickerView.setVisibility(VISIBLE);
            mDayPickerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Mode 1 gets the list in the first column; mode 2 also gets the first item's children in the
     * second column. With any other mType, or a null or empty list, the list is stored but no
     * picker changes.
     */
    public void setOneData(ArrayList<CommonSelector> list) {
        csList = list;
        if (csList != null && !csList.isEmpty()) {
            // arrayType 1：前面只有一个选择 2：前面有年月
            if (mType == 1) {
                initData(mYearPickerView, list);
            } else if (mType == 2) {
                initData(mYearPickerView , list);
                initData(mMonthPickerView,list.get(0).map);
            }
        }

    }

    /**
     * Labels the picker with the names and sets its range to 0..size-1, so its value is the list
     * index. It then selects the first entry and turns off wrapping so scrolling stops at the ends
     * instead of looping.
     */
    private void initData(NumberPickerView np, ArrayList<CommonSelector> list) {
        String[] strs = new String[list.size()];
        for(int i=0;i<list.size();i++){
            strs[i] = list.get(i).name;
        }
        np.setDisplayedValues(strs);
        np.setMinValue(0);
        np.setMaxValue(strs.length - 1);
        np.setValue(0);
        np.setWrapSelectorWheel(false);
    }
}
