/*
 * Shows the bill detail layout with a back control and a fixed title. It loads no data and handles
 * no events.
 */
package com.melvodor.client.android.ui.user;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

public class BillDetailAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill_detail);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("账单详情");
	}

	@Override
	protected void initEvent() {
	}
}
