/*
 * Second step of card binding: it takes the card number passed from BindCardAct, shows the bank
 * name and card type looked up locally, and collects the cardholder's name. On tap, saveMemberBank
 * posts card number, bank, type and holder to the save-bank endpoint. On success it posts a
 * BindCardEvent on App.EVENTBUS_ACTIVITY and opens WithdrawalsCenterv3Act with the returned
 * MemberBank.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BankInfo;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MemberBank;
import com.melvodor.client.android.util.BankHelper;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BindCard2Act extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_bind)
    private Button btn_bind;
    @ViewInject(id = R.id.tv_card_type)
    private TextView tv_card_type;
    @ViewInject(id = R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(id = R.id.cardholder_name)
    private EditText cardholder_name;

    private BankHelper bankHelper;
    /**
     * May be null when BankHelper does not recognise the number; the labels then keep their layout
     * text and empty strings are sent.
     */
    private BankInfo bankInfo;

    /**
     * Card number without spaces, read from the "card_no" extra that BindCardAct sets.
     */
    private String card_no;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_card2);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("绑定银行卡");
        card_no = getIntent().getStringExtra("card_no");
        bankHelper = new BankHelper(this);
        bankInfo = bankHelper.getBankInfo(card_no);

        if (bankInfo != null) {
            tv_card_type.setText(bankInfo.getCard_type());
            tv_bank_name.setText(bankInfo.getBank_name());
        }
    }

    @Override
    protected void initEvent() {
        // This listener stays attached until the first edit, so a tap before typing reaches
        // saveMemberBank, whose empty-name check stops it.
        btn_bind.setOnClickListener(this);
        cardholder_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name detaches the click listener and swaps the background; any text
                // reattaches the listener.
                if (s == null || s.length() <= 0) {
                    btn_bind.setOnClickListener(null);
                    btn_bind.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                } else {
                    btn_bind.setBackground(getResources().getDrawable(R.drawable.shape_btn_disable));
                    btn_bind.setOnClickListener(BindCard2Act.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                saveMemberBank();
                break;
            default:
                break;
        }
    }

    /**
     * 保存银行卡
     */
    private void saveMemberBank() {
        // Trimming means a name of only spaces counts as empty and shows the prompt toast.
        String card_holder = cardholder_name.getText().toString().trim();
        if (StringUtil.isEmpty(card_holder)) {
            ToastUtil.show(this, "请填写持卡人姓名");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("card_no", card_no);
        map.put("bank", bankInfo != null ? bankInfo.getBank_name() : "");
        map.put("type", bankInfo != null ? bankInfo.getCard_type() : "");
        map.put("card_holder", card_holder);
        AjaxParams params = new AjaxParams();
        // The four fields travel as one "params" form value built by
        // RequestParamsUtil.getHttpParamsV2.
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
            }

            @Override
            public void onBusinessFail(JSONObject jb, Bundle bundle) {
                super.onBusinessFail(jb, bundle);
            }

            @Override
            public void onBusinessSuccess(JSONObject jb, Bundle bundle) {
                //绑定银行卡成功
                ToastUtil.show(BindCard2Act.this, "绑定成功");
                App.EVENTBUS_ACTIVITY.post(new EventNotify.BindCardEvent());

                // Assumes the success JSON carries a "data" object matching MemberBank.
                MemberBank memberBank = new Gson().fromJson(jb.opt("data").toString(), MemberBank.class);
                Intent it = new Intent(BindCard2Act.this, WithdrawalsCenterv3Act.class);
                it.putExtra("memberBank", memberBank);
                startActivity(it);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).showToast(false).sendRequest(Constant.SAVE_MEMBER_BANK, params);
    }

    /**
     * Closes this step when a BindCardEvent reaches this method, such as the one posted above on
     * success.
     */
    public void onEvent(EventNotify.BindCardEvent bindCardEvent) {
        finish();
    }
}
