/*
 * Shows the text stored in the static Comm.result, beneath a title bar titled "二维码" that has a
 * left icon; the screen registers no event handlers.
 */
package com.melvodor.client.android.ui.search;

import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.zxing.Comm;

import net.tsz.afinal.annotation.view.ViewInject;

public class QrResultAct extends BaseAct {

	@ViewInject(id = R.id.tv_qr_result)
	private TextView tv_qr_result;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_qr_result);
	}

	@Override
	protected void initData() {
		initTextTitle("二维码");
		initLeftIv();

		tv_qr_result.setText(Comm.result);
	}

	@Override
	protected void initEvent() {

	}

}
