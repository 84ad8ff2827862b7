/*
 * Shows the user's wallet: the balance, points and a deposit line are fetched from the MY_WALLET
 * endpoint and reloaded on every resume and whenever a withdraw or pay event arrives. initData
 * sets up the title bar and a more-button menu, hides the right icon and the refund link until
 * data loads, and fires the first request. initEvent wires four views to onClick. Each response is
 * parsed with Gson into the inner WalletEntity and kept in mEntity, which onClick reads to pass
 * the balance on to withdrawal. The menu either opens a web page by page id, opens the bill list,
 * or asks the server whether a pay password exists before choosing which password screen to open.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.ui.app.IntegralListAct;
import com.melvodor.client.android.ui.user.CardDetailAct;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.WalletToolDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyWalletAct extends BaseAct implements View.OnClickListener {
    /**
     * Last successfully parsed wallet response. It is null until the first MY_WALLET success, and
     * the withdrawals click does nothing while it is null.
     */
    WalletEntity mEntity;
    @ViewInject(id = R.id.money)
    private TextView money;

    @ViewInject(id = R.id.deposit)
    TextView deposit;

    @ViewInject(id = R.id.refund)
    TextView refund;

    @ViewInject(id = R.id.charge)
    Button charge;

    @ViewInject(id = R.id.withdrawals)
    Button withdrawals;

    @ViewInject(id = R.id.point_amount)
    private TextView point_amount;

    @ViewInject(id = R.id.point_layout)
    private ViewGroup point_layout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_wallet2);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_tab5));
        // The right-hand title icon opens the tool dialog; a tap is ignored whenever
        // AppUtil.isFastClick() returns true.
        initRightOne(R.drawable.navigation_icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    showChooseDialog();
                }
            }
        });
        // Puts the page into its loading state before the request. The right icon and refund link
        // stay hidden until onBusinessSuccess shows them, so the failure paths never reveal them.
        setRequestInit();
        findViewById(R.id.iv_right_s).setVisibility(View.GONE);
        refund.setVisibility(View.GONE);
        requestData();
    }

    /**
     * Each dialog callback maps one menu entry to a destination. Help and agreement both open
     * WalletWebViewAct and differ only in page id "5" or "6" and the title string.
     */
    private void showChooseDialog() {
        WalletToolDialog dialog = new WalletToolDialog(this, new WalletToolDialog.ToolListener() {
            @Override
            public void passwordClick() {
                checkHasPassword();
            }

            @Override
            public void helpClick() {
                toNext("5", getResources().getString(R.string.makerstar_tab4_member_help));
            }

            @Override
            public void billClick() {
                isRequest = false;
                startActivity(MyBillAct.class);
            }

            @Override
            public void agreementClick() {
                toNext("6", getResources().getString(R.string.makerstar_tab4_member_agreement));
            }
        });
        dialog.show();
    }

    /**
     * The page id is passed under the extra key "type" and the title under "title".
     */
    private void toNext(String pageId, String title) {
        Intent intent = new Intent(MyWalletAct.this, WalletWebViewAct.class);
        intent.putExtra("type", pageId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Posts an empty parameter map to VALIDATE_SET_PAY_PWD with a progress dialog. If data.is_set
     * is 1, PasswordCenterAct opens. Any other value, including a missing key (optInt then gives
     * 0), opens SetPayPasswordAct. A response with no data object opens nothing.
     */
    private void checkHasPassword() {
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

    @Override
    protected void onResume() {
        // Reloads on every resume, so changes made on the recharge, withdrawal or bill screens
        // opened from here show up when the user comes back.
        requestData();
        super.onResume();
    }

    @Override
    protected void initEvent() {
        refund.setOnClickListener(this);
        charge.setOnClickListener(this);
        withdrawals.setOnClickListener(this);
        point_layout.setOnClickListener(this);
    }

    /**
     * Sent with no dialog and no toast, so failures are reported only through the page's failure
     * state. Its refresh listener resets to loading and calls requestData again.
     */
    void requestData() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle b) {
                // A connection error hides the balance and refund link before the retry view is
                // shown; a business failure does the same below.
                if (null != money) {
                    money.setVisibility(View.GONE);
                }
                refund.setVisibility(View.GONE);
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
                money.setVisibility(View.GONE);
                refund.setVisibility(View.GONE);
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
                // Success reveals the right icon and the balance that initData and the failure
                // paths hid.
                setRequestSuccess();
                findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
                money.setVisibility(View.VISIBLE);

                // Gson maps the keys of the response's data object onto WalletEntity fields with
                // the same names.
                WalletEntity entity = new Gson().fromJson(resp.opt("data").toString(), WalletEntity.class);

                mEntity = entity;
                // An empty or null available_balance is shown as getShowPrice("0"). Both branches
                // append the unit string.
                money.setText(StringUtil.isNotEmpty(entity.getAvailable_balance()) ? ViewHelper.getShowPrice(entity.getAvailable_balance()) + getResources().getString(R.string.unit) : ViewHelper.getShowPrice("0") + getResources().getString(R.string.unit));
                point_amount.setText(StringUtil.isNotEmpty(entity.getPoint()) ? entity.getPoint() : "0");

                String amount = entity.getAvailable_balance();
                if (StringUtil.isEmpty(amount)) {
                    amount = "0";
                }
                String totalAmount = entity.getTotal_amount();
                if (StringUtil.isEmpty(totalAmount)) {
                    totalAmount = "0";
                }
                // The deposit row and refund link are shown by default, then hidden when the
                // deposit is empty (treated as "0") or parses to zero or less. For example, "50"
                // keeps both visible, while "0" or "-1.5" hides both.
                String des = entity.getDeposit();
                refund.setVisibility(View.VISIBLE);
                deposit.setVisibility(View.VISIBLE);

                if (StringUtil.isEmpty(des)) {
                    des = "0";
                    refund.setVisibility(View.GONE);
                    deposit.setVisibility(View.GONE);
                } else if (Double.valueOf(des) <= 0) {
                    refund.setVisibility(View.GONE);
                    deposit.setVisibility(View.GONE);
                }
                // The label is set even when hidden. It is built as prefix + formatted amount +
                // unit, which is why des defaults to "0" before getShowPrice.
                deposit.setText(getResources().getString(R.string.makerstar_tab4_member_deposit) + ViewHelper.getShowPrice(des) + getResources().getString(R.string.unit));
            }
        });
        http.configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.MY_WALLET,
                params);
    }

    /**
     * One isFastClick check covers all four targets. The withdrawals case passes mEntity's raw
     * available_balance, which may be null or empty, under "balance".
     */
    @Override
    public void onClick(View v) {
        if (!AppUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.charge:
                    isRequest = true;
                    startActivity(RechargeAct.class);
                    break;
                case R.id.refund:
                    startActivity(CardDetailAct.class);
                    break;
                case R.id.withdrawals:
                    if (null != mEntity) {
                        Intent intent = new Intent(MyWalletAct.this, WithdrawalsCenterAct.class);
                        intent.putExtra("balance", mEntity.getAvailable_balance());
                        startActivity(intent);
                    }
                    break;
                case R.id.point_layout:
                    startActivity(IntegralListAct.class);
                    break;
            }
        }
    }

    /**
     * Posts an empty map to REFUNDDEPOSIT with CommonHttp's default dialog and toast settings. On
     * success it shows the apply-success text and sets is_apply_refund to "1" on the cached
     * entity. That flag lives only in mEntity, so the next requestData replaces it with the
     * server's value.
     */
    void refundDepeposit() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                ToastUtil.show(MyWalletAct.this, getResources().getString(R.string.makerstar_tab4_member_apply_success));
                if (null != mEntity) {
                    mEntity.setIs_apply_refund("1");
                }
            }
        });
        http.configMethod(CommonHttp.Method.POST).sendRequest(Constant.REFUNDDEPOSIT, params);
    }

    /**
     * Gson target for MY_WALLET's data object. Field names must match the JSON keys exactly, since
     * no naming annotations are used. Every value is held as a String, and callers parse numbers
     * where needed.
     */
    class WalletEntity {
        String available_balance, is_has_deposit, deposit, total_amount, is_apply_refund, point;

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getIs_apply_refund() {
            return is_apply_refund;
        }

        public void setIs_apply_refund(String is_apply_refund) {
            this.is_apply_refund = is_apply_refund;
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
    }

    /**
     * Set true by the charge click and false by the bill menu entry.
     */
    boolean isRequest = false;

    /**
     * Both onEvent overloads reload the wallet, one for EventNotify.WithdrawEvent and one for
     * PayEvent, so balance changes announced elsewhere appear without waiting for onResume.
     */
    public void onEvent(EventNotify.WithdrawEvent e) {
        requestData();
    }

    public void onEvent(PayEvent e) {
        requestData();
    }

}
