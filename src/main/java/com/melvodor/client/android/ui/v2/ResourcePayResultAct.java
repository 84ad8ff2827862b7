/*
 * Shows the screen reached after a resource payment and decides where the user goes next. initData
 * clears PayHelper's static payStatus, posts a PayResultEvent, and reads the order, enterprise,
 * amount and trade type from the launching intent. It then sets the two buttons by trade type.
 * onClick routes to the order detail, back to payment, or to the resource detail, finishing this
 * screen each time.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.retailer.RetailerOrderDetailAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.widget.LuckDrawDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class ResourcePayResultAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_order)
	private TextView btn_order;
	@ViewInject(id = R.id.btn_rebuy)
	private TextView btn_rebuy;

	private String order_id;
	private String enterprise_id;
	private String trade_type;
	private String mPayMoney;
	LuckDrawDialog drawDialog;
	LuckDrawEntity entity;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_resource_pay_result_v2);
	}

	@Override
	protected void initData() {
		initLeftIv(R.drawable.close_black, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		PayHelper.payStatus = null;
		App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
		// The caller supplies these extras; a missing extra leaves the field null, including the
		// cast Serializable "entity".
		entity=(LuckDrawEntity) getIntent().getSerializableExtra("entity");
		trade_type = getIntent().getStringExtra("trade_type");
		order_id = getIntent().getStringExtra("order_id");
		enterprise_id = getIntent().getStringExtra("enterprise_id");
		mPayMoney = getIntent().getStringExtra("mPayMoney");
		// trade_type "1" hides the order button and "2" shows it. Any other value, including "3"
		// or null, keeps the layout's own visibility and text.
		if (TextUtils.equals("1", trade_type)) {
			btn_order.setVisibility(View.GONE);
			btn_rebuy.setText(getResources().getString(
					R.string.makerstar_resource_continue_buy));
		} else if (TextUtils.equals("2", trade_type)) {
			btn_order.setVisibility(View.VISIBLE);
			btn_rebuy.setText(getResources().getString(
					R.string.makerstar_resource_continue_buy));
			
		}
		
	}

	@Override
	protected void initEvent() {
		btn_order.setOnClickListener(this);
		btn_rebuy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order: {
			// Does nothing when AppUtil.isFastClick reports a rapid repeat tap.
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(this,
						RetailerOrderDetailAct.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				finish();
			}
		}
			break;
		case R.id.btn_rebuy: {
			// For trade_type "3", rebuy reopens ResourcePayAct with from_type "2" and the same
			// enterprise, amount and order. The enterprise name comes from the static
			// PayHelper.businessName, not from this screen's intent.
			if (TextUtils.equals("3", trade_type)) {
				if (!AppUtil.isFastClick()) {
					Intent intent = new Intent(this,
							ResourcePayAct.class);
					intent.putExtra("from_type", "2");
					intent.putExtra("enterprise_id", enterprise_id);
					intent.putExtra("mPayMoney", mPayMoney);
					intent.putExtra("enterprise_name", PayHelper.businessName);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
					finish();
				}
			} else {
				if (!AppUtil.isFastClick()) {
					// Other trade types post EventNotify.PayResult to event-bus subscribers first,
					// then open the resource detail keyed by enterprise_id.
					App.EVENTBUS_ACTIVITY
							.post(new EventNotify.PayResult());
					Intent intent = new Intent(this,
							ResourceDetailV4Act.class);
					intent.putExtra("id", enterprise_id);
					startActivity(intent);
					finish();
				}
			}
		}
			break;

		default:
			break;
		}
	}

}
