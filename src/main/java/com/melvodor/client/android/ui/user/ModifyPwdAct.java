/*
 * Changes the user's password. doModify checks the three fields locally and, if every check
 * passes, posts the old and new passwords with the token to REQ_PWD. On success it shows a toast
 * and closes the screen.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPwdAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.et_old_pwd)
	private EditText et_old_pwd;
	@ViewInject(id = R.id.et_new_pwd)
	private EditText et_new_pwd;
	@ViewInject(id = R.id.et_new_pwd2)
	private EditText et_new_pwd2;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_pwd);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		initLeftIv();
		initTextTitle(getCustomTitle());
		findViewById(R.id.btn_modify_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_pwd:
			if (AppUtil.isFastClick()) {
				return;
			}
			doModify();
			break;
		}
	}

	private void doModify() {
		String oldP = ViewHelper.getTextViewContent(et_old_pwd);
		String newP = ViewHelper.getTextViewContent2(et_new_pwd);
		String newP2 = ViewHelper.getTextViewContent2(et_new_pwd2);
		// isPassword is applied to both new fields before the empty and length checks, so
		// whichever check fails first decides the toast shown.
		if (!ViewHelper.isPassword(newP)) {
			ToastUtil.show(this, R.string.pwd_invalid);
			return;
		}
		if (!ViewHelper.isPassword(newP2)) {
			ToastUtil.show(this, R.string.pwd_invalid);
			return;
		}
		if (StringUtil.isEmpty(oldP) || StringUtil.isEmpty(newP)
				|| StringUtil.isEmpty(newP2)) {
			ToastUtil.show(this, R.string.pwd_not_null);
			return;
		}
		// Each of the three values, the old one included, must have at least 6 characters.
		if (oldP.length() < 6 || newP.length() < 6 || newP2.length() < 6) {
			ToastUtil.show(this, R.string.pwd_invalid);
			return;
		}
		// Both entries must match, e.g. "abc123" and "abc124" stop here with pwd_not_equal.
		if(!TextUtils.equals(newP, newP2)){
			ToastUtil.show(this, R.string.pwd_not_equal);
			return;
		}
		// The new password must differ from the old one.
		if(TextUtils.equals(oldP, newP)){
			ToastUtil.show(this, R.string.makerstar_modifypass_two);
			return;
		}

		// Only the old and new passwords are sent; the confirmation is checked only on the device.
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("old_pwd", oldP).add("new_pwd", newP).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ModifyPwdAct.this, R.string.makerstar_modifypass_success);
				finish();
			}
		}).sendRequest(Constant.REQ_PWD, params);
	}

	/**
	 * Protected so a subclass can supply a different title; initEvent reads it.
	 */
	protected String getCustomTitle() {
		return getString(R.string.modify_pwd);
	}
}
