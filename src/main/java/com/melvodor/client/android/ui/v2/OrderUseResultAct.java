/*
 * Shows the result of using (writing off) an order. On start it posts an OrderWriteOffEvent and
 * fills the time and merchant lines from the intent's write_off_date and enterprise_name extras.
 * Its button opens the order's detail screen and closes this one.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单使用结果
 * 
 */
public class OrderUseResultAct extends BaseAct {

	@ViewInject(id = R.id.btn_see_order)
	private TextView btn_see_order;

	@ViewInject(id = R.id.tv_order_time)
	private TextView tv_order_time;

	@ViewInject(id = R.id.tv_order_merchant)
	private TextView tv_order_merchant;

	private String order_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_use_result);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.resource_order_use_result));
		// The event is posted as soon as this screen initialises, so any listener for write-offs
		// can update without waiting for a click.
		App.EVENTBUS_ACTIVITY.post(new EventNotify.OrderWriteOffEvent());
		order_id = getIntent().getStringExtra("order_id");
		tv_order_time.setText(String.format(getResources().getString(R.string.resource_order_use_time), getIntent().getStringExtra("write_off_date")));
		tv_order_merchant.setText(String.format(getResources().getString(R.string.resource_order_use_merchant), getIntent().getStringExtra("enterprise_name")));
	}

	@Override
	protected void initEvent() {
		btn_see_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick guards against opening the detail screen twice on rapid taps.
				if (!AppUtil.isFastClick()) {
					Intent intent = new Intent(OrderUseResultAct.this,
							MyResourceOrderDetailAct.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
					// Finishing here means pressing back on the detail screen skips this result
					// page.
					finish();
				}
			}
		});
	}
}
