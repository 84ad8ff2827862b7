/*
 * Shows a summary of the booking taken from the intent extras, then runs three chained server
 * calls when the user confirms. createOrder posts the order, its reply's order_id feeds getPayId,
 * and that reply's pay_id, amount and notify_url feed pay. Each step starts only from the previous
 * step's success callback. The payType field is the one choice all three steps send, and
 * selectPayType keeps it in step with PayHelper's static pay type. Alipay is selected first, and
 * the wallet check may switch the choice to the wallet once its reply arrives.
 */
package com.melvodor.client.android.ui.air;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LocationAirInfo;
import com.melvodor.client.android.ui.pay.AlipayPay;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Pays an air conditioning booking checked by AirReserveAct or AirReserveV2Act. The booking comes
 * in the intent extras. It is paid from the enterprise wallet (when the member may use it and it
 * holds enough) or by Alipay; both end, on success, with an AirOrderPay event and AirControlV2Act
 * (see PayHelper.enterpriseWalletPay with business type 2 and AlipayPay with PayBusiness.AIR).
 */
public class AirPayAct extends BaseAct implements View.OnClickListener {

    /**
     * bussiness_type of an air conditioning booking sent to CREATE_ORDER.
     */
    private static final String BUSSINESS_TYPE_AIR = "10";

    @ViewInject(id = R.id.tv_station)
    private TextView tv_station;
    @ViewInject(id = R.id.tv_air_names)
    private TextView tv_air_names;
    @ViewInject(id = R.id.tv_begin_time)
    private TextView tv_begin_time;
    @ViewInject(id = R.id.tv_hours)
    private TextView tv_hours;
    @ViewInject(id = R.id.tv_unit_price)
    private TextView tv_unit_price;
    @ViewInject(id = R.id.tv_pay_price)
    private TextView tv_pay_price;
    @ViewInject(id = R.id.ll_pay_enterprise)
    private ViewGroup ll_pay_enterprise;
    @ViewInject(id = R.id.enterprise_can_pay_amount)
    private TextView enterprise_can_pay_amount;
    @ViewInject(id = R.id.iv_pay_enterprise)
    private ImageView iv_pay_enterprise;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.btn_confirm_pay_mode)
    private TextView btn_confirm_pay_mode;

    /**
     * Booking details as the intent delivered them; prices and amounts stay strings and go back
     * unchanged to CREATE_ORDER.
     */
    private String location_id;
    private String floor_id;
    private int reserve_hours;
    private String total_unit_price;
    private String total_amount;
    private String stationName;
    private String begin_time;
    private List<LocationAirInfo.HouseAir> house_air_conditioner_list;

    /**
     * "2" enterprise wallet, "1" Alipay, as the other pay screens send pay_type.
     */
    private String payType = "1";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_pay);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_pay_title));

        location_id = getIntent().getStringExtra("location_id");
        floor_id = getIntent().getStringExtra("floor_id");
        // 0 when the extra is absent.
        reserve_hours = getIntent().getIntExtra("reserve_hours", 0);
        total_unit_price = getIntent().getStringExtra("total_unit_price");
        total_amount = getIntent().getStringExtra("total_amount");
        stationName = getIntent().getStringExtra("stationName");
        begin_time = getIntent().getStringExtra("begin_time");
        // Null when the extra is absent; the loop that builds the names allows for that.
        house_air_conditioner_list = (List<LocationAirInfo.HouseAir>) getIntent().getSerializableExtra("house_air_conditioner_list");

        tv_station.setText(stationName);
        StringBuilder names = new StringBuilder();
        if (house_air_conditioner_list != null) {
            for (int i = 0; i < house_air_conditioner_list.size(); i++) {
                if (i > 0) {
                    // Names are joined with "、", so units A and B show as "A、B".
                    names.append("、");
                }
                names.append(house_air_conditioner_list.get(i).name);
            }
        }
        tv_air_names.setText(names.toString());
        tv_begin_time.setText(begin_time);
        tv_hours.setText(reserve_hours + "小时");
        tv_unit_price.setText(ViewHelper.getShowPrice(total_unit_price) + "元/小时");
        tv_pay_price.setText(ViewHelper.getShowPrice(total_amount) + "元");

        // Alipay is the default until the wallet check replies.
        selectPayType("1");
        // Runs after the default is set, so a wallet with enough balance can override it.
        checkEnterpriseWallet();
    }

    @Override
    protected void initEvent() {
        ll_pay_enterprise.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        btn_confirm_pay_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_enterprise:
                selectPayType("2");
                break;
            case R.id.ll_pay_alipay:
                selectPayType("1");
                break;
            case R.id.btn_confirm_pay_mode:
                // A tap that AppUtil.isFastClick flags is ignored, so a quick double tap does not
                // start two orders.
                if (!AppUtil.isFastClick()) {
                    createOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * payType is the value sent with every request; the icon selection and PayHelper.payType are
     * updated here as well, so all three always match.
     */
    private void selectPayType(String type) {
        payType = type;
        iv_pay_enterprise.setSelected("2".equals(type));
        iv_pay_alipay.setSelected("1".equals(type));
        PayHelper.payType = "2".equals(type) ? PayHelper.PayType.ENTERPRISE : PayHelper.PayType.ALIPAY;
    }

    /**
     * Offers the enterprise wallet only when the member may use it, and selects it when its
     * balance covers the booking.
     */
    private void checkEnterpriseWallet() {
        AjaxParams params = new AjaxParams();
        // No business fields; only the wallet permission of the member is asked for.
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                // The wallet row is offered only when is_allowed is 1.
                if (obj != null && obj.optInt("is_allowed") == 1) {
                    String amount = obj.optString("amount");
                    ll_pay_enterprise.setVisibility(View.VISIBLE);
                    enterprise_can_pay_amount.setText("(可用余额" + ViewHelper.getShowPrice(amount) + "元)");
                    // An empty amount counts as 0. With amount "50.00" and total_amount "60.00",
                    // 50 < 60, so the row shows but is disabled, and Alipay stays selected.
                    double balance = StringUtil.isEmpty(amount) ? 0 : Double.parseDouble(amount);
                    boolean enough = balance >= Double.parseDouble(total_amount);
                    // A disabled row ignores taps, so the wallet cannot be chosen by hand when its
                    // balance is short.
                    ll_pay_enterprise.setEnabled(enough);
                    if (enough) {
                        selectPayType("2");
                    }
                } else {
                    // No data or no permission hides the wallet choice entirely.
                    ll_pay_enterprise.setVisibility(View.GONE);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.QUERY_ENTERPRISE_WALLET_USEPERMISSION, params);
    }

    /**
     * Creates the booking order with the details checked by validIfReserve, then asks for its
     * pay id.
     */
    private void createOrder() {
        // Booking fields nested under bussiness_data in the order request.
        Map<String, Object> bussinessMap = new HashMap<>();
        bussinessMap.put("location_id", location_id);
        bussinessMap.put("floor_id", floor_id);
        bussinessMap.put("total_unit_price", total_unit_price);
        bussinessMap.put("total_amount", total_amount);
        bussinessMap.put("begin_time", begin_time);
        bussinessMap.put("reserve_hours", reserve_hours);
        // The unit list goes in as a JSON string, not as a nested object.
        bussinessMap.put("house_air_conditioner_list", new Gson().toJson(house_air_conditioner_list));

        Map<String, Object> map = new HashMap<>();
        map.put("amount", total_amount);
        map.put("pay_type", payType);
        map.put("bussiness_type", BUSSINESS_TYPE_AIR);
        map.put("bussiness_data", bussinessMap);
        // App version fields and the fixed device_os_type "02" travel with the order.
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        AjaxParams params = new AjaxParams();
        // The order request is encoded with getHttpParamsV3; the wallet and pay id requests use
        // getHttpParams.
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject data = resp.optJSONObject("data");
                if (data != null) {
                    // The pay id request is made only when the reply carries a data object.
                    getPayId(data.optString("order_id"));
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CREATE_ORDER, params);
    }

    private void getPayId(String order_id) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        // The same pay type chosen for the order is sent again here.
        map.put("pay_type", payType);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    pay(js.optString("pay_id"), js.optDouble("amount"), js.optString("notify_url"));
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_PAY_ID, params);
    }

    private void pay(String pay_id, double amount, String notify_url) {
        // Records the pay id and the AIR business on PayHelper before either payment route starts.
        PayHelper.payId = pay_id;
        PayHelper.payBusiness = PayHelper.PayBusiness.AIR;
        if ("2".equals(payType)) {
            PayHelper.enterpriseWalletPay(this, amount, pay_id, 2);
        } else {
            // Used as both the subject and the body of the Alipay order.
            String body = "空调预订（" + stationName + "）";
            // Rounds half up to two decimals, so an amount of 12.5 becomes "12.50".
            String total_fee = String.valueOf(new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP));
            new AlipayPay(this, notify_url, total_fee, body, body, pay_id).pay();
        }
    }

    /**
     * Closes this screen once the AirOrderPay event arrives.
     */
    public void onEvent(EventNotify.AirOrderPay e) {
        finish();
    }
}
