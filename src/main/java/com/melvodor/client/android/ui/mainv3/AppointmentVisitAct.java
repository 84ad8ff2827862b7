/*
 * Books a visit to a site: the user picks a site, a day and a time, confirms name and phone, and
 * the booking is posted. initData shows today in the date label, prefills the contact fields from
 * the app's current user, computes the allowed time window through getDefaultDate and loads the
 * site list into mList. Taps on the date, time and site rows open dialogs whose callbacks write
 * dateTime, time and the location tag. Changing the date calls refreshData, which recomputes the
 * window and clears the chosen time. The submit button checks each field in turn and only then
 * calls submitData.
 */
package com.melvodor.client.android.ui.mainv3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.MultiSelectorDialog;
import com.melvodor.client.android.widget.TimePickerDialogNew;

import java.lang.reflect.Type;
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
 * 到访预约
 */
public class AppointmentVisitAct extends BaseAct implements
		View.OnClickListener {

	@ViewInject(id = R.id.startDate)
	TextView startDate;
	@ViewInject(id = R.id.endDate)
	TextView endDate;
	@ViewInject(id = R.id.startlayer)
	View startlayer;
	@ViewInject(id = R.id.endlayer)
	View endlayer;
	@ViewInject(id = R.id.gv_space_order)
	private GridView gv_space_order;

	@ViewInject(id = R.id.submit)
	Button submit;
	@ViewInject(id = R.id.location)
	TextView location;
	@ViewInject(id = R.id.name)
	EditText name;
	@ViewInject(id = R.id.phone)
	EditText phone;
	@ViewInject(id = R.id.location_layer)
	View location_layer;

	/**
	 * Read when the activity is constructed; its getName and getMobile prefill the contact fields.
	 */
	private User user = App.getInstance().user;

	String id;
	String title;

	/**
	 * Chosen visit day, sent as visit_date; refreshData parses it as yyyy-MM-dd.
	 */
	String dateTime;
	/**
	 * Chosen time, sent as visit_concrete_date; it is null until a time is picked and reset to
	 * empty by refreshData, so the submit check fails until the user picks one.
	 */
	String time;

	/**
	 * Bounds handed to the time picker's setTimeRule; the 08:00 to 18:00 defaults are overwritten
	 * by getDefaultDate at start and by refreshData after each date change.
	 */
	private int startHour = 8;
	private int startMinute = 0;
	private int endHour = 18;
	private int endMinute = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_appoint_order);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(
				R.string.makerstar_appointment_reserve_title));
		// Today is the default day; getDefaultDate may move it to tomorrow.
		dateTime = ViewHelper.getCurrentDate();
		String date = getResources().getString(
				R.string.makerstar_appointment_date)
				+ "\n" + dateTime;
		// The span starts at the label length minus the date length, so only the date after the
		// newline is coloured; e.g. a 5-char heading, a newline and a 10-char date make 16 chars,
		// coloured from index 6 to 16.
		startDate.setText(StringUtil.setSpan(this, date,
				date.length() - dateTime.length(), date.length(),
				R.color.main_btn_nor));
		// Until a time is picked, the time row shows the select prompt, coloured the same way.
		String time = getResources().getString(
				R.string.makerstar_appointment_time)
				+ "\n"
				+ getResources().getString(
						R.string.makerstar_appointment_time_selelct);
		endDate.setText(StringUtil.setSpan(
				this,
				time,
				time.length()
						- getResources().getString(
								R.string.makerstar_appointment_time_selelct)
								.length(), time.length(), R.color.main_btn_nor));

		initLeftIv();
		// Known details are prefilled; otherwise only a hint shows and the field stays empty for
		// the submit check.
		if(!TextUtils.isEmpty(user.getName())){
			name.setText(user.getName());
		}else{
			name.setHint(getResources().getString(R.string.makerstar_appointment_input_name));
		}
		if(!TextUtils.isEmpty(user.getMobile())){
			phone.setText(user.getMobile());
		}else{
			phone.setHint(getResources().getString(R.string.username_not_null));
		}

		// Must run after the date label is drawn, since it may redraw that label with tomorrow's
		// date.
		getDefaultDate();
		requestData();
	}

	/**
	 * 获取默认时间设置
	 */
	private void getDefaultDate() {
		Calendar calendar_now = Calendar.getInstance();
		calendar_now.setTime(new Date());
		// 8点前，则时间为08:00--18:00
		if (calendar_now.get(Calendar.HOUR_OF_DAY) < 8) {
			startHour = 8;
			startMinute = 0;
			endHour = 18;
			endMinute = 0;

			calendar_now.set(Calendar.HOUR_OF_DAY, 8);
			calendar_now.set(Calendar.MINUTE, 0);
		}
		// 18点后，则时间为明日08:00--18:00
		else if (calendar_now.get(Calendar.HOUR_OF_DAY) >= 18) {
			startHour = 8;
			startMinute = 0;
			endHour = 18;
			endMinute = 0;

			// The date is reformatted as yyyy-MM-dd and the label rebuilt because initData already
			// drew today; e.g. at 19:05 the label shows the next day with the full window.
			calendar_now.add(Calendar.DATE, 1);
			calendar_now.set(Calendar.HOUR_OF_DAY, 8);
			calendar_now.set(Calendar.MINUTE, 0);
			dateTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar_now.getTime());
			String date = getResources().getString(
					R.string.makerstar_appointment_date)
					+ "\n" + dateTime;
			startDate.setText(StringUtil.setSpan(this, date,
					date.length() - dateTime.length(), date.length(),
					R.color.main_btn_nor));
			
		}
		// 8点以至~18点之间，则时间为现在-18点
		else {
			// The window starts at the current minute, e.g. at 14:37 the picker allows 14:37 to
			// 18:00.
			startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
			startMinute = calendar_now.get(Calendar.MINUTE);
			endHour = 18;
			endMinute = 0;

		}
		
	}

	/**
	 * 选择日期后刷新时间
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void refreshData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			date = sdf.parse(dateTime);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When ViewHelper.compareDate returns true for today against the chosen day, the full
		// 08:00 to 18:00 window applies; otherwise the window starts now, or at 08:00 before
		// eight.
		if (ViewHelper.compareDate(ViewHelper.getCurrentDate(), dateTime)) {
			startHour = 8;
			startMinute = 0;
			endHour = 18;
			endMinute = 0;
		} else {

			Calendar calendar_now = Calendar.getInstance();
			calendar_now.setTime(new Date());
			if (calendar_now.get(Calendar.HOUR_OF_DAY) < 8) {
				startHour = 8;
				startMinute = 0;
			} else {
				startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
				startMinute = calendar_now.get(Calendar.MINUTE);
			}
			endHour = 18;
			endMinute = 0;
		}
		// Clearing the time forces a new pick for the new day, since the old one may lie outside
		// the recomputed window, and the time label returns to the prompt.
		time = "";
		String defTime = getResources().getString(
				R.string.makerstar_appointment_time)
				+ "\n"
				+ getResources().getString(
						R.string.makerstar_appointment_time_selelct);
		endDate.setText(StringUtil.setSpan(
				this,
				defTime,
				defTime.length()
						- getResources().getString(
								R.string.makerstar_appointment_time_selelct)
								.length(), defTime.length(),
				R.color.main_btn_nor));

	}

	/**
	 * 请求站点数据
	 * 
	 */
	void requestData() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("search_type", "1");
		params.put("params",
				RequestParamsUtil.getHttpParamsV2(map));

		// Runs without a progress dialog; the result replaces mList.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<CommonSelector>>() {
				}.getType();
				Gson gson = new Gson();
				ArrayList<CommonSelector> list = gson.fromJson(
						resp.optString("data"), listType);
				// Cleared before filling so a repeated request does not duplicate sites, and a
				// null or empty data array leaves the list empty.
				mList.clear();
				if (list != null && !list.isEmpty()) {
					mList.addAll(list);
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.GET_LOCATIONLIST_V101, params);
	}

	/**
	 * 提交预约数据
	 * 
	 */
	void submitData() {
		// The tag is the NameType set by the site dialog's onSelect; its id is sent as
		// location_id.
		NameType site = (NameType) location.getTag();
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("location_id", site.getId());
		map.put("visit_concrete_date", time);
		map.put("link_man", name.getText().toString());
		map.put("link_tel", phone.getText().toString());
		map.put("visit_date", dateTime);
		params.put("params",
				RequestParamsUtil.getHttpParamsV2(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(AppointmentVisitAct.this,
						R.string.makerstar_appointment_reserve_success);
				finish();
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SUBMIT_APPOINTMENT,
				params);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.startlayer).setOnClickListener(this);
		findViewById(R.id.endlayer).setOnClickListener(this);
		submit.setOnClickListener(this);
		location_layer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Taps for which AppUtil.isFastClick returns true are ignored.
			if (!AppUtil.isFastClick()) {
				String guestName = name.getText().toString();
				String guestTel = phone.getText().toString();
				String station = location.getText().toString();
				// Checks run in the order name, phone, site, date, time; only the first empty one
				// is reported.
				if (TextUtils.isEmpty(guestName)) {
					ToastUtil.show(this, R.string.makerstar_resource_allot_name_not_null);
				} else if (TextUtils.isEmpty(guestTel)) {
					ToastUtil.show(this, R.string.tel_not_null);
				} else if (TextUtils.isEmpty(station)) {
					ToastUtil.show(this, R.string.makerstar_appointment_reserve_station_not_null);
				} else if (TextUtils.isEmpty(dateTime)) {
					ToastUtil.show(this, R.string.makerstar_appointment_date_not_null);
				} else if (TextUtils.isEmpty(time)) {
					ToastUtil.show(this, R.string.makerstar_appointment_time_not_null);
				} else {
					submitData();
				}
			}
			break;
		case R.id.location_layer:
			if (!AppUtil.isFastClick()) {
				if (null != mList) {
					// Built from the current mList, so if the site request has not returned yet
					// the list is empty.
					MultiSelectorDialog mDialog = new MultiSelectorDialog(this,
							mList, 1,
							new MultiSelectorDialog.OnSelectEvent() {

								@Override
								public void onSelect(String name, String id) {
									// Name and id are kept together in the view's tag because
									// submitData needs the id while the view shows the name.
									NameType t = new NameType();
									t.setId(id);
									t.setName(name);
									location.setTag(t);
									location.setText(t.getName());
								}

								@Override
								public void onCancel() {

								}
							});
					mDialog.show();
					mDialog.setTitleText("选择站点");
				}
			}
			break;
		case R.id.startlayer:
			if (!AppUtil.isFastClick()) {
				CalendarDialogNew dialog = new CalendarDialogNew(this,
						new CalendarDialogNew.OnDateSelectedListener() {

							@Override
							public void onDateSelected(String date) {
								// The new day drives refreshData below, which recomputes the
								// picker window and clears any earlier time.
								dateTime = date;
								String time = getResources() 
										.getString(
												R.string.makerstar_appointment_date)
										+ "\n" + date;
								startDate.setText(StringUtil.setSpan(
										AppointmentVisitAct.this,
										time,
										time.length() - date.length(),
										time.length(), R.color.main_btn_nor));
								refreshData();
							}
						});
				dialog.show();
				dialog.setSelectDayCount(29);
				// From 18:00 on no time is left today, so the first day offered is tomorrow, as in
				// getDefaultDate.
				dialog.setCanSelectToday(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18);
				// Preselects the day already chosen.
				dialog.setLastSelectDate(dateTime);
			}
			break;
		case R.id.endlayer:
			if (!AppUtil.isFastClick()) {
				TimePickerDialogNew htpd = new TimePickerDialogNew(this);
				htpd.setDateChangedListener(new TimePickerDialogNew.DataTimeChange() {
					@Override
					public void getDate(String date) {
						// Stored in the field; the local of the same name below holds only the
						// label text.
						time = date;
						String time = getResources().getString(
								R.string.makerstar_appointment_time)
								+ "\n" + date;
						endDate.setText(StringUtil.setSpan(
								AppointmentVisitAct.this, time,
								time.length() - date.length(), time.length(),
								R.color.main_btn_nor));
					}
				});
				htpd.show();
				// The window comes from getDefaultDate or the latest refreshData.
				htpd.setTimeRule(startHour, startMinute, endHour, endMinute);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Site list filled by requestData and read by the site dialog; it is created with the
	 * activity, so it is never null.
	 */
	private ArrayList<CommonSelector> mList = new ArrayList<CommonSelector>();
}
