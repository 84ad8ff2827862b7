/*
 * Result screen shown after an order payment. It inflates the result layout, then sets a left
 * image and a title through base-class helpers. The fields are bound from that layout by id
 * through the ViewInject annotation.
 */
package com.melvodor.client.android.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderPayResultAct extends BaseAct implements View.OnClickListener {

	@SuppressWarnings("unused")
	@ViewInject(id = R.id.result_type)
	private TextView result_type;

	@ViewInject(id = R.id.result_button)
	private Button result_button;

	@SuppressWarnings("unused")
	@ViewInject(id = R.id.result_amount)
	private TextView result_amount;

	@SuppressWarnings("unused")
	@ViewInject(id = R.id.result_icon)
	private ImageView result_icon;
	@SuppressWarnings("unused")
	@ViewInject(id = R.id.result_text)
	private TextView result_text;

	@Override
	protected void initView() {
		// The result views named in the ViewInject ids belong to this layout.
		setContentView(R.layout.activity_order_pay_result);
	}

	@Override
	protected void initData() {
		initLeftIv();
		// The escaped string is the literal title text shown for this screen.
		initTextTitle("\u652f\u4ed8\u6210\u529f");
	}

	@Override
	protected void initEvent() {

	}

	@Override
	public void onClick(View v) {
	}
}
