/*
 * First step of changing the pay password: the user types the current pay password and the server
 * checks it. The PasswordView completion callback sends the check. On success
 * ModifyPayPassword2Act opens in mode "1" with the plain-text current password as old_pwd, and
 * this screen finishes.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.PasswordView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description: 验证密码框
 */
public class ModifyPayPasswordAct extends BaseAct {

	@ViewInject(id = R.id.modify_title)
	private TextView modify_title;
	@ViewInject(id = R.id.password_view)
	private PasswordView password_view;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_password);
	}

	@Override
	protected void initData() {
		initLeftIv(0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initTextTitle(getResources().getString(R.string.makerstar_pay_setting_password)); 
		password_view.setHidePassword(true);
		password_view.cleanEdit();
		modify_title.setText(getResources().getString(R.string.makerstar_pay_setting_validate)); 
		password_view.setListener(new PasswordView.PasswordListener() {

			@Override
			public void onInputComplete(String passWord) {
				password_view.clearFocus();
				validatePwd(passWord);
			}
		});
	}
	
	/**
	 * 接口调用请求
	 * 验证支付密码
	 */
	protected void validatePwd(final String passWord) {
		// The password is hashed as MD5 of the user id followed by the password, the same form
		// ModifyPayPassword3Act uses for old_pwd and new_pwd.
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId()+passWord));
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// 验证成功的话  跳转到设置密码页面
				Intent intent =new Intent(ModifyPayPasswordAct.this,ModifyPayPassword2Act.class);
				// The plain text, not the hash, is forwarded, because ModifyPayPassword3Act
				// compares it with the new entry and hashes it itself.
				intent.putExtra("old_pwd", passWord);
				// "1" puts the later steps in change mode, which sends old_pwd rather than a
				// captcha.
				intent.putExtra("type", "1");
				startActivity(intent);
				finish();
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.VALIDATE_PWD, params);
	
	}

	@Override
	protected void initEvent() {
	}
	
	public void cleanEdit(){
		password_view.cleanEdit();
	}
	
	@Override
	public void onBackPressed() {
		// Back skips any confirmation: it calls getLockTime, hides the keyboard and finishes at
		// once.
		password_view.getLockTime();
		ViewHelper.hideSoftInputFromWindow(this);
		finish();
	}
}
