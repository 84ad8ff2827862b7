/*
 * Shows a static QR code screen built from its layout, with a back icon and a fixed title set in
 * code.
 */
package com.melvodor.client.android.ui.user;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

/***
 * 我的二维码
 */
public class MyCodeAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_code);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("我的二维码");
	}

	@Override
	protected void initEvent() {
	}

}
