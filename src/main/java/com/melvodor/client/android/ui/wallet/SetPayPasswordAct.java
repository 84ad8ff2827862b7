/*
 * Entry page for a member with no pay password: one button opens VerificationPhoneAct. It uses the
 * same title string as PasswordCenterAct.
 */
package com.melvodor.client.android.ui.wallet;

import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;

/**
 * 设置支付密码：还没有支付密码时进入。先凭短信验证码验证身份（VerificationPhoneAct），
 * 再输入两次新密码（ModifyPayPassword2Act、ModifyPayPassword3Act）
 */
public class SetPayPasswordAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_pay_password);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_pay_setting_password));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that AppUtil.isFastClick flags does nothing.
				if (!AppUtil.isFastClick()) {
					startActivity(VerificationPhoneAct.class);
					// Finishing here means back from the verification step does not return to this
					// page.
					finish();
				}
			}
		});
	}
}
