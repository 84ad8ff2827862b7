/*
 * Confirms the quantity of an order before payment. initData reads the product and price extras
 * and shows the unit price and a starting total for a count of 1, formatted by pay_type. It also
 * seeds mPayPoint and mPayMoney. The two stepper buttons call refresh, which recomputes the total
 * and those two fields for the new count. The pay button hands the current values to CommonPayAct,
 * and a PayResultEvent closes the screen.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 购买
 */
public class ChoiceNumberAct extends BaseAct implements View.OnClickListener {


    @ViewInject(id = R.id.btn_plus)
    private ImageView btn_plus;
    @ViewInject(id = R.id.btn_add)
    private ImageView btn_add;
    @ViewInject(id = R.id.tv_count)
    private TextView tv_count;
    @ViewInject(id = R.id.tv_product_name)
    private TextView tv_product_name;
    @ViewInject(id = R.id.tv_product_price)
    private TextView tv_product_price;
    @ViewInject(id = R.id.tv_totel_price)
    private TextView tv_totel_price;
    @ViewInject(id = R.id.btn_pay)
    private Button btn_pay;
    private String product_name;//商品名称
    private String pay_type;//1代表积分兑换,2代表创业基金,3代表人民币,4代表免费,5代表人民币加积分
    private String point;//积分
    private String price;//价格
    private String resource_id;//兑换资源Id
    private String resource_name;
    /**
     * Quantity chosen by the user. It starts at 1, so the first totals equal the unit price, and
     * refresh keeps it at 1 or more.
     */
    private int count = 1;
    /**
     * Point total for the current count, as a string. It is set only for pay_type 1 and 5, stays
     * null otherwise, and is forwarded to CommonPayAct.
     */
    private String mPayPoint;
    /**
     * Money total for the current count. For pay_type 2, 3 and 5 it first holds the raw price
     * extra, until refresh replaces it with getShowPrice of price times count.
     */
    private String mPayMoney;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choice_number);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("确认订单");
        resource_id = getIntent().getStringExtra("id");
        resource_name = getIntent().getStringExtra("name");
        product_name = getIntent().getStringExtra("product_name");
        pay_type = getIntent().getStringExtra("pay_type");
        point = getIntent().getStringExtra("point");
        price = getIntent().getStringExtra("price");
        tv_product_name.setText(product_name);
        //支付类型 1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
        if (StringUtil.isNotEmpty(pay_type)) {
            //支付类型 1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
            switch (Integer.parseInt(pay_type)) {
                // With a count of 1 the unit price and the total are the same, so both views get
                // the same text.
                case 1:
                    tv_product_price.setText(point + "积分");
                    tv_totel_price.setText(point + "积分");
                    mPayPoint = point;
                    break;
                case 2:
                    tv_product_price.setText(ViewHelper.getShowPrice(price) + "创业基金");
                    tv_totel_price.setText(ViewHelper.getShowPrice(price) + "创业基金");
                    mPayMoney = price;
                    break;
                case 3:
                    tv_product_price.setText(ViewHelper.getShowPrice(price) + "元");
                    tv_totel_price.setText(ViewHelper.getShowPrice(price) + "元");
                    mPayMoney = price;
                    break;
                // Free items carry no amount, so mPayPoint and mPayMoney stay unset.
                case 4:
                    tv_product_price.setText("免费");
                    tv_totel_price.setText("免费");
                    break;
                // Type 5 shows only the money part, although both the point total and the money
                // total are recorded.
                case 5:
                    tv_product_price.setText(ViewHelper.getShowPrice(price) + "元");
                    tv_totel_price.setText(ViewHelper.getShowPrice(price) + "元");
                    mPayPoint = point;
                    mPayMoney = price;
                    break;
                default:
                    break;
            }
        }
        tv_count.setText(count + "");
    }

    @Override
    protected void initEvent() {
        btn_plus.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Passes the totals computed for the current count. No product_service extra is
                // added here.
                Intent intent = new Intent(this, CommonPayAct.class);
                intent.putExtra("id", resource_id);
                intent.putExtra("name", resource_name);
                intent.putExtra("product_name", product_name);
                intent.putExtra("pay_type", pay_type);
                intent.putExtra("mPayPoint", mPayPoint);
                intent.putExtra("mPayMoney", mPayMoney);
                startActivity(intent);
                break;
            case R.id.btn_plus:
                refresh(0);
                break;
            case R.id.btn_add:
                refresh(1);
                break;
            default:
                break;
        }
    }

    /**
     * Applies one step (0 decrements, 1 increments, any other value changes nothing), then
     * recomputes the total for pay_type. Example: pay_type 1 with point "10" and count 3 shows
     * "30积分" and sets mPayPoint to "30". Pay_type 3 with price "9.9" and count 2 shows
     * getShowPrice(19.8).
     */
    public void refresh(int type) {
        switch (type) {
            case 0:
                count--;
                break;
            case 1:
                count++;
                break;
            default:
                break;
        }
        // Decrementing from 1 gives 0, which is raised back to 1, so the quantity never drops
        // below one.
        if (count <= 0) {
            count = 1;
        }
        tv_count.setText(count + "");
        //支付类型 1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
        if (StringUtil.isNotEmpty(pay_type)) {
            //支付类型 1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
            switch (Integer.parseInt(pay_type)) {
                case 1:
                    tv_totel_price.setText((Integer.parseInt(point) * count) + "积分");
                    mPayPoint = (Integer.parseInt(point) * count) + "";
                    break;
                case 2:
                    tv_totel_price.setText(ViewHelper.getShowPrice(Double.parseDouble(price) * count)+ "创业基金");
                    // mPayMoney stores the formatted total, the same text that is shown, not the
                    // raw product.
                    mPayMoney = ViewHelper.getShowPrice(Double.parseDouble
                    (price) * count);
                    break;
                case 3:
                    tv_totel_price.setText(ViewHelper.getShowPrice(Double.parseDouble(price ) * count) + "元");
                    mPayMoney = ViewHelper.getShowPrice(Double.parseDouble(price) * count);
                    break;
                // Free items keep the same label for any count, and no amount field is touched.
                case 4:
                    tv_totel_price.setText("免费");
                    break;
                case 5:
                    tv_totel_price.setText(ViewHelper.getShowPrice(Double.parseDouble(price) * count) + "元");
                    mPayPoint = (Integer.parseInt(point) * count) + "";
                    mPayMoney = ViewHelper.getShowPrice(Double.parseDouble(price) * count);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Finishes this screen when a PayResultEvent is delivered to it.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }
}
