/*
 * Collects an amount and a remark for a payment to the enterprise whose id and name arrive in the
 * intent. It checks that the amount is a positive number and forwards everything to ResourcePayAct
 * with from_type "1". The form closes on a PayResultEvent, so it is gone once the payment flow
 * reports back.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

public class DiscountPayAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.et_amount)
    private EditText et_amount;
    @ViewInject(id = R.id.btn_pay)
    private Button btn_pay;
    @ViewInject(id = R.id.et_remark)
    private EditText et_remark;

    private String enterprise_id;
    private String enterprise_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_discount_pay);
    }

    @Override
    protected void initData() {
        // The back arrow goes through onBackPressed so that the soft keyboard is hidden on that
        // path too.
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_resource_order_sure));
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        enterprise_name = getIntent().getStringExtra("enterprise_name");
        ViewHelper.setPricePoint(et_amount);
    }

    @Override
    protected void initEvent() {
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay://支付
                // Empty input shows a toast; otherwise the text is parsed, so "0" or "0.00" gives
                // the invalid-amount toast and "12.5" passes.
                String price = et_amount.getText().toString().trim();
                if (StringUtil.isEmpty(price)) {
                    ToastUtil.show(this, R.string.makerstar_resource_input_money);
                    break;
                }
                if (Double.parseDouble(price) <= 0) {
                    ToastUtil.show(this, R.string.makerstar_resource_money_vidate);
                    break;
                }
                Intent intent = new Intent(this, ResourcePayAct.class);
                intent.putExtra("from_type", "1");
                // The trimmed text is forwarded as typed, not the parsed double.
                intent.putExtra("mPayMoney", price);
                intent.putExtra("remarks", et_remark.getText().toString().trim());
                intent.putExtra("enterprise_id", enterprise_id);
                intent.putExtra("enterprise_name", enterprise_name);
                startActivity(intent);
                break;
        }
    }

    /**
     * Closes this form once a payment result is posted, so going back does not return to a
     * finished order.
     */
    public void onEvent(PayResultEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling, and finish() makes sure the
        // screen closes.
        super.onBackPressed();
        ViewHelper.hideSoftInputFromWindow(this);
        finish();
    }
}
