/*
 * Shows the result screen after a payment. It reads every value from PayHelper's static fields
 * (business, pay type, price and order id) rather than from the intent, so PayHelper must be
 * filled before this activity starts. initData clears the pending pay id, notifies other screens
 * through the activity event bus, and labels the channel and price. It also adapts the single
 * button to the business. A button click may open an order screen, depending on the business, and
 * the activity then finishes.
 */
package com.melvodor.client.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.user.SpaceOrderDetailAct;
import com.melvodor.client.android.util.AppUtil;

import java.math.BigDecimal;

import net.tsz.afinal.annotation.view.ViewInject;

public class PayResultAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_to_order)
    private Button btn_to_order;

    @ViewInject(id = R.id.tv_pay_type)
    private TextView tv_pay_type;

    @ViewInject(id = R.id.tv_pay_price)
    private TextView tv_pay_price;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_result);
    }

    @Override
    protected void initData() {

        PayHelper.payId = null;
        // Recharge and deposit payments post no PayResultEvent. Every other business does,
        // including a null payBusiness.
        if (PayHelper.payBusiness != PayHelper.PayBusiness.RECHARGE && PayHelper.payBusiness != PayHelper.PayBusiness.DEPOSIT) {
            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
        }

        initLeftIv();
        initTextTitle("支付结果");

        // Any pay type other than WX or WALLET, null included, is labelled as Alipay (支付宝).
        if (PayHelper.payType == PayHelper.PayType.WX) {
            tv_pay_type.setText("微信");
        } else if (PayHelper.payType == PayHelper.PayType.WALLET) {
            tv_pay_type.setText("钱包");
        } else {
            tv_pay_type.setText("支付宝");
        }

        // Rounds half-up to two decimals, so a price of 3.125 shows as "3.13元" and 5 shows as
        // "5.00元".
        String showPrice = new BigDecimal(PayHelper.payPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        tv_pay_price.setText(showPrice + "元");

        // CROWDBRAND removes the button entirely (GONE). Recharge and deposit below use INVISIBLE
        // instead, which keeps the button's space in the layout.
        if (PayHelper.payBusiness == PayHelper.PayBusiness.CROWDBRAND) {
            btn_to_order.setVisibility(View.GONE);
        }

        if (PayHelper.payBusiness == PayHelper.PayBusiness.RECHARGE || PayHelper.payBusiness == PayHelper.PayBusiness.DEPOSIT) {
            btn_to_order.setVisibility(View.INVISIBLE);
        }

        if (PayHelper.payBusiness == PayHelper.PayBusiness.TEAMENTERED) {
            btn_to_order.setText("返回");
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_to_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_order:
                // A rapid repeat tap returns early, before finish(), so the screen stays open.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // For these four businesses the block is skipped and the click only closes the
                // screen.
                if (PayHelper.payBusiness != PayHelper.PayBusiness.SPACEOREDER &&
                        PayHelper.payBusiness != PayHelper.PayBusiness.CROWDBRAND &&
                        PayHelper.payBusiness != PayHelper.PayBusiness.TEAMENTERED &&
                        PayHelper.payBusiness != PayHelper.PayBusiness.SHORTORDER) {

                    if (PayHelper.payBusiness == PayHelper.PayBusiness.SHORTRENT) {
                        Intent in = new Intent(PayResultAct.this, SapceOrderAct.class);
                        in.putExtra("type", "type");
                        startActivity(in);
                        // Leaving the switch here skips the order-detail launch but still reaches
                        // finish().
                        break;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", PayHelper.orderId);
                    String order_type;
                    // The detail screen gets order_type "1" for apartment orders and "2" for every
                    // other business that reaches this point.
                    if (PayHelper.payBusiness == PayHelper.PayBusiness.APARTMENT) {
                        order_type = "1";
                        bundle.putString("order_type", order_type);
                    } else {
                        order_type = "2";
                        bundle.putString("order_type", order_type);
                    }
                    startActivity(SpaceOrderDetailAct.class, bundle);
                }
        }

        // Runs after every click that passes the fast-click check, so the result screen closes
        // behind whatever screen it opened.
        finish();
    }

}
