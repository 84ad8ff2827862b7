/*
 * Collects a reservation for an enterprise resource (name, phone, time, remark) and posts it to
 * Constant.SUBMIT_SERVICE_RESERVE. initData reads enterprise_id, reserve_id and the title from the
 * launching Intent, and prefills the phone with the logged-in user's mobile. The time is picked in
 * two steps. CalendarDialog supplies the date, which is kept in tv_time's tag, and then
 * showTimeDialog supplies the hour and minute. The combined text is written only if it is not in
 * the past. submitReserve sends the form and, on success, opens ResourceAppointmentAct for the
 * same enterprise and closes this screen.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.HalfTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提交预约表单界面
 * 
 */
public class ProductAllottAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.et_username)
	private EditText et_username;
	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_remark)
	private EditText et_remark;
	@ViewInject(id = R.id.time_layout)
	private ViewGroup time_layout;
	@ViewInject(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInject(id = R.id.btn_submit)
	private Button btn_submit;

	/**
	 * Taken from the launching Intent's "enterprise_id" extra. It is sent with the request and,
	 * after success, passed on as "id" to ResourceAppointmentAct.
	 */
	private String enterprise_id;
	private String reserve_id;
	String type;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_product_allott);
	}

	@Override
	protected void initData() {

		initLeftIv(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		String reserve_name = getIntent().getStringExtra("reserve_name");
		initTextTitle(reserve_name);
		enterprise_id = getIntent().getStringExtra("enterprise_id");
		reserve_id = getIntent().getStringExtra("reserve_id");
		type = getIntent().getStringExtra("type");
		et_phone.setText(App.getInstance().user.getMobile());
	}

	@Override
	protected void initEvent() {
		time_layout.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// 提交预约详情
			if (!AppUtil.isFastClick()) {
				submitReserve();
			}
			break;
		case R.id.time_layout:
			if (!AppUtil.isFastClick()) {
				CalendarDialog dialog1 = new CalendarDialog(ProductAllottAct.this, 3, new CalendarDialog.OnDateSelectedListener() {

					@Override
					public void onDateSelected(String date) {
						// The tag holds the chosen date until the time picker returns;
						// showTimeDialog reads it back from the same view.
						tv_time.setTag(date);
						showTimeDialog(tv_time);
					}
				});
				dialog1.show();
			}
			break;
		}
	}

	/**
	 * 提交预约表单
	 */
	private void submitReserve() {
		String reserve_name = et_username.getText().toString().trim();
		String reserve_tel = et_phone.getText().toString().trim();
		// This is the text written by showTimeDialog: the date plus "HH:mm", without seconds. It
		// stays empty until a future time has been picked.
		String reserve_time = tv_time.getText().toString().trim();
		String remark = et_remark.getText().toString().trim();

		// Checks run in the order name, phone, time. The first empty field shows its toast and
		// stops, so only one message appears per tap; the remark may be empty.
		if (StringUtil.isEmpty(reserve_name)) {
			ToastUtil.show(ProductAllottAct.this, R.string.makerstar_resource_allot_name_not_null);
			return;
		}

		if (StringUtil.isEmpty(reserve_tel)) {
			ToastUtil.show(ProductAllottAct.this, R.string.makerstar_resource_allot_phone_not_null);
			return;
		}

		if (StringUtil.isEmpty(reserve_time)) {
			ToastUtil.show(ProductAllottAct.this, R.string.makerstar_resource_allot_time_not_null);
			return;
		}

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("enterprise_id", enterprise_id);
		map.put("reserve_id", reserve_id);
		map.put("reserve_name", reserve_name);
		map.put("reserve_tel", reserve_tel);
		map.put("reserve_time", reserve_time);
		map.put("remark", remark);
		// All fields travel as a single "params" value, built by RequestParamsUtil.getHttpParams
		// from the map.
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(ProductAllottAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ProductAllottAct.this, R.string.makerstar_resource_reserve_success);
				Intent in = new Intent(ProductAllottAct.this, ResourceAppointmentAct.class);
				in.putExtra("id", enterprise_id);
				startActivity(in);
				finish();
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.SUBMIT_SERVICE_RESERVE, params);

	}

	/**
	 * 弹出时间选择器
	 * 
	 * @param tv
	 */
	private void showTimeDialog(final TextView tv) {

		HalfTimePickerDialog htpd = new HalfTimePickerDialog(this);
		htpd.setDateChangedListener(new HalfTimePickerDialog.DataTimeChange() {

			@Override
			public void getDate(String date) {
				String tagDate = String.valueOf(tv.getTag());
				// Seconds are appended so the string matches the parser pattern; with tag "D" and
				// picked "09:30", the parsed text is "D 09:30:00".
				String time = tagDate + " " + date + ":00";
				// 将选择的时间转化成毫秒数与当前的时间比较，如果比当前的大，则可以提交预约；否则，不能提交预约
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date1 = format.parse(time);
					long time2 = date1.getTime();
					long nowTime = System.currentTimeMillis();
					// A past time only shows a toast and leaves tv_time as it was, so an earlier
					// valid pick survives a rejected one.
					if (nowTime > time2) {
						ToastUtil.show(ProductAllottAct.this, R.string.makerstar_resource_reserve_time_limit);
					} else {
						tv.setText(tagDate + " " + date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		htpd.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ViewHelper.hideSoftInputFromWindow(this);
		finish();
	}
}
