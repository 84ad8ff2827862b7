/*
 * Menu for a member whose pay password is set. One row opens ModifyPayPasswordAct, and the other
 * starts the reset path at VerificationPhoneAct. This page stays open, so back returns to it.
 */
package com.melvodor.client.android.ui.wallet;

import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;

/**
 * 支付密码管理：已设置支付密码时进入，可修改（先验证原密码）或忘记后凭短信验证码重置
 */
public class PasswordCenterAct extends BaseAct implements View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_password_center);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_pay_setting_password));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.modify_layout).setOnClickListener(this);
		findViewById(R.id.forget_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that AppUtil.isFastClick flags is ignored, so a quick double tap does not open the
		// page twice.
		if (AppUtil.isFastClick()) {
			return;
		}
		// Taps on any other view fall through with no action.
		switch (v.getId()) {
			case R.id.modify_layout:
				startActivity(ModifyPayPasswordAct.class);
				break;
			case R.id.forget_layout:
				startActivity(VerificationPhoneAct.class);
				break;
		}
	}
}
