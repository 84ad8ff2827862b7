/*
 * Shows a payment result built entirely from Intent extras, after posting a PayResultEvent on
 * App.EVENTBUS_ACTIVITY. The pay_type code selects the method text, the amount label and whether
 * the amount gets the 元 suffix. The button returns to ResourceDetailV2Act for the same enterprise
 * and closes this screen.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.v2.ResourceDetailV2Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class PaySuccessAct extends BaseAct {

    @ViewInject(id=R.id.resource_name)
    private TextView resource_name;

    @ViewInject(id=R.id.pay_type)
    private TextView pay_type;

    @ViewInject(id=R.id.tv_pay_price_label)
    private TextView tv_pay_price_label;

    @ViewInject(id=R.id.tv_pay_price)
    private TextView tv_pay_price;

    @ViewInject(id=R.id.create_time)
    private TextView create_time;

    @ViewInject(id=R.id.btn_all_product)
    private Button btn_all_product;

    /**
     * Kept from the Intent so the button can reopen the resource detail for the same enterprise.
     */
    private String enterprise_id;

    private String ent_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_success);
        initLeftIv();
        this.initTextTitle("支付结果");
    }

    @Override
    protected void initData() {
        // Posted each time initData runs, before any extras are read.
        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        ent_name = getIntent().getStringExtra("ent_name");
        String pay_type = getIntent().getStringExtra("pay_type");
        resource_name.setText(ent_name);
        String pay_price = getIntent().getStringExtra("pay_price");
        // If pay_type is empty, the method and amount views keep their layout defaults.
        if(StringUtil.isNotEmpty(pay_type)){
            // Codes 1 and 2 show the bare amount. Codes 3, 4 and 5 append 元. For example, code 4
            // with pay_price "12.5" shows "12.5元", and an empty price shows "0元".
            switch (Integer.parseInt(pay_type)){
                case 1:
                    this.pay_type.setText("积分支付");
                    this.tv_pay_price_label.setText("积分");
                    this.tv_pay_price.setText(StringUtil.isEmpty(pay_price) ? "0" : pay_price);
                    break;

                case 2:
                    this.pay_type.setText("创业基金支付");
                    this.tv_pay_price_label.setText("创业基金");
                    this.tv_pay_price.setText(StringUtil.isEmpty(pay_price) ? "0" : pay_price);
                    break;

                case 3:
                    this.pay_type.setText("个人钱包");
                    this.tv_pay_price_label.setText("支付金额");
                    this.tv_pay_price.setText((StringUtil.isEmpty(pay_price) ? "0" : pay_price) +"元");
                    break;

                case 4:
                    this.pay_type.setText("微信支付");
                    this.tv_pay_price_label.setText("支付金额");
                    this.tv_pay_price.setText((StringUtil.isEmpty(pay_price) ? "0" : pay_price) +"元");
                    break;

                case 5:
                    this.pay_type.setText("支付宝支付");
                    this.tv_pay_price_label.setText("支付金额");
                    this.tv_pay_price.setText((StringUtil.isEmpty(pay_price) ? "0" : pay_price) +"元");
                    break;

                // Any other number is shown the same way as code 3.
                default:
                    this.pay_type.setText("个人钱包");
                    this.tv_pay_price_label.setText("支付金额");
                    this.tv_pay_price.setText((StringUtil.isEmpty(pay_price) ? "0" : pay_price) +"元");
                    break;

            }
        }

        // The creation date is shown exactly as received.
        create_time.setText(getIntent().getStringExtra("create_date"));
    }

    @Override
    protected void initEvent() {
        btn_all_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    // CLEAR_TOP together with SINGLE_TOP makes Android reuse an existing
                    // ResourceDetailV2Act in the task. Android clears the screens above it and
                    // delivers this intent to it rather than creating a new instance.
                    Intent intent = new Intent(PaySuccessAct.this, ResourceDetailV2Act.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", enterprise_id);
                    intent.putExtra("ent_name", ent_name);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
