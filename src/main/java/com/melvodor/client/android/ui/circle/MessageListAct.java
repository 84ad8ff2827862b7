/*
 * Only inflates the private-message list layout and sets the back icon and the "私信" title;
 * initEvent attaches nothing.
 */
package com.melvodor.client.android.ui.circle;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

/**
 * 私信列表
 */
public class MessageListAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message_list);
	}

	@Override
	protected void initData() {
		initLeftIv();
        initTextTitle("私信");
	}

	@Override
	protected void initEvent() {
		
	}
}
