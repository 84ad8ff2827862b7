/*
 * Collects a company's invoice details and returns them to the caller as a BillInvoice in the
 * en_data result extra. An incoming en_data extra prefills the six fields. The complete button is
 * added only when no type extra is given; it checks the fields in order and stops at the first
 * empty one with that field's own toast. When every field has text, it fills bean and returns it
 * with RESULT_OK. The back button also returns RESULT_OK with whatever bean holds at that moment.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.BillInvoice;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 企业信息
 * @ClassName: EnterpriseInfoAct
 */
public class EnterpriseInfoAct extends BaseAct {
	String type;
	
	@ViewInject(id = R.id.en_name) EditText en_name;
	@ViewInject(id = R.id.en_code) EditText en_code;
	@ViewInject(id = R.id.en_address) EditText en_address;
	@ViewInject(id = R.id.en_mobile) EditText en_mobile;
    @ViewInject(id = R.id.en_bank_name) EditText en_bank_name;
    @ViewInject(id = R.id.en_bank_number) EditText en_bank_number;
    
    /**
     * Result object shared by both handlers; it is created on the first successful completion and
     * then overwritten field by field.
     */
    BillInvoice bean;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_enterprise);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initLeftIv(R.drawable.btn_nav_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// Back reports RESULT_OK as well, passing the current bean under en_data.
				in.putExtra("en_data", bean);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		
		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_resource_invoice_personal_enterprise));
		
		type = getIntent().getStringExtra("type");
		// A non-empty type extra leaves the form without a complete button, so only the back
		// button can return.
		if(StringUtil.isEmpty(type))
			initRightTwo(0, getResources().getString(R.string.complete), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String name = en_name.getText().toString();
					String code = en_code.getText().toString();
					String address = en_address.getText().toString();
					String mobile = en_mobile.getText().toString();
					String bankName = en_bank_name.getText().toString();
					String bankNumber = en_bank_number.getText().toString();
					// Each empty field aborts with its own message, checked in the order name,
					// code, address, phone, bank name, bank account.
					if(StringUtil.isEmpty(name)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_unit_no);
						return;
					}
					if(StringUtil.isEmpty(code)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_number_no);
						return;
					}
					if(StringUtil.isEmpty(address)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_address_no);
						return;
					}
					if(StringUtil.isEmpty(mobile)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_phone_no);
						return;
					}
					if(StringUtil.isEmpty(bankName)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_bank_name_no);
						return;
					}

					if(StringUtil.isEmpty(bankNumber)){
						ToastUtil.show(EnterpriseInfoAct.this, R.string.makerstar_tab4_member_resource_invoice_enterprise_bank_account_no);
						return;
					}
					if(bean == null)
						bean = new BillInvoice();
					bean.setCompany_name(name);
					bean.setTax_identification_code(code);
					bean.setRegistered_address(address);
					bean.setRegistered_phone(mobile);
					bean.setDeposit_bank(bankName);
					bean.setBank_account(bankNumber);
					Intent in = new Intent();
					in.putExtra("en_data", bean);
					setResult(RESULT_OK, in);
					finish();
				}
			});
		
		// The prefill object is held in a local, separate from the field bean, so it fills the
		// inputs but is not the object returned by either handler.
		BillInvoice bean = (BillInvoice) getIntent().getSerializableExtra("en_data");
		
		if(bean != null){
			en_address.setText(bean.getRegistered_address());
			en_name.setText(bean.getCompany_name());
			en_code.setText(bean.getTax_identification_code());
			en_mobile.setText(bean.getRegistered_phone());
			en_bank_name.setText(bean.getDeposit_bank());
			en_bank_number.setText(bean.getBank_account());
		}
		
	}

	@Override
	protected void initEvent() {
		
	}

}
