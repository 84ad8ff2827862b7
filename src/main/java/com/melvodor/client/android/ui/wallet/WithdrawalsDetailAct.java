/*
 * Shows the details of a finished withdrawal: the account, real name and amount from intent extras
 * appear in three text views, and the Done button closes the screen.
 */
package com.melvodor.client.android.ui.wallet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 提现详情
 */
public class WithdrawalsDetailAct extends BaseAct {

    @ViewInject(id = R.id.btn_done)
    private Button btn_done;
    @ViewInject(id = R.id.tv_apliy_name)
    private TextView tv_apliy_name;
    @ViewInject(id = R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(id = R.id.tv_apliy_money)
    private TextView tv_apliy_money;
    private String alipay_name;
    private String user_name;
    private String alipay_money;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdrawals_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_wallet_record_detail));
        // Posts a WithdrawEvent to App.EVENTBUS_ACTIVITY each time this screen initialises its
        // data, before any extras are read.
        App.EVENTBUS_ACTIVITY.post(new EventNotify.WithdrawEvent());
        alipay_name = getIntent().getStringExtra("alipay_account");
        user_name = getIntent().getStringExtra("real_name");
        alipay_money = getIntent().getStringExtra("money");
        tv_apliy_name.setText(alipay_name);
        tv_user_name.setText(user_name);
        // Only the amount is formatted with ViewHelper.getShowPrice; the account and name are
        // shown exactly as passed.
        tv_apliy_money.setText(ViewHelper.getShowPrice(alipay_money));
    }

    @Override
    protected void initEvent() {
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
