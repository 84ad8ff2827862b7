/*
 * Lets the user open a membership. It shows the price passed in, keeps the pay button disabled
 * until the agreement checkbox is ticked, and then moves on to DepositAct with the same amount.
 * The terms link opens the url extra in a web view. When a Recharge event arrives and the type
 * extra is "type", it forwards the reservation extras to ProductAllottAct and closes itself.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 开通会员
 * 
 */
public class OpenMemberAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.checkBox)
	ImageView checkBox;

	@ViewInject(id = R.id.pay_btn)
	TextView pay_btn;

	@ViewInject(id = R.id.money)
	TextView money;

	@ViewInject(id = R.id.money_price)
	TextView money_price;

	@ViewInject(id = R.id.contact_text)
	TextView contact_text;

	@ViewInject(id = R.id.name)
	EditText name;

	@ViewInject(id = R.id.phone)
	EditText phone;

	/**
	 * Amount string from the "money" extra, shown formatted and passed on unchanged to DepositAct.
	 */
	String m;
	
	String url;
	
	/**
	 * Only the value "type" makes a Recharge event continue to ProductAllottAct.
	 */
	String type;
	
	String enterprise_id;
	
	String reserve_name;
	
	String reserve_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_open_member);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.open_member_title));
		User user = App.getInstance().user;
		// The phone field is prefilled from the logged-in user; with no user it starts empty.
		if (user != null) {
			phone.setText(user.getMobile());
		}
		m = getIntent().getStringExtra("money");
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		money_price.setText(ViewHelper.getShowPrice(m)
				+ getResources().getString(
						R.string.makerstar_resource_price_retreat));
		
		enterprise_id = getIntent().getStringExtra("enterprise_id");
		reserve_name = getIntent().getStringExtra("reserve_name");
		reserve_id = getIntent().getStringExtra("reserve_id");
		
		
		// Disabled until the checkbox is selected; the enabled state and the background drawable
		// always change together.
		pay_btn.setEnabled(false);
		pay_btn.setBackgroundResource(R.drawable.shape_member_enable);
		money.setText(ViewHelper.getShowPrice(m)
				+ getResources().getString(R.string.unit));
	}

	@Override
	protected void initEvent() {
		checkBox.setOnClickListener(this);
		pay_btn.setOnClickListener(this);
		contact_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox:
			// The image view's selected state serves as the checkbox state that the pay button
			// checks.
			checkBox.setSelected(!checkBox.isSelected());
			if (checkBox.isSelected()) {
				pay_btn.setEnabled(true);
				pay_btn.setBackgroundResource(R.drawable.shape_member_able);
			} else {
				pay_btn.setEnabled(false);
				pay_btn.setBackgroundResource(R.drawable.shape_member_enable);
			}

			break;
		case R.id.contact_text:
			Intent in = new Intent(this, CommonWebViewAct.class);
			in.putExtra("url", url);
			in.putExtra("name",
					getResources().getString(R.string.makerstar_resource_terms_of_service));
			startActivity(in);
			break;
		case R.id.pay_btn:
			// The click only acts while the checkbox is selected, and the phone number must not be
			// empty.
			if (checkBox.isSelected()) {

				name.getText().toString();
				String p = phone.getText().toString();
				if (StringUtil.isEmpty(p)) {
					ToastUtil.show(this,
							R.string.makerstar_tab4_member_visitor_tel_not_empty);
					return;
				}
				Intent intent = new Intent(this, DepositAct.class);
				intent.putExtra("money", m);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any other type value leaves this screen open and does nothing.
	 */
	public void onEvent(Recharge e) {
		if (StringUtil.isNotEmpty(type) && TextUtils.equals(type, "type")) {
			Intent intent = new Intent(this, ProductAllottAct.class);
			intent.putExtra("reserve_id", reserve_id);
			intent.putExtra("reserve_name", reserve_name);
			intent.putExtra("enterprise_id", enterprise_id);
			intent.putExtra("type", "type");
			startActivity(intent);
			finish();
		}
	}

}
