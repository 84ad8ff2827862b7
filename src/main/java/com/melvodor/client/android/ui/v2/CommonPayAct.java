/*
 * Lets the user pay an order with points, the wallet balance or a third-party channel, using the
 * totals passed in the starting intent. initData reads the extras, shows the user's remaining
 * active points and requests the wallet balance. It then uses pay_type to show the allowed option
 * rows and preselect one. Clicking a row updates the selected icons, pointPayType and payType, and
 * those icon flags decide what the pay button does. Third-party payment creates an order and hands
 * it to PayHelper. Wallet payment checks the balance and the payment password before walletPay,
 * and points payment checks active points before walletPay. A successful walletPay opens
 * PaySuccessAct.
 */
package com.melvodor.client.android.ui.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.Point;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.crowdsourcing.PaySuccessAct;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.WalletPasswordDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 普通方式支付订单，只有 1 3 5 支付方式
 * 支付类型 1代表积分兑换,2代表创业基金,3代表人民币,4代表免费,5代表人民币加积分
 */
public class CommonPayAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.point)
    private TextView point;
    @ViewInject(id = R.id.total)
    private TextView total;//合计
    @ViewInject(id = R.id.money)
    private TextView money;
    @ViewInject(id = R.id.ll_pay_point)
    private ViewGroup ll_pay_point;
    @ViewInject(id = R.id.iv_pay_point)
    private ImageView iv_pay_point;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;
    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.pay)
    private Button pay;
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;
    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.intro)
    private TextView intro;
    String product_service;
    String id;
    String name;
    /**
     * Active points parsed from the user's point list. The pay button compares this value with
     * mPayPoint.
     */
    int active;
    int fund;// 创业基金
    private IWXAPI wxApi;
    /**
     * Channel code passed to PayHelper.excute11: "1" after the Alipay row is clicked, "0" after
     * the WeChat row. It stays null until one of those rows is clicked.
     */
    String payType;//支付方式
    /**
     * Read once, when the activity object is created. initData parses the point list from this
     * object.
     */
    User user = App.getInstance().user;
    /**
     * Point total forwarded by the previous screen. It is shown and sent when pointPayType is 1.
     */
    private String mPayPoint;
    /**
     * Money total forwarded by the previous screen. It is parsed as a double for the balance check
     * and for PayHelper.payPrice, and sent as the order amount.
     */
    private String mPayMoney;
    String product_name;
    private String pay_type;
    /**
     * Only 1 or 3 are assigned in this class. walletPay sends this value as pay_type and uses it
     * to choose which total to send.
     */
    int pointPayType;//积分支付,银账户支付时的类型:1代表积分兑换,2代表创业基金,3代表人民币
    /**
     * Wallet balance string from getMemberWallet. It stays null until that request succeeds.
     */
    private String available_balance;//可用余额

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_pay);
        // The back arrow goes through onBackPressed, so the keyboard is hidden the same way as
        // with the system back key.
        initLeftIv(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonPayAct.this.onBackPressed();
            }
        });
        initTextTitle("支付");
    }

    @Override
    protected void initData() {
        // Used only to check that WeChat is installed before a WeChat payment is launched.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        name = getIntent().getStringExtra("name");
        product_name = getIntent().getStringExtra("product_name");
        id = getIntent().getStringExtra("id");
        pay_type = getIntent().getStringExtra("pay_type");
        mPayPoint = getIntent().getStringExtra("mPayPoint");
        mPayMoney = getIntent().getStringExtra("mPayMoney");
        product_service = getIntent().getStringExtra("product_service");

        // product_service decides whether the charity note is shown. When it is empty, the note is
        // hidden.
        if (StringUtil.isNotEmpty(product_service)) {
            intro.setVisibility(View.VISIBLE);
            intro.setText("此产品参与“" + product_service + "”公益活动，您的此次购买行为将为此活动捐助" +
                    "0.5元，创客星代表全体小伙伴向您致谢");
        } else {
            intro.setVisibility(View.GONE);
        }

        if (user != null) {
            Type listType = new TypeToken<List<Point>>() {
            }.getType();
            Gson gson = new Gson();
            // user.getPoint() holds a JSON array of Point entries. A null or empty result becomes
            // an empty list, so the loop below does nothing.
            List<Point> list = gson.fromJson(user.getPoint(), listType);
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            // If several entries have type "active", the last one sets both active and the label.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType().equals("active")) {
                    active = Integer.valueOf(list.get(i).getValue());
                    point.setText("剩余" + list.get(i).getValue() + "积分");
                }
            }
        }
        // Highlights the number inside the label. For "剩余120积分" (7 characters) the span runs from
        // index 2 to 5, which covers "120" and skips the two-character prefix and suffix.
        String s = point.getText().toString();
        if (StringUtil.isNotEmpty(s)) {
            point.setText(StringUtil.setSpan(this, s, 2, s.length() - 2, R.color
                    .main_btn_nor));
        }
        //获取商户钱包信息
        getMemberWallet();
        //1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
        if (StringUtil.isNotEmpty(pay_type)) {
            //支付类型 1代表积分兑换,2代表创业基金,3代表人民币,5代表人民币加积分
            switch (Integer.parseInt(pay_type)) {
                // Type 1 offers only points and preselects them, so pay goes straight to the
                // points branch.
                case 1:
                    ll_pay_point.setVisibility(View.VISIBLE);
                    ll_pay_alipay.setVisibility(View.GONE);
                    ll_pay_wechat.setVisibility(View.GONE);
                    ll_pay_bag.setVisibility(View.GONE);
                    iv_pay_point.setSelected(true);
                    pointPayType = 1;
                    total.setText("积分消费总额：");
                    money.setText(mPayPoint);
                    break;
                // Type 3 hides the points row and preselects the wallet row.
                case 3:
                    ll_pay_point.setVisibility(View.GONE);
                    ll_pay_alipay.setVisibility(View.VISIBLE);
                    ll_pay_wechat.setVisibility(View.VISIBLE);
                    ll_pay_bag.setVisibility(View.VISIBLE);
                    iv_pay_bag.setSelected(true);
                    pointPayType = 3;
                    total.setText("消费总额：");
                    money.setText(ViewHelper.getShowPrice(mPayMoney));
                    break;
                // Type 5 shows every row but starts on the wallet. Choosing the points row
                // switches pointPayType to 1.
                case 5:
                    ll_pay_point.setVisibility(View.VISIBLE);
                    ll_pay_alipay.setVisibility(View.VISIBLE);
                    ll_pay_wechat.setVisibility(View.VISIBLE);
                    ll_pay_bag.setVisibility(View.VISIBLE);
                    iv_pay_bag.setSelected(true);
                    pointPayType = 3;//默认选择人民币支付
                    total.setText("消费总额：");
                    money.setText(ViewHelper.getShowPrice(mPayMoney));
                    break;
                // Other types leave the rows as the layout defines them and pointPayType at 0.
                default:
                    break;
            }
        }
    }

    /**
     * 获取商户钱包信息
     */
    private void getMemberWallet() {
        // Posts an empty parameter map. data.available_balance from the response is stored and
        // shown in can_pay_amount, and 0 is shown when it is empty.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp
                .HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    //钱包余额
                    available_balance = jso.optString("available_balance");
                    can_pay_amount.setText(StringUtil.isEmpty
                            (available_balance) ? "(可用余额0元," : "(可用余额" +
                            available_balance + "元,");

                }
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.GET_MEMBER_WALLET, params);

    }

    /**
     * 验证用户是否设置支付密码
     */
    private void checkHasPassword() {
        // Asks the server whether a payment password is set. If is_set is 1, a password dialog
        // collects the password and passes it to walletPay. Otherwise walletPay runs with an empty
        // password, which leaves out pay_pwd. Nothing happens when data is missing.
        AjaxParams params = new AjaxParams();
        Map map = new HashMap();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp
                .HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    int is_set = obj.optInt("is_set");
                    if (is_set == 1) {//已设置支付密码
                        pay.clearFocus();
                        WalletPasswordDialog dialog = new WalletPasswordDialog
                                (CommonPayAct.this, new WalletPasswordDialog
                                        .OnPasswordEvent
                                        () {
                                    @Override
                                    public void onForget() {
                                        ViewHelper
                                                .hideSoftInputFromWindow
                                                        (CommonPayAct
                                                                .this);
                                        startActivity
                                                (VerificationPhoneAct.class);
                                    }

                                    @Override
                                    public void onDone(String password) {
                                        ViewHelper
                                                .hideSoftInputFromWindow
                                                        (CommonPayAct
                                                                .this);
                                        walletPay(password);
                                    }
                                });
                        dialog.show();
                        // The dialog shows the money total. The total and the focus are set after
                        // show().
                        dialog.setMoney(mPayMoney + "");
                        dialog.setFocus();
                        // Hides the keyboard however the dialog closes, including on cancel.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                //隐藏软键盘
                                ViewHelper.hideSoftInputFromWindow(CommonPayAct.this);
                            }
                        });

                    } else {//未设置
                        walletPay("");
                    }
                }
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * 钱包账户支付积分兑换
     *
     * @param password 支付密码（is_set为1时必填）
     */
    void walletPay(String password) {
        // Posts a wallet or points payment for the enterprise id. The amount goes under the key
        // "point" in both cases: mPayPoint when pointPayType is 1, mPayMoney when it is 3. On
        // success it reloads the user info, parses data into SuccessResult, opens PaySuccessAct
        // with that result and the paid amount, and finishes.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("enterprise_id", id);
        if (pointPayType == 1) {//积分
            map.put("point", mPayPoint);
        } else if (pointPayType == 3) {//人民币
            //钱数
            map.put("point", mPayMoney);
        }
        map.put("pay_type", pointPayType + "");
        // The password is sent as the MD5 of the user id followed by the typed password. For
        // example, id "42" and password "123456" hash the string "42123456". An empty password
        // sends no pay_pwd.
        if (StringUtil.isNotEmpty(password)) {
            password = MD5Util.MD5(App.getInstance().user.getId() + password);
            map.put("pay_pwd", password);
        }
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        CommonHttp commonHttp = new CommonHttp(CommonPayAct.this,
                new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        //刷新当前用户信息
                        LoginAction.getUserInfo(CommonPayAct.this);
                        // data arrives as a JSON string, and Gson fills SuccessResult by field
                        // name.
                        SuccessResult s = new Gson().fromJson(resp
                                .optString("data"), SuccessResult.class);
                        Intent intent = new Intent(CommonPayAct.this, PaySuccessAct.class);
                        intent.putExtra("pay_type", s.getPay_type());
                        intent.putExtra("ent_name", s.getEnt_name());
                        intent.putExtra("enterprise_id", s
                                .getEnterprise_id());
                        intent.putExtra("create_date", s
                                .getCreate_date());

                        // pay_price repeats the total that was sent, chosen by the same
                        // pointPayType test.
                        if(pointPayType == 1){
                            //积分
                            intent.putExtra("pay_price",String.valueOf
                                    (mPayPoint));
                        }else if(pointPayType == 3){
                            //金额
                            intent.putExtra("pay_price",String.valueOf
                                    (mPayMoney));
                        }
                        startActivity(intent);
                        // Finishing removes the payment screen, so the user does not come back to
                        // it from the success page.
                        finish();
                    }
                });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.FACILITAPAY_V101, params);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //隐藏软键盘
        ViewHelper.hideSoftInputFromWindow(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //隐藏软键盘
        ViewHelper.hideSoftInputFromWindow(this);
    }

    @Override
    protected void initEvent() {
        // All option rows and both buttons share onClick.
        pay.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        ll_pay_point.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        ll_pay_wechat.setOnClickListener(this);
        ll_pay_bag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing Alipay sets pointPayType to 3, payType to "1" and PayHelper's static
            // channel to ALIPAY, then shows the money total.
            case R.id.ll_pay_alipay:
                iv_pay_point.setSelected(false);
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_bag.setSelected(false);
                pointPayType = 3;
                payType = "1";
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                total.setText("消费总额：");
                money.setText(ViewHelper.getShowPrice(mPayMoney));
                break;
            // Choosing WeChat mirrors the Alipay row, with payType "0" and the WX channel.
            case R.id.ll_pay_wechat:
                iv_pay_point.setSelected(false);
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_bag.setSelected(false);
                pointPayType = 3;
                payType = "0";
                PayHelper.payType = PayHelper.PayType.WX;
                total.setText("消费总额：");
                money.setText(ViewHelper.getShowPrice(mPayMoney));
                break;
            // The wallet row sets no payType. Pay then takes the wallet branch because iv_pay_bag
            // is selected.
            case R.id.ll_pay_bag:
                iv_pay_point.setSelected(false);
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_bag.setSelected(true);
                pointPayType = 3;
                total.setText("消费总额：");
                money.setText(ViewHelper.getShowPrice(mPayMoney));
                break;
            // btn_pay opens the top-up screen (RechargeAct). The separate pay button submits the
            // payment.
            case R.id.btn_pay:
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;
            case R.id.pay:
                if (!AppUtil.isFastClick()) {
                    // The selected icons decide the branch, not pointPayType: a third-party icon
                    // wins first, then the wallet, and otherwise points.
                    if (iv_pay_wechat.isSelected() || iv_pay_alipay.isSelected()) {
                        //第三方支付
                        createOrder();
                    } else if (iv_pay_bag.isSelected()) {
                        //钱包账户支付，余额未取到时按0元计
                        double balance = StringUtil.isEmpty(available_balance) ? 0
                                : Double.parseDouble(available_balance);
                        // Example: mPayMoney "50.00" with a balance of "30" stops with the
                        // insufficient-balance toast. An equal balance passes on to the password
                        // check.
                        if (Double.parseDouble(mPayMoney) > balance) {
                            ToastUtil.show(this, "钱包余额不足");
                            return;
                        }
                        checkHasPassword();
                    } else {
                        //使用积分
                        if (active < Integer.parseInt(mPayPoint)
                                && iv_pay_point.isSelected()) {
                            // Reached only when active points are fewer than mPayPoint while the
                            // points icon is selected, for example 80 active points against 100
                            // required.
                            ToastUtil.show(this, "积分不足");
                            return;
                        }
                        // Points payment asks for no password, so walletPay runs with an empty
                        // one.
                        walletPay("");
                    }
                }
                break;
            case R.id.ll_pay_point:
                // Switching to points sets pointPayType to 1, so walletPay will send mPayPoint.
                if (!AppUtil.isFastClick()) {
                    iv_pay_point.setSelected(true);
                    iv_pay_wechat.setSelected(false);
                    iv_pay_alipay.setSelected(false);
                    iv_pay_bag.setSelected(false);
                    pointPayType = 1;
                    total.setText("积分消费总额：");
                    money.setText(mPayPoint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建通用交易订单
     * 第三方支付由于使用统一的逻辑（返回订单号、跳转相应第三方支付）封装到PayHelper
     */
    void createOrder() {
        // Creates a trade order for the money total, with the enterprise id and member id nested
        // as bussiness_data. On success it stores the order details in PayHelper's static fields
        // and starts the third-party payment through excute11 with payType.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        //其它参数
        Map<String, String> bussinessMap = new HashMap<>();
        bussinessMap.put("enterprise_id", id);
        bussinessMap.put("member_id", App.getInstance().user.getId());
        map.put("bussiness_type", "0");
        map.put("amount", mPayMoney);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp
                .HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.e(TAG, "resp=======" + resp);
                // The order id is read from data only when errorCode is "0000". Any other code
                // leaves the screen unchanged.
                JSONObject js = resp.optJSONObject("data");
                // errorCode 0000
                if (resp.optString("errorCode").equals("0000")) {
                    String orderId = js.optString("order_id");
                    // PayHelper's static fields carry this order's price, id, business type,
                    // display name and enterprise id alongside the excute11 call.
                    PayHelper.payPrice = Double.parseDouble(mPayMoney);
                    PayHelper.orderId = orderId;
                    PayHelper.payBusiness = PayHelper.PayBusiness.CROWDBRAND;
                    PayHelper.businessName = name+"-"+product_name;
                    PayHelper.enterpriseId = id;

                    // A WeChat payment is not launched when the app is missing, and the user sees
                    // a toast. The order has already been created on the server by then.
                    if (TextUtils.equals(payType, "0") && !wxApi
                            .isWXAppInstalled()) {
                        ToastUtil.show(CommonPayAct.this,
                                R.string.wx_not_install);
                    } else {
                        PayHelper.excute11(CommonPayAct.this,
                                orderId, payType, name+"-"+product_name, "");
                    }
                }
            }
        });

        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Finishes this screen when a PayResultEvent is delivered, as ChoiceNumberAct also does.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

    /**
     * A PayEvent reloads the wallet balance, so the label and the balance check use the new value.
     */
    public void onEvent(PayEvent e) {
        getMemberWallet();
    }

    /**
     * Gson target for the data of a successful walletPay. Its fields fill the PaySuccessAct
     * extras.
     */
    public class SuccessResult {
        private String pay_type;
        /**
         * 企业机构名称
         */
        private String ent_name;
        /**
         * 企业机构id
         */
        private String enterprise_id;
        /**
         * 支付时间
         */
        private String create_date;

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public String getEnt_name() {
            return ent_name;
        }

        public void setEnt_name(String ent_name) {
            this.ent_name = ent_name;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }
    }
}
