/*
 * Collects a space-booking form (name, phone, ID number and head count) and gates the submit
 * button on a checkbox and the logged-in user's profile. The button is enabled only while the box
 * is checked and the App's user has a non-empty name, email and mobile; unchecking it disables the
 * button. On submit, onClick reads the four fields and stops at the first failed check with a
 * toast.
 */
package com.melvodor.client.android.ui.space;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

public class FromAct extends BaseAct implements View.OnClickListener{
	@ViewInject(id=R.id.et_user_name)
	EditText et_user_name;
	@ViewInject(id=R.id.et_user_phone)
	EditText et_user_phone;
	@ViewInject(id=R.id.et_user_certify)
	EditText et_user_certify;
	@ViewInject(id=R.id.et_user_total)
	EditText et_user_total;
	@ViewInject(id=R.id.checkbox)
	CheckBox checkbox;
	@ViewInject(id=R.id.submit)
	Button submit;
	
	/**
	 * Read from the launching intent's "id" extra in initData.
	 */
	String id;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_from);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("空间认筹");
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void initEvent() {
		// A tap on the checkbox fires both handlers. onCheckedChanged below checks the user
		// profile, and onClick applies the same profile check before enabling submit.
		checkbox.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				User user = App.getInstance().user;
				if (isChecked) {
					// With an incomplete profile the handler returns without touching the button,
					// so it keeps its current state.
					if(TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(user.getEmail())
							|| TextUtils.isEmpty(user.getMobile())){
						return ;
					}
					submit.setBackgroundResource(R.drawable.shape_main_btn);
					submit.setEnabled(true);
					
				} else {
					// Unchecking disables the button whatever the profile holds.
					submit.setBackgroundResource(R.drawable.shape_unable_btn);
					submit.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// By the time onClick runs the checkbox has already toggled, so isChecked gives the new
		// state; this branch repeats the change listener's logic, so the two must be changed
		// together.
		case R.id.checkbox:
			if (checkbox.isChecked()) {
				User user = App.getInstance().user;
				if(TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(user.getEmail())
						|| TextUtils.isEmpty(user.getMobile())){
					break;
				}
				submit.setBackgroundResource(R.drawable.shape_main_btn);
				submit.setEnabled(true);
			} else {
				submit.setBackgroundResource(R.drawable.shape_unable_btn);
				submit.setEnabled(false);
			}
			break;
		case R.id.submit:
			String name = et_user_name.getText().toString();
			String phone = et_user_phone.getText().toString();
			String certify = et_user_certify.getText().toString();
			String total = et_user_total.getText().toString();
			// Checks run in field order and each failure returns, so only the first problem is
			// shown; an empty name with a bad phone reports only the name. A phone must be
			// non-empty and also pass ViewHelper.isMobileNO.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(this, "姓名不能为空");
				return;
			} else if (TextUtils.isEmpty(phone)){
				ToastUtil.show(this, "电话不能为空");
				return;
			} else if (!ViewHelper.isMobileNO(phone)) {
				ToastUtil.show(this, "电话号码不正确");
				return;
			} else if (TextUtils.isEmpty(certify)) {
				ToastUtil.show(this, "身份证号码不能为空");
				return;
			} else if (TextUtils.isEmpty(total)) {
				ToastUtil.show(this, "办公人数不能为空");
				return;
			}
			break;
		}
		
	}
	
	
}
