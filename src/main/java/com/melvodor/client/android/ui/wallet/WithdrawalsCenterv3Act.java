/*
 * Runs the withdrawal screen for the bank card passed in as the "memberBank" extra. On start it
 * asks the server for the withdrawal rules, and only if today's count is below the limit does it
 * then fetch the wallet balance, setting max_money to the smaller of the balance and the
 * per-withdrawal limit. A text watcher keeps the typed amount to two decimals, removes leading
 * zeros, caps it at max_money and gives the withdraw button a click listener only while the amount
 * is positive. Tapping withdraw checks that a pay password exists, asks for it in a dialog, then
 * submits the amount with a hash of the user id and password; on success it opens
 * WalletPaySuccessAct and closes this screen.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MemberBank;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.WalletPasswordDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawalsCenterv3Act extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.et_withdraw_amount)
    private EditText et_withdraw_amount;
    @ViewInject(id = R.id.btn_withdraw)
    private Button btn_withdraw;
    @ViewInject(id = R.id.btn_withdraw_all)
    private ImageView btn_withdraw_all;
    @ViewInject(id = R.id.btn_rebind)
    private ImageView btn_rebind;
    @ViewInject(id = R.id.card_layout)
    private ViewGroup card_layout;
    @ViewInject(id = R.id.card_icon)
    private ImageView card_icon;
    @ViewInject(id = R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(id = R.id.tv_card_type)
    private TextView tv_card_type;
    @ViewInject(id = R.id.tv_card_number)
    private TextView tv_card_number;
    @ViewInject(id = R.id.tv_max_amount)
    private TextView tv_max_amount;
    @ViewInject(id = R.id.card_logo)
    private ImageView card_logo;

    /**
     * Read from the intent in initData; its bank name is passed again to the success screen after
     * a withdrawal.
     */
    private MemberBank memberBank;

    /**
     * Per-withdrawal cap from the rules response; shown to the user and compared with the balance
     * to derive max_money.
     */
    private double amount_limit_once;
    private double available_balance;

    /**
     * Upper bound for the typed amount; it stays 0 until getMemberWallet succeeds, so before that
     * any positive input is replaced with ViewHelper.getShowPrice(0).
     */
    private double max_money;

    /**
     * Gson target for each entry of the card_info.txt asset: keyword is matched against the bank
     * name, and icon, logo and bg are drawable resource names.
     */
    public class CardInfo {
        private String keyword;
        private String icon;
        private String logo;
        private String bg;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdraw_center_v3);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("提现");
        // The extra is cast and dereferenced right away, so the caller must supply a non-null
        // MemberBank under this key.
        memberBank = (MemberBank)getIntent().getSerializableExtra("memberBank");
        tv_bank_name.setText(memberBank.getBank());
        tv_card_type.setText(memberBank.getType());
        tv_card_number.setText(getShowCard(memberBank.getCard_no()));

        setCardImage(memberBank.getBank());

        // Starts the request chain: rules first, and the wallet balance only from inside the rules
        // success handler.
        getWithdrawRules();

    }

    @Override
    protected void initEvent() {
        btn_withdraw_all.setOnClickListener(this);
        btn_rebind.setOnClickListener(this);
        et_withdraw_amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates to two decimals, e.g. "12.345": length 6, dot at 2, 6-1-2=3 > 2, so
                // the text becomes subSequence(0,5) = "12.34". setText re-enters this watcher with
                // the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_withdraw_amount.setText(s);
                        et_withdraw_amount.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the caret placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_withdraw_amount.setText(s);
                    et_withdraw_amount.setSelection(2);
                }

                // A leading zero not followed by a dot drops everything after it, e.g. "05"
                // becomes "0" with the caret at 1.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    et_withdraw_amount.setText(s.subSequence(0, 1));
                    et_withdraw_amount.setSelection(1);
                } else {
                    // Positive amounts switch to the large 34sp font; empty or zero input falls to
                    // the else branch below.
                    if(s != null && s.length() > 0 && Double.parseDouble(s.toString().trim()) > 0){
                        et_withdraw_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                        // At or above max_money the withdraw-all icon is selected; above it the
                        // text is replaced, e.g. max 500 and typed 600 gives getShowPrice(500),
                        // and that setText runs the watcher again with the capped value.
                        if(Double.parseDouble(s.toString().trim()) >= max_money){
                            if(Double.parseDouble(s.toString().trim()) > max_money){
                                et_withdraw_amount.setText(ViewHelper.getShowPrice(max_money));
                                et_withdraw_amount.setSelection(ViewHelper.getShowPrice(max_money).length());
                            }
                            btn_withdraw_all.setSelected(true);
                        }else{
                            btn_withdraw_all.setSelected(false);
                        }
                        if(Double.parseDouble(s.toString().trim()) > 0){
                            btn_withdraw.setBackground(getResources().getDrawable(R.drawable.shape_btn_disable));
                            // Attaching the activity here is what makes the btn_withdraw case in
                            // onClick reachable, since initEvent registers no listener for that
                            // button.
                            btn_withdraw.setOnClickListener(WithdrawalsCenterv3Act.this);
                        }else{
                            btn_withdraw.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                            btn_withdraw.setOnClickListener(null);
                        }
                    }else{
                        // Empty or zero input: restores the 16sp hint size, clears the
                        // withdraw-all selection and detaches the withdraw listener.
                        btn_withdraw_all.setSelected(false);
                        et_withdraw_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        btn_withdraw.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                        btn_withdraw.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Parses the asset list and uses the first entry whose keyword appears inside the bank name;
     * if none matches, the card views keep their layout images.
     */
    private void setCardImage(String name){

        String fastStr = ViewHelper.getFromAssets(this, "card_info.txt");
        Type listType = new TypeToken<List<CardInfo>>() {}.getType();
        List<CardInfo> fastList = new Gson().fromJson(fastStr, listType);
        for(int i = 0; i < fastList.size(); i++){
            if(name.contains(fastList.get(i).getKeyword())){
                // getIdentifier resolves the stored names to drawable ids in this app's package at
                // runtime.
                int bg = getResources().getIdentifier(fastList.get(i).getBg(), "drawable", getPackageName());
                int icon = getResources().getIdentifier(fastList.get(i).getIcon(), "drawable", getPackageName());
                int logo = getResources().getIdentifier(fastList.get(i).getLogo(), "drawable", getPackageName());
                card_layout.setBackgroundResource(bg);
                card_icon.setImageResource(icon);
                card_logo.setImageResource(logo);
                break;
            }
        }
    }

    /**
     * 获取提现规则
     */
    private void getWithdrawRules() {
        AjaxParams params = new AjaxParams();
        // The rules request sends an empty parameter map through the V2 helper.
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bunde) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    // The server reports how many withdrawals were made today and how many are
                    // allowed.
                    int has_withdraw_count = jso.optInt("has_withdraw_count");
                    int amount_limit_count = jso.optInt("amount_limit_count");
                    amount_limit_once = jso.optDouble("amount_limit_once");
                    // The limit is concatenated as a raw double, so 5000 shows as "5000.0".
                    tv_max_amount.setText("最多一次可提现" + amount_limit_once + "元，具体到账时间以银行时间为准");
                    // When the counts are equal a blocking dialog is shown and the wallet is not
                    // fetched, so max_money stays 0.
                    if(has_withdraw_count == amount_limit_count){
                        ConfirmDialog dialog = new ConfirmDialog(WithdrawalsCenterv3Act.this, new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onConfirm() {
                                // The dialog cannot be cancelled and its cancel button is hidden,
                                // so confirming is the way out; it clears focus from the amount
                                // field and closes the screen.
                                et_withdraw_amount.setFocusable(false);
                                et_withdraw_amount.setFocusableInTouchMode(false);
                                finish();
                            }
                        });
                        dialog.show();
                        dialog.setContentText("您今日提现次数已达上限，不能再次提现");
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelVisible(View.GONE);
                        dialog.setOkText("我知道了");
                    }else{
                        getMemberWallet();
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_WITHDRAW_RULES, params);
    }

    /**
     * 获取钱包余额
     */
    private void getMemberWallet() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bunde) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    // The balance is shown as the field hint in the 16sp size used for empty
                    // input.
                    available_balance = jso.optDouble("available_balance");
                    et_withdraw_amount.setHint("账户余额" + ViewHelper.getShowPrice(available_balance) + "元");
                    et_withdraw_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // max_money is the smaller of balance and per-withdrawal limit, e.g. balance
                    // 320.5 and limit 5000 give 320.5.
                    if(available_balance >= amount_limit_once){
                        max_money = amount_limit_once;
                    }else{
                        max_money = available_balance;
                    }

                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdraw:
                checkHasPassword();
                break;
            case R.id.btn_rebind:
                // Rebinding asks for confirmation before opening BindCardAct; onEvent closes this
                // screen when a BindCardEvent arrives.
                ConfirmDialog dialog = new ConfirmDialog(WithdrawalsCenterv3Act.this, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onConfirm() {
                        startActivity(BindCardAct.class);
                    }
                });
                dialog.show();
                dialog.setContentText("您确定要重新绑定银行卡吗？重新绑定后将覆盖您之前绑定的银行卡");
                dialog.setCancelText("取消");
                dialog.setOkText("重新绑定");
                break;
            case R.id.btn_withdraw_all:
                // Fills in max_money; the resulting text change makes the watcher see an amount
                // equal to max_money, keeping this icon selected and attaching the withdraw
                // listener when the amount is above 0.
                btn_withdraw_all.setSelected(true);
                et_withdraw_amount.setText(ViewHelper.getShowPrice(max_money));
                et_withdraw_amount.setSelection(ViewHelper.getShowPrice(max_money).length());
                break;
        }
    }

    /**
     * 验证是否设置支付密码
     */
    private void checkHasPassword(){
        AjaxParams params = new AjaxParams();
        // Unlike the other requests, this one builds its parameters with getHttpParams and a
        // String map.
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bunde) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    // is_set equal to 1 opens the password dialog; any other value prompts the
                    // user to go to SetPayPasswordAct.
                    if(obj.optInt("is_set") == 1){
                        // 弹出支付密码框
                        final String money = et_withdraw_amount.getText().toString().trim();
                        final WalletPasswordDialog dialog = new WalletPasswordDialog(WithdrawalsCenterv3Act.this, new WalletPasswordDialog.OnPasswordEvent() {
                            @Override
                            public void onForget() {
                                ViewHelper.hideSoftInputFromWindow(WithdrawalsCenterv3Act.this);
                                startActivity(VerificationPhoneAct.class);
                            }
                            @Override
                            public void onDone(String password) {
                                ViewHelper.hideSoftInputFromWindow(WithdrawalsCenterv3Act.this);
                                withdrawDepositApply(password, money);
                            }
                        });
                        dialog.show();
                        dialog.setMoney(money);
                        // Hides the soft keyboard however the password dialog is closed.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(WithdrawalsCenterv3Act.this);
                            }
                        });
                    }else{
                        ConfirmDialog dialog = new ConfirmDialog(WithdrawalsCenterv3Act.this, new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onConfirm() {
                                startActivity(SetPayPasswordAct.class);
                            }
                        });
                        dialog.show();
                        dialog.setContentText("您还没有设置支付密码，不能进行提现，现在去设置密码");
                        dialog.setCancelText("放弃");
                        dialog.setOkText("去设置");
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * 提现申请
     */
    private void withdrawDepositApply(String password, String money) {
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxParams params = new AjaxParams();
        map.put("money", money);
        // The password is sent only as an MD5 of the user id concatenated with it, e.g. id "42"
        // and password "123456" hash "42123456".
        map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(WithdrawalsCenterv3Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bunde) {
                JSONObject json = resp.optJSONObject("data");
                if (json != null) {
                    // The static result type is set before the success screen starts, together
                    // with the amount, date and card taken from the response and the bank name
                    // from memberBank.
                    WalletPaySuccessAct.type = WalletPaySuccessAct.BusinessType.WITHDRAW;
                    Intent intent = new Intent(WithdrawalsCenterv3Act.this, WalletPaySuccessAct.class);
                    intent.putExtra("withdrawalsMoney", json.optString("withdrawalsMoney"));
                    intent.putExtra("withdrawalsDate", json.optString("withdrawalsDate"));
                    intent.putExtra("withdrawalsCard", json.optString("withdrawalsCard"));
                    intent.putExtra("bank", memberBank.getBank());
                    startActivity(intent);
                    finish();
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.WITHDRAW_DEPOSIT_APPLY, params);
    }

    /**
     * Masks all but the last four characters and groups the result in fours, e.g.
     * "1234567890123456" becomes "**** **** **** 3456"; null, empty or four-or-fewer-character
     * input returns "".
     */
    private String getShowCard(String card_no){
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        if (StringUtil.isNotEmpty(card_no) && card_no.length() > 4) {
            for(int i = 0; i < card_no.length() - 4; i++){
                sb1.append("*");
            }
            sb1.append(card_no.substring(card_no.length() - 4, card_no.length()));
        }
        String str = sb1.toString();

        for(int i = 0; i < str.length(); i+=4){
            if(i > 0){
                sb2.append(" ");
            }
            if(i + 4 <= str.length()){
                sb2.append(str.substring(i, i + 4));
            }else{
                sb2.append(str.substring(i, str.length()));
            }
        }
        return sb2.toString();
    }

    /**
     * Closes this screen when a BindCardEvent is delivered, such as after the rebinding flow.
     */
    public void onEvent(EventNotify.BindCardEvent bindCardEvent) {
        finish();
    }
}
