/*
 * Shows a confirmation page after a withdrawal or a recharge. The icon, title, labels and values
 * are chosen from the static type field and from intent extras. Because type is static, the caller
 * must assign it before starting the activity. If type is null, neither branch runs and only the
 * back button is set up, so every view keeps its layout defaults.
 */
package com.melvodor.client.android.ui.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

public class WalletPaySuccessAct extends BaseAct{

    @ViewInject(id = R.id.business_icon)
    private ImageView business_icon;

    @ViewInject(id = R.id.tv_success_1)
    private TextView tv_success_1;

    @ViewInject(id = R.id.tv_success_2)
    private TextView tv_success_2;
    @ViewInject(id = R.id.tv_info_type1)
    private TextView tv_info_type1;
    @ViewInject(id = R.id.tv_info_type2)
    private TextView tv_info_type2;
    @ViewInject(id = R.id.tv_info_type3)
    private TextView tv_info_type3;
    @ViewInject(id = R.id.tv_info_value1)
    private TextView tv_info_value1;
    @ViewInject(id = R.id.tv_info_value2)
    private TextView tv_info_value2;
    @ViewInject(id = R.id.tv_info_value3)
    private TextView tv_info_value3;

    /**
     * Static, so the value is shared by every instance and the last assignment wins.
     */
    public static BusinessType type;

    public enum BusinessType {
        WITHDRAW,
        RECHARGE
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wallet_pay_success);
    }

    @Override
    protected void initData() {
        initLeftIv();
        if (type == BusinessType.WITHDRAW) {  //提现信息
            initTextTitle("提现");
            business_icon.setImageDrawable(getResources().getDrawable(R.drawable.mw_withdraw_icon));
            tv_success_1.setText("提现申请已提交");
            tv_success_2.setVisibility(View.VISIBLE);
            tv_success_2.setText("具体到账时间以银行时间为准");
            tv_info_type1.setText("银行卡");
            tv_info_type2.setText("提现金额");
            tv_info_type3.setText("发起时间");

            String cardNumber = getIntent().getStringExtra("withdrawalsCard");
            tv_info_value1.setText(getIntent().getStringExtra("bank") + "("
                    + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) + ")");
            // The amount is formatted by ViewHelper.getShowPrice and then given the "元" suffix.
            // The recharge branch does the same for "mPayMoney".
            tv_info_value2.setText(ViewHelper.getShowPrice(getIntent().getStringExtra("withdrawalsMoney")) + "元");
            tv_info_value3.setText(getIntent().getStringExtra("withdrawalsDate"));
        }else if (type == BusinessType.RECHARGE){  ///充值信息
            initTextTitle("充值");
            business_icon.setImageDrawable(getResources().getDrawable(R.drawable.mw_recharge_icon));
            tv_success_1.setText("充值成功");
            // INVISIBLE rather than GONE keeps the line's space, so the layout matches the
            // withdrawal page.
            tv_success_2.setVisibility(View.INVISIBLE);
            tv_info_type1.setText("充值方式");
            tv_info_type2.setText("充值金额");
            tv_info_type3.setText("充值时间");

            // Any payType other than "0", "1" or "7" leaves the first value as set in the layout.
            if (TextUtils.equals(getIntent().getStringExtra("payType"), "0")) { //微信
                tv_info_value1.setText("微信");
            }else if (TextUtils.equals(getIntent().getStringExtra("payType"), "1")){ //支付宝
                tv_info_value1.setText("支付宝");
            }else if (TextUtils.equals(getIntent().getStringExtra("payType"), "7")) {  // 银行卡
                tv_info_value1.setText("银联");
            }
            tv_info_value2.setText(ViewHelper.getShowPrice(getIntent().getStringExtra("mPayMoney")) + "元");
            tv_info_value3.setText(getIntent().getStringExtra("orderDate"));
        }
    }

    @Override
    protected void initEvent() {

    }
}
