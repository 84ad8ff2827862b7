/*
 * Shows the activity_job_mail layout under the 邮箱 (mail) title with the left top-bar icon, and it
 * loads no data and sets no listeners.
 */
package com.melvodor.client.android.ui.mainv4;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

/**
 * 邮箱界面
 */
public class JobMailAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_job_mail);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("邮箱");
	}

	@Override
	protected void initEvent() {
	}

}
