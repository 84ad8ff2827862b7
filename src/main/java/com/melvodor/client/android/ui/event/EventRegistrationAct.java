/*
 * Collects a contact name, phone and remarks for joining an activity, submits them to
 * REGISTRATION, and then routes by the fee and any lucky-draw result. The fee arrives as the
 * "money" extra: an empty value or exactly "0.00" counts as free, which shows btn_submit and hides
 * the payment views. Any other value shows the fee and the payment views and hides btn_submit. A
 * successful response stores apply_id and then opens LuckDrawDialog, calls baomingSuccess, or goes
 * straight to PayAct or SapceOrderAct. baomingSuccess posts refresh events on both event buses and
 * then opens payment or the order list.
 */
package com.melvodor.client.android.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.crowdsourcing.PayAct;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.LuckDrawDialog;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class EventRegistrationAct extends BaseAct implements View.OnClickListener {
    /**
     * Activity id from the intent, sent as "id" in the registration request.
     */
    String id;
    /**
     * The fee is compared as text with "0.00", so a value such as "0" or "0.0" is treated as a
     * paid fee.
     */
    String money;
    @ViewInject(id = R.id.tv_money)
    TextView tv_money;
    @ViewInject(id = R.id.pay_info)
    View pay_info;
    @ViewInject(id = R.id.pay_line)
    View pay_line;

    //报名费用
    @ViewInject(id = R.id.price)
    TextView price;


    @ViewInject(id = R.id.pay_layer)
    View pay_layer;
    @ViewInject(id = R.id.et_username)
    EditText et_username;

    @ViewInject(id = R.id.et_remark)
    EditText et_remark;
    @ViewInject(id = R.id.et_phone)
    TextView et_phone;
    @ViewInject(id = R.id.btn_submit)
    Button btn_submit;

    @ViewInject(id = R.id.title)
    TextView title;

    @ViewInject(id = R.id.time)
    TextView time;

    @ViewInject(id = R.id.address)
    TextView address;
    @ViewInject(id = R.id.btn_to_sign)
    TextView btn_to_sign;

    /**
     * Registration id from the last successful response. The dialog's cancel path reads it, and it
     * is set before the dialog is shown.
     */
    String apply_id;
    LuckDrawDialog drawDialog;

    @Override
    protected void initEvent() {
        btn_submit.setOnClickListener(this);
        btn_to_sign.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_event_registration);
    }

    @Override
    protected void initData() {

        // Giving the title focus and hiding the soft keyboard keeps the input fields from taking
        // focus and raising the keyboard when the screen opens.
        title.setFocusable(true);
        title.requestFocus();
        ViewHelper.hideSoftInputFromWindow(this);
        // Confirming opens ResourceDetailV4Act for the id the dialog passes and closes this
        // screen. Cancelling continues with the normal post-registration flow, but only when a
        // registration id is held.
        drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
            @Override
            public void onConfirm(String id) {
                Intent in = new Intent(EventRegistrationAct.this, ResourceDetailV4Act.class);
                in.putExtra("id", id);
                startActivity(in);
                finish();

            }

            @Override
            public void onCancel() {
                if (StringUtil.isNotEmpty(apply_id))
                    baomingSuccess(apply_id);
            }
        });

        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_activity_register));
        money = getIntent().getStringExtra("money");
        id = getIntent().getStringExtra("id");
        title.setText(getIntent().getStringExtra("title"));
        time.setText(getResources().getString(R.string.time_show) + "：" + getIntent().getStringExtra("time"));
        address.setText(getResources().getString(R.string.address) + "：" + getIntent().getStringExtra("address"));


        // Contact fields are prefilled from the logged-in user. Without a user they stay empty,
        // and the name check in onClick blocks submission until a name is typed.
        User user = App.getInstance().user;
        if (user != null) {
            et_username.setText(user.getName());
            et_phone.setText(user.getMobile());
        }

        //判断活动费是否为0
        if (StringUtil.isNotEmpty(money)) {
            if (TextUtils.equals(money, "0.00")) {//活动费为0
                pay_info.setVisibility(View.GONE);
                pay_layer.setVisibility(View.GONE);
                pay_line.setVisibility(View.GONE);
                btn_submit.setVisibility(View.VISIBLE);
            } else {
                // For a paid activity the fee appears twice, in tv_money and in price, both
                // formatted by getShowPrice. btn_submit is hidden, which leaves btn_to_sign as the
                // submit control.
                pay_info.setVisibility(View.VISIBLE);
                tv_money.setText(ViewHelper.getShowPrice(money) + "元");
                pay_layer.setVisibility(View.VISIBLE);
                pay_line.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.GONE);


                price.setText("报名费：" + ViewHelper.getShowPrice(money) + "元");


            }
        } else {
            // A missing fee is handled like a zero fee.
            pay_info.setVisibility(View.GONE);
            pay_layer.setVisibility(View.GONE);
            pay_line.setVisibility(View.GONE);
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same check and request. Only the name is required, so the phone and
        // remarks may be sent empty.
        switch (v.getId()) {
            case R.id.btn_submit:
            case R.id.btn_to_sign:
                String n = et_username.getText().toString();
                String p = et_phone.getText().toString();
                if (TextUtils.isEmpty(n)) {
                    ToastUtil.show(EventRegistrationAct.this, "姓名不能为空");
                    return;
                }
                requestBaoming(n, p, et_remark.getText().toString());
                break;
        }
    }

    /**
     * POSTs the activity id, contact name, phone, device IMEI and remarks, plus the user token
     * added by addToken.
     */
    void requestBaoming(String name, String phone, String remarks) {
        AjaxParams params = HttpParamsBuilder.begin()
                .add("id", id)
                .add("contact", name)
                .add("phone", phone)
                .add("deviceImei", RequestParamsUtil.getImei(EventRegistrationAct.this))
                .add("remarks", remarks).addToken().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Only a free registration gets a success toast here; a paid one goes on to
                // payment.
                if (StringUtil.isNotEmpty(money) && TextUtils.equals(money, "0.00"))
                    ToastUtil.show(EventRegistrationAct.this, R.string.regsitration_success);

                apply_id = resp.optString("id");
                // If luckDrawCouponVo is missing, optString yields an empty string and Gson
                // returns null, which selects the direct-navigation branch below.
                LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);

                if (entity != null) {
                    // An is_prize_winning value of "0" means there is no prize, so the draw dialog
                    // is skipped.
                    if (TextUtils.equals("0", entity.getIs_prize_winning())) {
                        baomingSuccess(apply_id);
                    } else {
                        // The draw dialog is offered only when the activity is free. A paid
                        // registration with a prize goes through baomingSuccess and therefore to
                        // payment.
                        if (!StringUtil.isNotEmpty(money) || TextUtils.equals(money, "0.00")) {
                            if (drawDialog != null) {
                                drawDialog.show();
                                drawDialog.setData(entity);
                            }
                        } else {
                            baomingSuccess(apply_id);
                        }
                    }
                } else {
                    // Without draw data, this branch navigates directly to payment or the order
                    // list instead of going through baomingSuccess.
                    if (StringUtil.isNotEmpty(money) && !TextUtils.equals(money, "0.00")) {
                        Intent in = new Intent(EventRegistrationAct.this, PayAct.class);
                        in.putExtra("id", apply_id);
                        in.putExtra("money", money);
                        startActivity(in);
                        finish();
                    } else {
                        Intent in = new Intent(EventRegistrationAct.this, SapceOrderAct.class);
                        in.putExtra("type", "event");
                        startActivity(in);
                        finish();
                    }
                }


            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                //激活个人中心“我的活动”列表
                App.EVENTBUS_ACTIVITY.post(new EventNotify.Compaign());
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REGISTRATION, params);
    }

    /**
     * 报名成功后执行
     *
     * @param id
     */
    public void baomingSuccess(String id) {
        //激活个人中心“我的活动”列表
        App.EVENTBUS_ACTIVITY.post(new EventNotify.Compaign());
        //激活活动详情页面的“我的活动”列表
        App.EVENTBUS.post(new EventNotify.Compaign());

        // A paid registration opens PayAct with the registration id and the fee. Unlike the free
        // branch, this screen is not finished, so it stays on the back stack.
        if (StringUtil.isNotEmpty(money) && !TextUtils.equals(money,
                "0.00")) {
            // 跳转到支付页面

            Intent in = new Intent(EventRegistrationAct.this,
                    PayAct.class);
            in.putExtra("id", id);
            in.putExtra("money", money);
            startActivity(in);
        } else {
            Intent in = new Intent(EventRegistrationAct.this, SapceOrderAct.class);
            in.putExtra("type", "event");
            startActivity(in);
            finish();
        }

    }
}
