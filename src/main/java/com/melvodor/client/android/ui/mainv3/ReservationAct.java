/*
 * Collects a rental application for one house type and posts it. initData reads housetype_id and
 * location from the launching intent and prefills name and phone from the app's current user. A
 * submit tap that passes the fast-click guard runs doSubmit only when LoginAction.isLogin passes;
 * otherwise it opens LoginAct, and the user must tap again after logging in.
 */
package com.melvodor.client.android.ui.mainv3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ReservationAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.submit)
	private Button submit;
	
	/**
	 * Taken from the intent extras and sent unchanged; null if the extra was absent.
	 */
	private String housetype_id;
	
	private String location;
	
	@ViewInject(id = R.id.et_name)
	private EditText et_name;
	
	@ViewInject(id = R.id.et_tel)
	private EditText et_tel;
	
	@ViewInject(id = R.id.et_remarks)
	private EditText et_remarks;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_reservation);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("租房申请");
		housetype_id = getIntent().getStringExtra("housetype_id");
		location = getIntent().getStringExtra("location");
		et_name.setText(App.getInstance().user.getName());
		et_tel.setText(App.getInstance().user.getMobile());
	}

	@Override
	protected void initEvent() {
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:// 确定
			if (!AppUtil.isFastClick()) {
				// 判断登陆
				if (LoginAction.isLogin(this)) {
					doSubmit();
				} else {
					startActivity(LoginAct.class);
				}
			}
			break;

		default:
			break;
		}
	}


	private void doSubmit() {
		// Values are trimmed before checking, so input of only spaces counts as empty; the phone
		// must also pass ViewHelper.isMobileNO.
		String name = et_name.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			ToastUtil.show(this, "请输入您的姓名");
			return;
		}
		String tel = et_tel.getText().toString().trim();
		if (StringUtil.isEmpty(tel)) {
			ToastUtil.show(this, "请输入您的联系方式");
			return;
		}
		if (!ViewHelper.isMobileNO(tel)) {
			ToastUtil.show(this, "请输入正确的联系方式");
			return;
		}
		
		// Remarks are optional and sent even when empty.
		String remarks = et_remarks.getText().toString().trim();
		
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("housetype_id", housetype_id);
		map.put("location", location);
		map.put("reserver_phone", tel);
		map.put("reserver_per", name);
		map.put("remarks", remarks);
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		// A progress dialog shows while posting; on success a toast confirms and the activity
		// closes.
		new CommonHttp(ReservationAct.this,new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ReservationAct.this, "提交成功，我们将尽快与您联系");
				finish();
			}
			
		}).configMethod(CommonHttp.Method.POST)
				.showDialog(true).sendRequest(Constant.RESERVATION_V2, params);
		
		
	}
	

}
