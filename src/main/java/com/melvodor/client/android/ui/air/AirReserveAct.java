/*
 * Drives the air-conditioner booking screen. It fetches booking data from
 * Constant.GET_BOOKING_DATA, turns the returned locations and floors into a two-level selector,
 * and derives a default start date, time window and list of hour options from the weekday and the
 * is_super flag. The location, date, time, duration and room pickers all write into shared fields:
 * select_data, select_time, the start and end hour and minute, reserve_hours, total_unit_price and
 * the two HouseAir lists. Their handlers then call refreshHourList or refreshTotalPrice, which
 * rewrite the duration label and the total. Submitting checks the choices and may ask the user to
 * accept a partial last hour. It then posts the choices to Constant.VALID_IF_RESERVE and, on
 * success, opens AirPayAct with the same values.
 */
package com.melvodor.client.android.ui.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.BaseAct.RefreshListener;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.calendar.CalendarDialogNew.OnDateSelectedListener;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LocationAirInfo;
import com.melvodor.client.android.entity.LocationAirInfo.HouseAir;
import com.melvodor.client.android.entity.LocationAirInfo.Location;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;
import com.melvodor.client.android.widget.MultiSelectorDialog;
import com.melvodor.client.android.widget.MultiSelectorDialog.OnSelectEvent;
import com.melvodor.client.android.widget.TimePickerDialogNew;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * A single onClick handles taps on every row registered in initEvent, switching on the view id.
 */
public class AirReserveAct extends BaseAct implements OnClickListener {

	@ViewInject(id = R.id.btn_air_location)
	private ImageView btn_air_location;
	@ViewInject(id = R.id.btn_air_date)
	private ImageView btn_air_date;
	@ViewInject(id = R.id.btn_air_time)
	private ImageView btn_air_time;
	@ViewInject(id = R.id.btn_air_order)
	private ViewGroup btn_air_order;
	@ViewInject(id = R.id.btn_total_time)
	private ImageView btn_total_time;
	@ViewInject(id = R.id.btn_air_room)
	private ImageView btn_air_room;
	@ViewInject(id = R.id.btn_submit)
	private ViewGroup btn_submit;
	
	@ViewInject(id = R.id.item_air_location)
	private TextView item_air_location;
	@ViewInject(id = R.id.item_air_date)
	private TextView item_air_date;
	@ViewInject(id = R.id.item_air_time)
	private TextView item_air_time;
	@ViewInject(id = R.id.item_total_time)
	private TextView item_total_time;
	@ViewInject(id = R.id.item_air_room)
	private TextView item_air_room;
	@ViewInject(id = R.id.item_air_price)
	private TextView item_air_price;
	@ViewInject(id = R.id.item_price_desc)
	private TextView item_price_desc;
	@ViewInject(id = R.id.all_total_price)
	private TextView all_total_price;
	
	/**
	 * Null until the first successful load. parseResult, refreshSelectData and the date row read
	 * it, and initHouse and resetHouse dereference it without a check.
	 */
	private LocationAirInfo mAirInfo;
	/**
	 * Holds one entry per location, whose map holds that location's floors. When it is empty, or
	 * holds one location with one floor, the location dialog is not opened.
	 */
	private ArrayList<CommonSelector> mList = new ArrayList<CommonSelector>();
	
	/**
	 * Only the value "1" makes the title bar's right item open AirControlAct.
	 */
	private String is_exist;
	/**
	 * Holds the default start computed by getDefaultDate. begin_data is also the first selectable
	 * date in CalendarDialogNew, and the time picker overwrites begin_time.
	 */
	private String begin_data;
	private String begin_time;
	/**
	 * Holds the start the user is booking. refreshSelectData parses select_data as yyyy-MM-dd,
	 * refreshHourList splits select_time at ':', and canSubmit parses the two joined as
	 * "yyyy-MM-dd HH:mm".
	 */
	private String select_data;
	private String select_time;
	/**
	 * Duration options named "1小时" to "N小时" with ids "1" to "N". refreshHourList always leaves at
	 * least one entry.
	 */
	private ArrayList<CommonSelector> csList = new ArrayList<CommonSelector>();
	/**
	 * Stays 0 until the first refreshHourList; refreshHourList always sets it back to 1.
	 */
	private int reserve_hours;
	/**
	 * Set by initHouse when there is exactly one location with one floor, otherwise by the
	 * location dialog. toNext refuses to submit while either is empty.
	 */
	private String location_id;
	private String floor_id;
	/**
	 * house_air_list holds every unit on the chosen floor. reserve_air_list holds the selected
	 * subset that is sent to the server and to AirPayAct.
	 */
	private List<HouseAir> house_air_list;
	private List<HouseAir> reserve_air_list;
	/**
	 * Per-hour price of the selected units, kept as a string. It comes from a lone unit's price or
	 * from AirChoiceAct's "total_price" extra; an empty value means no price is known.
	 */
	private String total_unit_price;
	/**
	 * Formatted total written by refreshTotalPrice and sent with the booking.
	 */
	private String total_amount;
	/**
	 * Bounds of the bookable window, handed to the time picker. endHour and endMinute also cap the
	 * duration options in refreshHourList.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	/**
	 * The location part of the selected name, passed to AirPayAct.
	 */
	String stationName;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_air_reserve);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.air_reserve_home_title));
		house_air_list = new ArrayList<HouseAir>();
		reserve_air_list = new ArrayList<HouseAir>();
		
		is_exist = getIntent().getStringExtra("is_exist");
		// With "1", the right item opens AirControlAct and closes this screen; otherwise it gets
		// visibility 8 (View.GONE) and no listener.
		if(TextUtils.equals(is_exist, "1")){
			initRightTwo2(getResources().getString(R.string.air_control_home_title), R.color.main_btn_nor, 0, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(AirControlAct.class);
					finish();
				}
			});
		}else{
			initRightTwo2(getResources().getString(R.string.air_control_home_title), R.color.main_btn_nor, 8, null);
		}

		// The rest of the screen stays unfilled until parseResult runs on a successful response.
		setRequestInit();
		requestData();
	}

	private void requestData(){
		AjaxParams params = new AjaxParams();

		// The request adds no fields of its own; the empty map is still wrapped by
		// RequestParamsUtil.getHttpParams.
		Map<String, String> map = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// Gson maps the "data" member onto LocationAirInfo, and parseResult then fills the
				// screen from it.
				mAirInfo = new Gson().fromJson(resp.optString("data"), LocationAirInfo.class);
				parseResult();
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				// The retry callback re-runs the whole load from its initial state. Connection
				// errors below get the same handling.
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
			}
		}).configMethod(Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_BOOKING_DATA, params);
	}
	
	/**
	 * Runs initHouse before getDefaultDate so that any auto-selected unit's price is set before
	 * refreshHourList recomputes the total.
	 */
	protected void parseResult() {
		if(mAirInfo != null){
			item_price_desc.setText(mAirInfo.price_desc);
			Calendar calendar_now = Calendar.getInstance();
			calendar_now.setTime(new Date());
			// initHouse's own refreshTotalPrice sees reserve_hours still at 0 and shows 0元.
			// getDefaultDate then reaches refreshHourList, which sets the duration to 1 and
			// recomputes the total.
			initHouse();//默认空调加入预订列表
			getDefaultDate(calendar_now);//设置开始预订时间和默认开始预订日期
			List<Location>  list = mAirInfo.location_data;
			if(list != null && !list.isEmpty()){
				mList.clear();
				// 4 is View.INVISIBLE, which keeps the arrow's space; 0 is View.VISIBLE.
				btn_air_location.setVisibility(list.size() == 1 ? 4 : 0);//如果用户被分配到多个站点，则显示站点选择按钮
				for (int i = 0; i < list.size(); i++) {
					CommonSelector cs = new CommonSelector();
					cs.name = list.get(i).location_name;
					cs.id = list.get(i).location_id;
					
					ArrayList<CommonSelector> floorList = new ArrayList<CommonSelector>();
					// Floors become the second level, so the depth-2 MultiSelectorDialog returns
					// ids as "locationId,floorId".
					for (int j = 0; j < list.get(i).floor_list.size(); j++) {
						CommonSelector cs2 = new CommonSelector();
						cs2.name = list.get(i).floor_list.get(j).fname;
						cs2.id = list.get(i).floor_list.get(j).floor_id;
						floorList.add(cs2);
					}
					
					cs.map = floorList;
					mList.add(cs);
				}
			}
		}
	}
	
	/**
	 * For non-super users, moves the given calendar (the current moment) to the first bookable
	 * minute. Weekday windows run 19:00 to 22:29, Saturday runs 09:00 to 18:59, and Sunday has
	 * none. Examples: Wednesday 20:15 stays as is; Monday 10:00 becomes 19:00; Tuesday 23:00
	 * becomes Wednesday 19:00; Friday 23:00 becomes Saturday 09:00; Saturday 20:00 or any Sunday
	 * time becomes Monday 19:00.
	 */
	private void getDefaultDate(Calendar calendar) {//设置开始预订时间
		if(mAirInfo != null){
			if(mAirInfo.is_super == 0){
				if(calendar.get(Calendar.DAY_OF_WEEK) == 1){//周日提前一天预订
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.HOUR_OF_DAY, 19);
					calendar.set(Calendar.MINUTE, 0);
				}else{
					Calendar calendar_now = Calendar.getInstance();
					// Copies the calendar's date but keeps the current clock; only hour and minute
					// are overwritten next, so each threshold is on the same day.
					calendar_now.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					if(calendar.get(Calendar.DAY_OF_WEEK) == 7){//周六白天
						calendar_now.set(Calendar.HOUR_OF_DAY, 18);
						calendar_now.set(Calendar.MINUTE, 59);
						if(calendar.compareTo(calendar_now) > 0){
							// Adding two days skips Sunday and lands on Monday evening.
							calendar.add(Calendar.DAY_OF_MONTH, 2);
							calendar.set(Calendar.HOUR_OF_DAY, 19);
							calendar.set(Calendar.MINUTE, 0);
						}else{
							calendar_now.set(Calendar.HOUR_OF_DAY, 9);
							calendar_now.set(Calendar.MINUTE, 0);
							if(calendar.compareTo(calendar_now) <= 0){
								calendar.set(Calendar.HOUR_OF_DAY, 9);
								calendar.set(Calendar.MINUTE, 0);
							}
						}
					}else{
						calendar_now.set(Calendar.HOUR_OF_DAY, 22);
						calendar_now.set(Calendar.MINUTE, 29);
						// Past 22:29 no weekday booking fits today, so the start moves to the next
						// day's opening.
						if(calendar.compareTo(calendar_now) > 0){
							if(calendar.get(Calendar.DAY_OF_WEEK) == 6){//周五晚上
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								calendar.set(Calendar.HOUR_OF_DAY, 9);
								calendar.set(Calendar.MINUTE, 0);
							}else{
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								calendar.set(Calendar.HOUR_OF_DAY, 19);
								calendar.set(Calendar.MINUTE, 0);
							}
						}else{
							calendar_now.set(Calendar.HOUR_OF_DAY, 19);
							calendar_now.set(Calendar.MINUTE, 0);
							if(calendar.compareTo(calendar_now) <= 0){
								calendar.set(Calendar.HOUR_OF_DAY, 19);
								calendar.set(Calendar.MINUTE, 0);
							}
						}
					}
				}
			}else{
				// For super users the calendar is left at the current moment.
				Calendar calendar_now = Calendar.getInstance();
				calendar_now.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				calendar_now.set(Calendar.HOUR_OF_DAY, 23);
				calendar_now.set(Calendar.MINUTE, 59);
				if(calendar.compareTo(calendar_now) <= 0){
					
				}
			}
			
			// The adjusted start replaces server_time, and both display strings are derived from
			// it. select_data and select_time begin equal to the default.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = sdf.format(calendar.getTime());
			mAirInfo.server_time = dateStr;
			begin_data = ViewHelper.getDisplayDate(mAirInfo.server_time);
			begin_time = ViewHelper.getDisplayTime5(mAirInfo.server_time);
			select_data = begin_data;
			select_time = begin_time;
			item_air_date.setText(begin_data);
			item_air_time.setText(begin_time);
			
			// The window is taken from the adjusted calendar, so a start moved to Saturday gets
			// Saturday's 18:59 end.
			getDefaultTimeRule(calendar);
		}
	}
	
	/**
	 * Sets the time picker's bounds and rebuilds the duration list. For example, a Saturday 09:00
	 * default gives 09:00 to 18:59, and a weekday 19:00 default gives 19:00 to 22:29.
	 */
	private void getDefaultTimeRule(Calendar calendar){
		if(mAirInfo != null){
			startHour = calendar.get(Calendar.HOUR_OF_DAY);
			startMinute = calendar.get(Calendar.MINUTE);
			if(mAirInfo.is_super == 0){
				if(calendar.get(Calendar.DAY_OF_WEEK) == 7){//周六白天
					endHour = 18;
					endMinute = 59;
				}else{
					endHour = 22;
					endMinute = 29;
				}
			}else{
				endHour = 23;
				endMinute = 59;
			}
			refreshHourList();
		}
		
	}
	
	/**
	 * Recomputes the window, start time and durations after a date pick. If select_data fails to
	 * parse, the calendar keeps today's date.
	 */
	private void refreshSelectData(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = sdf.parse(select_data);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(mAirInfo != null){
			if(mAirInfo.is_super == 0){
				// When compareDate returns true, the start is the window's opening (09:00 or
				// 19:00). Otherwise the clock is used, raised to the opening if earlier: at 14:00
				// a weekday start becomes 19:00, and at 20:40 it stays 20:40.
				if(ViewHelper.compareDate(ViewHelper.getCurrentDate(), select_data)){
					if(calendar.get(Calendar.DAY_OF_WEEK) == 7){//周六白天
						startHour = 9;
						startMinute = 0;
						endHour = 18;
						endMinute = 59;
						item_air_time.setText("09:00");
						select_time = "09:00";
					}else{
						startHour = 19;
						startMinute = 0;
						endHour = 22;
						endMinute = 29;
						item_air_time.setText("19:00");
						select_time = "19:00";
					}
					refreshHourList();
				}else{
					Calendar calendar_now = Calendar.getInstance();
					calendar_now.setTime(new Date());
					if(calendar.get(Calendar.DAY_OF_WEEK) == 7){
						if(calendar_now.get(Calendar.HOUR_OF_DAY) < 9){
							startHour = 9;
							startMinute = 0;
						}else{
							startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
							startMinute = calendar_now.get(Calendar.MINUTE);
						}
						endHour = 18;
						endMinute = 59;
					}else{
						endHour = 22;
						endMinute = 29;
						if(calendar_now.get(Calendar.HOUR_OF_DAY) < 19){
							startHour = 19;
							startMinute = 0;
						}else{
							startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
							startMinute = calendar_now.get(Calendar.MINUTE);
						}
					}
					setTime(startHour,startMinute);
				}
			}else{
				// Super users start at 00:00 or at the current clock. The end stays at 23:59 from
				// getDefaultTimeRule.
				if(ViewHelper.compareDate(ViewHelper.getCurrentDate(), select_data)){
					startHour = 0;
					startMinute = 0;
				}else{
					Calendar calendar_now = Calendar.getInstance();
					calendar_now.setTime(new Date());
					startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
					startMinute = calendar_now.get(Calendar.MINUTE);
				}
				setTime(startHour,startMinute);
			}
		}
	}
	
	/**
	 * Zero-pads both parts, so (9, 5) becomes "09:05". It then stores the result as the selected
	 * time and rebuilds the durations.
	 */
	private void setTime(int hour,int minute){
		String hourStr = "" + hour;
		String minuteStr = "" + minute;
		if(hour < 10){
			hourStr = "0" + hourStr;
		}
		if(minute < 10){
			minuteStr = "0" + minuteStr;
		}
		item_air_time.setText(hourStr + ":" + minuteStr);
		select_time = hourStr + ":" + minuteStr;
		refreshHourList();
	}
	
	/**
	 * Counts whole hours from the selected time up to the end, plus one if the end minute is
	 * later. Example: 19:00 with an end of 22:29 gives 3 + 1 = 4 options; 20:45 gives 2 with no
	 * extra, because 29 - 45 is negative.
	 */
	private ArrayList<CommonSelector> refreshHourList(){
		String[] timeParts = select_time.split(":");
		if(timeParts.length == 2){
			int count = endHour - (Integer.parseInt(timeParts[0]));
			if(endMinute - (Integer.parseInt(timeParts[1])) > 0){
				count ++;
			}
			csList.clear();
			for (int i = 0; i < count; i++) {
				CommonSelector cs = new CommonSelector();
				cs.name = (i+1) + "小时";
				cs.id = "" + (i+1);
				csList.add(cs);
			}
		}
		// A start at or after the end gives a count of 0 or less, so a single 1-hour option is
		// supplied instead.
		if(csList == null || csList.isEmpty()){
			CommonSelector cs = new CommonSelector();
			cs.name = "1小时";
			cs.id = "1";
			csList.add(cs);
			
			item_total_time.setText("1小时");
			reserve_hours = 1;
		}else{
			// Any rebuild resets the chosen duration to 1 hour, even if the user had picked a
			// longer one.
			item_total_time.setText(csList.get(0).name);
			reserve_hours = 1;
		}
		refreshTotalPrice();
		return csList;
	}

	@Override
	protected void initEvent() {
		// btn_air_room gets no listener; the room row responds through item_air_room alone.
		item_air_location.setOnClickListener(this);
		btn_air_location.setOnClickListener(this);
		item_air_date.setOnClickListener(this);
		btn_air_date.setOnClickListener(this);
		item_air_time.setOnClickListener(this);
		btn_air_time.setOnClickListener(this);
		btn_air_order.setOnClickListener(this);
		item_total_time.setOnClickListener(this);
		btn_total_time.setOnClickListener(this);
		item_air_room.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Taps for which AppUtil.isFastClick returns true are ignored here and in every case
			// below.
			if (!AppUtil.isFastClick()) {
				toNext();
			}
			break;
		case R.id.item_air_location:
		case R.id.btn_air_location:
			if (!AppUtil.isFastClick()) {
				// No dialog when initHouse has already fixed the only location and floor.
				if (mList == null || mList.isEmpty() || (mList.size() == 1 && mList.get(0).map.size() == 1))
					return;
				
				MultiSelectorDialog mDialog = new MultiSelectorDialog(this, mList, 2, new OnSelectEvent() {
					
					@Override
					public void onSelect(String names, String ids) {
						LogUtil.e(TAG, "names========" + names);
						// Names arrive comma-joined: "A,B" shows as "AB", and stationName becomes
						// "A".
						item_air_location.setText(names.replace(",", ""));
						stationName = names.split(",")[0];
						
						// Only a full "locationId,floorId" pair replaces the ids and reloads the
						// units; otherwise the ids keep their old values.
						if(ids.split(",").length == 2){
							location_id = ids.split(",")[0];
							floor_id = ids.split(",")[1];
							resetHouse();
						}
					}
					
					@Override
					public void onCancel() {

					}
				});
				mDialog.show();
				mDialog.setTitleText("选择站点");
			}
			break;
		case R.id.item_air_room:
			if (!AppUtil.isFastClick()) {
				// The chooser opens only with more than one unit. Request code 1 is read back in
				// onActivityResult.
				if(house_air_list != null && !house_air_list.isEmpty() && house_air_list.size() > 1){
					Intent intent = new Intent(this,AirChoiceAct.class);
					intent.putExtra("list", (Serializable)house_air_list);
					startActivityForResult(intent, 1);
				}
			}
			break;
		case R.id.item_air_date:
		case R.id.btn_air_date:
			if (!AppUtil.isFastClick() && mAirInfo != null) {
				// Non-super users get CalendarDialogNew, configured after show() with a day count
				// of 2. Today is allowed, Sundays are blocked, and begin_data is the first
				// selectable date.
				if(mAirInfo.is_super == 0){
					CalendarDialogNew dialog = new CalendarDialogNew(this, new OnDateSelectedListener() {
						
						@Override
						public void onDateSelected(String date) {
							select_data = date;
							item_air_date.setText(select_data);
							// Re-derives the window and resets the time and duration for the new
							// date.
							refreshSelectData();
						}
					});
					
					dialog.show();
					dialog.setSelectDayCount(2);
					dialog.setCanSelectToday(true);
					dialog.setCanSelectSunday(false);
					dialog.setLastSelectDate(select_data);
					dialog.setBeginCanSelectDate(begin_data);
				}else{
					CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
						
						@Override
						public void onDateSelected(String date) {
							select_data = date;
							item_air_date.setText(select_data);
							refreshSelectData();
						}
					});
					
					dialog.show();
				}
				
			}
			break;
		case R.id.item_air_time:
		case R.id.btn_air_time:
			if (!AppUtil.isFastClick()) {
				TimePickerDialogNew htpd = new TimePickerDialogNew(this);
				htpd.setDateChangedListener(new TimePickerDialogNew.DataTimeChange() {

					@Override
					public void getDate(String date) {
						// The picked time replaces both begin_time and select_time.
						// refreshHourList then trims the options and resets the duration to 1.
						begin_time = date;
						select_time = begin_time;
						item_air_time.setText(begin_time);
						refreshHourList();
					}
				});
				htpd.show();
				// The picker is bounded by the window last set by getDefaultTimeRule or
				// refreshSelectData.
				htpd.setTimeRule(startHour, startMinute, endHour, endMinute);
			}
			break;
		case R.id.item_total_time:
		case R.id.btn_total_time:
			if (!AppUtil.isFastClick()) {
				if (csList == null || csList.isEmpty())
					return;
				
				MultiSelectorDialog mDialog = new MultiSelectorDialog(this, csList, 1, new OnSelectEvent() {
					
					@Override
					public void onSelect(String names, String ids) {
						item_total_time.setText(names);
						// The depth-1 selector returns a single id such as "3".
						reserve_hours = Integer.parseInt(ids);
						refreshTotalPrice();
					}
					
					@Override
					public void onCancel() {

					}
				});
				mDialog.show();
				mDialog.setTitleText("选择时长");
			}
			break;
		case R.id.btn_air_order:
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(this,SapceOrderAct.class);
				intent.putExtra("type", "air");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: a location and floor, then at least one unit, then whether the booking
	 * fits its window.
	 */
	private void toNext(){
		if(StringUtil.isEmpty(location_id) || StringUtil.isEmpty(floor_id)){
			ToastUtil.show(this, "请选择站点");
			return;
		}
		
		if(reserve_air_list.size() <= 0){
			ToastUtil.show(this, "请选择预订房间/空调");
			return;
		}

		if(!canSubmit()){//少于1小时弹框
			ConfirmDialog dialog = new ConfirmDialog(this, new OnConfirmEvent() {
				
				@Override
				public void onConfirm() {
					// "是" goes on to validation; "否" leaves the booking unchanged.
					validIfReserve();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			dialog.show();
			dialog.setContentText("可供预订的时间不够，不够1个小时的费用将按1个小时计价。是否继续？");
			dialog.setCancelText("否");
			dialog.setOkText("是");
			return;
		}
		
		validIfReserve();
	}
	
	/**
	 * The server check receives the start as "date time", the duration, both price strings and the
	 * selected units serialized to JSON.
	 */
	private void validIfReserve(){
		AjaxParams params = new AjaxParams();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("location_id", location_id);
		map.put("floor_id", floor_id);
		map.put("total_unit_price", total_unit_price);
		map.put("total_amount", total_amount);
		map.put("begin_time", select_data + " " + select_time);
		map.put("reserve_hours", reserve_hours);
		map.put("house_air_conditioner_list", new Gson().toJson(reserve_air_list));
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));

		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The response body is not read. For super users the amount passed to payment
				// becomes "0.01", and the field keeps that value until refreshTotalPrice
				// recomputes it.
				if(mAirInfo != null){
					if(mAirInfo.is_super == 1){
						total_amount = "0.01";
					}
					Intent intent = new Intent(AirReserveAct.this,AirPayAct.class);
					intent.putExtra("location_id", location_id);
					intent.putExtra("floor_id", floor_id);
					intent.putExtra("reserve_hours", reserve_hours);
					intent.putExtra("total_unit_price", total_unit_price);
					intent.putExtra("total_amount", total_amount);
					intent.putExtra("stationName", stationName);
					intent.putExtra("begin_time", select_data + " " + select_time);
					intent.putExtra("house_air_conditioner_list", (Serializable)reserve_air_list);
					startActivity(intent);
				}
			}
		}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.VALID_IF_RESERVE, params);
	}
	
	/**
	 * Requires mAirInfo to be non-null. Units and prices are auto-selected only when there is
	 * exactly one location with exactly one floor.
	 */
	private void initHouse(){
		reserve_air_list.clear();
		house_air_list.clear();
		List<Location>  list = mAirInfo.location_data;
		if(list != null && !list.isEmpty() && list.size() == 1 && list.get(0).floor_list.size() == 1){//如果用户被分配到一个站点中一个楼栋，则将该站点的楼栋当做默认预订的站点
			item_air_location.setText(list.get(0).location_name + list.get(0).floor_list.get(0).fname);
			location_id = list.get(0).location_id;
			stationName = list.get(0).location_name;
			floor_id = list.get(0).floor_list.get(0).floor_id;
			house_air_list.addAll(list.get(0).floor_list.get(0).house_air_conditioner_list);//该楼栋的所有空调作为可选空调
			if(house_air_list != null && !house_air_list.isEmpty()){
				if(house_air_list.size() == 1){//如果该站点只有一个空调信息，则将该空调设置为已选择
					// house_air_list holds the same HouseAir objects as mAirInfo, so this flag is
					// also set on the unit inside mAirInfo.
					house_air_list.get(0).select = true;
					HouseAir houseAir = house_air_list.get(0);
					reserve_air_list.add(houseAir);
					btn_air_room.setVisibility(View.INVISIBLE);
					item_air_room.setText(houseAir.name);
					item_air_price.setText(houseAir.price + "元/小时");
					total_unit_price = houseAir.price;
				}else{
					btn_air_room.setVisibility(View.VISIBLE);
					item_air_room.setText("");
					item_air_price.setText("");
					total_unit_price = "";
				}
			}
		}
		refreshTotalPrice();
	}
	
	/**
	 * Runs after a location pick and drops the previous unit choice. If no floor matches the ids,
	 * the room row stays blank and total_unit_price stays empty.
	 */
	protected void resetHouse() {
		reserve_air_list.clear();
		house_air_list.clear();
		item_air_room.setText("");
		item_air_price.setText("");
		total_unit_price = "";
		List<Location>  list = mAirInfo.location_data;
		if(list != null && !list.isEmpty()){
			for (int i = 0; i < list.size(); i++) {
				// TextUtils.equals treats two nulls as equal and a single null as unequal.
				if(TextUtils.equals(list.get(i).location_id, location_id)){
					for (int j = 0; j < list.get(i).floor_list.size(); j++) {
						if(TextUtils.equals(list.get(i).floor_list.get(j).floor_id, floor_id)){
							house_air_list.addAll(list.get(i).floor_list.get(j).house_air_conditioner_list);
						}
					}
				}
			}
			if(house_air_list != null && !house_air_list.isEmpty()){
				if(house_air_list.size() == 1){
					house_air_list.get(0).select = true;
					HouseAir houseAir = house_air_list.get(0);
					reserve_air_list.add(houseAir);
					btn_air_room.setVisibility(View.INVISIBLE);
					item_air_room.setText(houseAir.name);
					item_air_price.setText(houseAir.price + "元/小时");
					total_unit_price = houseAir.price;
				}else{
					btn_air_room.setVisibility(View.VISIBLE);
					item_air_room.setText("");
					item_air_price.setText("");
					total_unit_price = "";
				}
			}
		}
		refreshTotalPrice();
	}
	
	/**
	 * Multiplies hours by the unit price. For example, 3 hours at "12.5" passes 37.5 to
	 * ViewHelper.getShowPrice. When 0元 is shown instead, total_amount keeps its previous value.
	 */
	private void refreshTotalPrice(){
		if(StringUtil.isEmpty(total_unit_price)){
			all_total_price.setText("0元");
		}else{
			if(reserve_hours <= 0){
				all_total_price.setText("0元");
			}else{
				double unitPrice = Double.parseDouble(total_unit_price);
				total_amount = ViewHelper.getShowPrice(reserve_hours * unitPrice);
				all_total_price.setText(total_amount + "元");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				if(data != null){
					// The unit price comes from the chooser's "total_price" extra and is not
					// summed here.
					total_unit_price = data.getStringExtra("total_price");
					List<HouseAir> total_list = (List<HouseAir>) data.getSerializableExtra("total_list");
					house_air_list.clear();
					reserve_air_list.clear();
					house_air_list.addAll(total_list);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < house_air_list.size(); i++) {
						// Only units returned with select set are booked; with none, the label is
						// empty and toNext refuses to submit.
						if(house_air_list.get(i).select){
							reserve_air_list.add(house_air_list.get(i));
						}
					}
					// Shows the first name, plus a count when there are more: "A", "B", "C" gives
					// "A…共3个".
					for (int i = 0; i < reserve_air_list.size(); i++) {
						if(i < 1){
							sb.append(reserve_air_list.get(i).name);
						}else if (i == 1){
							sb.append("…共" + reserve_air_list.size() + "个");
							break;
						}
					}
					item_air_room.setText(sb.substring(0, sb.length()));
					item_air_price.setText(total_unit_price + "元/小时");
					refreshTotalPrice();
				}
				break;

			default:
				break;
			}
		}
	}

	//付款成功消息
	public void onEvent(EventNotify.AirOrderPay e) {
		// Closes this screen when an AirOrderPay event arrives.
		finish();
	}

	/**
	 * Checks that the booking ends inside the window: start plus reserve_hours must be at or
	 * before 19:00 on Saturday or 22:30 on other days, and Sunday always passes. For super users
	 * the limit is midnight at the end of the start day. The weekday is
	 * taken from the end time. For example, 22:00 plus 1 hour ends at 23:00, past 22:30, so toNext
	 * asks the user to confirm paying a full hour. An unparsable start counts as passing.
	 */
	private boolean canSubmit(){
		// Parsing fails unless select_data is yyyy-MM-dd and select_time is HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String begin_time = select_data + " " + select_time;
		try {
			Date date = sdf.parse(begin_time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			Calendar end_calendar = Calendar.getInstance();
			// From here, calendar holds the booking's end, not its start.
			calendar.add(Calendar.HOUR_OF_DAY, reserve_hours);
			if(mAirInfo != null && mAirInfo.is_super != 0){
				end_calendar.setTime(date);
				// The limit becomes 00:00 of the next day. A 21:00 start with 3 hours ends exactly
				// at midnight and passes; 4 hours fails.
				end_calendar.set(Calendar.HOUR_OF_DAY, 0);
				end_calendar.set(Calendar.MINUTE, 0);
				end_calendar.add(Calendar.DAY_OF_MONTH, 1);
				return calendar.compareTo(end_calendar) <= 0;
			}
			if(calendar.get(Calendar.DAY_OF_WEEK) == 7){//周六白天
				// Example: Saturday 17:30 plus 2 hours ends at 19:30, past 19:00, so the check
				// fails.
				end_calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 19, 0);//设置预订时间小于19点
				if(calendar.compareTo(end_calendar) <= 0){
					return true;
				}else{
					return false;
				}
			}else if(calendar.get(Calendar.DAY_OF_WEEK) == 1){
				return true;
			}else{
				// Example: Thursday 20:00 plus 2 hours ends at 22:00 and passes; plus 3 ends at
				// 23:00 and fails.
				end_calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 22, 30);//设置预订时间小于22点30分
				if(calendar.compareTo(end_calendar) <= 0){
					return true;
				}else{
					return false;
				}
			}
		} catch (ParseException e) {
			
		}
		
		return true;
	}
}
