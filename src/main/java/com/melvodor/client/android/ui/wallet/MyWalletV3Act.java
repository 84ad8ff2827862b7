/*
 * Newer wallet screen. It loads the personal wallet from MY_WALLET, then chains a second request
 * that decides whether an enterprise wallet block is shown. requestData runs from initData, on
 * every onResume and on each UnionPayEvent. Its success stores the parsed WalletEntity, fills in
 * the balance and points, and enables or greys the withdraw button according to the balance.
 * Withdraw asks GET_MEMBER_BANK for a bound card and either prompts the user to bind one or opens
 * WithdrawalsCenterv3Act with the bank object. The password row repeats the is_set check to pick a
 * password screen.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MemberBank;
import com.melvodor.client.android.ui.app.IntegralListAct;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.v2.MyCouponListAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的钱包（新版本）
 */
public class MyWalletV3Act extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.tv_person_wallet_amount)
    private TextView tv_person_wallet_amount;

    @ViewInject(id = R.id.tv_enterprise_wallet_amount)
    private TextView tv_enterprise_wallet_amount;

    @ViewInject(id = R.id.enterprise_wallet_layout)
    private ViewGroup enterprise_wallet_layout;

    @ViewInject(id = R.id.enterprice_hint_layout)
    private ViewGroup enterprice_hint_layout;

    @ViewInject(id = R.id.tv_enterprice_hint)
    private TextView tv_enterprice_hint;

    /**
     * btn_withdraw is not wired in initEvent. requestData attaches or removes its click listener
     * depending on the balance.
     */
    @ViewInject(id = R.id.btn_withdraw)
    private ImageView btn_withdraw;

    @ViewInject(id = R.id.password_layout)
    private ViewGroup password_layout;

    @ViewInject(id = R.id.coupon_layout)
    private ViewGroup coupon_layout;

    @ViewInject(id = R.id.btn_recharge)
    private ImageView btn_recharge;

    @ViewInject(id = R.id.point_count)
    private TextView point_count;

    @ViewInject(id = R.id.point_layout)
    private ViewGroup point_layout;

    /**
     * Replaced by a freshly parsed entity on each successful wallet load.
     */
    private WalletEntity mEntity;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_wallet_v3);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("我的钱包");

        // The right title text opens MyBillAct directly, with no intermediate menu.
        initRightTwo2("个人账单", R.color.white, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    startActivity(MyBillAct.class);
                }
            }
        });

        // Shows the loading state, which the success or failure callbacks of requestData then
        // replace.
        setRequestInit();

        requestData();
    }

    @Override
    protected void initEvent() {
        password_layout.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        point_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case checks isFastClick on its own. The btn_withdraw case is reached only while
        // requestData has set this activity as that button's listener, which happens when the
        // balance is above zero.
        switch (view.getId()) {
            case R.id.point_layout: // 我的积分
                if (!AppUtil.isFastClick()) {
                    startActivity(IntegralListAct.class);
                }
                break;
            case R.id.btn_withdraw: // 提现
                if (!AppUtil.isFastClick()) {
                    getMemberBank();
                }
                break;
            case R.id.btn_recharge:// 充值
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;
            case R.id.password_layout:// 修改支付密码
                if (!AppUtil.isFastClick()) {
                    checkHasPassword();
                }
                break;
            case R.id.coupon_layout:// 现金券
                if (!AppUtil.isFastClick()) {
                    startActivity(MyCouponListAct.class);
                }
                break;

        }
    }

    /**
     * 获取提现银行
     */
    private void getMemberBank() {
        // Posts an empty map to GET_MEMBER_BANK with a dialog and a toast. If data is JSON null,
        // opt returns JSONObject.NULL, whose toString is "null", and Gson parses that to null. A
        // null result opens the bind-card prompt, whose cancel does nothing. Otherwise the
        // MemberBank object is passed to WithdrawalsCenterv3Act under "memberBank", which requires
        // MemberBank to be Parcelable or Serializable for putExtra to compile.
        final Map<String, Object> map = new HashMap<>();
        final AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle b) {
                // Adds a network-failure toast after the base connection-error handling.
                super.onConnectError(b);
                ToastUtil.show(MyWalletV3Act.this, "网络请求失败");
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle b) {
                super.onBusinessFail(resp, b);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                MemberBank bank = new Gson().fromJson(resp.opt("data").toString(),
                        MemberBank.class);
                if (bank == null) {
                    final ConfirmDialog dialog = new ConfirmDialog(MyWalletV3Act.this, new ConfirmDialog.OnConfirmEvent() {

                        @Override
                        public void onConfirm() {
                            startActivity(BindCardAct.class);
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
                    dialog.show();
                    dialog.setContentText("您还未绑定银行卡，不能提现");
                    dialog.setCancelText("放弃");
                    dialog.setOkText("去绑定");
                } else {
                    Intent intent = new Intent(MyWalletV3Act.this, WithdrawalsCenterv3Act.class);
                    intent.putExtra("memberBank", bank);
                    startActivity(intent);
                }
            }
        });
        // Shows a progress dialog and a toast, so a failure here gives the user a message.
        http.configMethod(CommonHttp.Method.POST).showDialog(true).showToast(true).sendRequest(Constant.GET_MEMBER_BANK,
                params);
    }

    /**
     * 请求钱包数据
     */
    private void requestData() {
        // Sent silently, with no dialog and no toast. Failures show the retry state, whose refresh
        // resets to loading and calls requestData again. Only the success path goes on to
        // checkEnterpriseWallet, so the enterprise block is refreshed every time the personal
        // wallet loads and never after a failed load.
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle b) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(b);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle b) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, b);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                setRequestSuccess();
                WalletEntity entity = new Gson().fromJson(resp.opt("data").toString(), WalletEntity.class);
                mEntity = entity;

                // has_withdraw_btn must equal "1" exactly for the button to be visible. Otherwise
                // it becomes INVISIBLE, which keeps its layout space, unlike GONE.
                btn_withdraw.setVisibility(TextUtils.equals("1", entity.getHas_withdraw_btn()) ? View.VISIBLE : View.INVISIBLE);
                // An empty balance is shown as a plain "0" without getShowPrice formatting.
                tv_person_wallet_amount.setText(StringUtil.isNotEmpty(entity.getAvailable_balance()) ? ViewHelper.getShowPrice(entity.getAvailable_balance()) : "0");
                point_count.setText(StringUtil.isNotEmpty(entity.getPoint()) ? entity.getPoint() : "0");

                // Whether the button can be clicked follows the numeric balance, with empty
                // treated as "0". For example, "0.00" parses to 0 and gives the grey drawable and
                // no listener, while "12.5" restores the normal drawable and sets this activity as
                // the listener. Visibility is decided separately by has_withdraw_btn, so a visible
                // button can still be inert.
                String amount = entity.getAvailable_balance();
                if (StringUtil.isEmpty(amount)) {
                    amount = "0";
                }

                if (Double.parseDouble(amount) <= 0) {
                    btn_withdraw.setOnClickListener(null);
                    btn_withdraw.setImageDrawable(getResources().getDrawable(R.drawable.mw_withdraw_btn_grey));
                } else {
                    btn_withdraw.setOnClickListener(MyWalletV3Act.this);
                    btn_withdraw.setImageDrawable(getResources().getDrawable(R.drawable.mw_withdraw_btn));
                }

                // 查询账户是否有使用企业钱包的权限
                checkEnterpriseWallet();
            }
        });
        http.configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.MY_WALLET,
                params);
    }

    /**
     * 查询账户是否有使用企业钱包的权限
     */
    private void checkEnterpriseWallet() {
        // Asks QUERY_ENTERPRISE_WALLET_USEPERMISSION with a progress dialog. When is_allowed is 1,
        // both the enterprise balance and the hint layouts are shown, the amount is filled in
        // (empty gives "0"), and enterprise_name is placed in the hint sentence. optString gives
        // an empty string when that key is absent. Any other is_allowed value hides both layouts.
        // With no data object, the layouts keep whatever visibility they had before.
        AjaxParams params = new AjaxParams();
        Map<String, String> fileMap = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(fileMap));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                JSONObject object = resp.optJSONObject("data");
                if (object != null) {
                    int is_allowed = object.optInt("is_allowed");
                    if (is_allowed == 1) {
                        enterprise_wallet_layout.setVisibility(View.VISIBLE);
                        enterprice_hint_layout.setVisibility(View.VISIBLE);

                        String amount = object.optString("amount");
                        tv_enterprise_wallet_amount.setText(StringUtil.isNotEmpty(amount) ? ViewHelper.getShowPrice(amount) : "0");

                        String enterprise_name = object.optString("enterprise_name");
                        tv_enterprice_hint.setText("您有使用" + enterprise_name + "企业钱包余额的权限");
                    } else {
                        enterprise_wallet_layout.setVisibility(View.GONE);
                        enterprice_hint_layout.setVisibility(View.GONE);
                    }

                }
            }

        });

        http.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.QUERY_ENTERPRISE_WALLET_USEPERMISSION, params);
    }

    /**
     * 检查是否有支付密码
     */
    private void checkHasPassword() {
        // Uses the same is_set rule as the older wallet screen: 1 opens PasswordCenterAct, and any
        // other value or a missing key opens SetPayPasswordAct.
        AjaxParams params = new AjaxParams();
        Map<String, String> fileMap = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(fileMap));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                JSONObject object = resp.optJSONObject("data");
                if (object != null) {
                    int hasPass = object.optInt("is_set");
                    if (hasPass == 1) {
                        startActivity(PasswordCenterAct.class);
                    } else {
                        startActivity(SetPayPasswordAct.class);
                    }
                }
            }

        });
        http.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * Reloads the wallet, and through its success the enterprise data, each time the screen
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * 钱包实体类
     */
    private class WalletEntity {
        /**
         * Gson target for MY_WALLET's data object; has_withdraw_btn is the extra key this screen
         * reads. Gson ignores JSON keys without a matching field and leaves fields with no
         * matching key null, which is why each display path substitutes "0".
         */
        String available_balance, is_has_deposit, deposit, total_amount, is_apply_refund, point,has_withdraw_btn;

        public String getHas_withdraw_btn() {
            return has_withdraw_btn;
        }

        public void setHas_withdraw_btn(String has_withdraw_btn) {
            this.has_withdraw_btn = has_withdraw_btn;
        }

        public String getAvailable_balance() {
            return available_balance;
        }

        public void setAvailable_balance(String available_balance) {
            this.available_balance = available_balance;
        }

        public String getIs_has_deposit() {
            return is_has_deposit;
        }

        public void setIs_has_deposit(String is_has_deposit) {
            this.is_has_deposit = is_has_deposit;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }

        public String getIs_apply_refund() {
            return is_apply_refund;
        }

        public void setIs_apply_refund(String is_apply_refund) {
            this.is_apply_refund = is_apply_refund;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }

    // region 支付成功后刷新页面

    public void onEvent(EventNotify.UnionPayEvent unionPayEvent) {
        // Reloads the wallet whenever a UnionPayEvent is delivered, independently of onResume.
        requestData();
    }

    // endregion


}
