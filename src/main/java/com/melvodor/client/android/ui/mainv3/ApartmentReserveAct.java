/*
 * Collects an apartment deposit reservation and starts its payment: the guest name, a room picked
 * in ApartRoomList2Act, a rough stay date from a calendar dialog, and a WeChat or Alipay channel.
 * initData fills the amount from the intent and selects Alipay. The room comes back through
 * onActivityResult with request code 1, and the date comes through the dialog callback. Submit
 * checks all of these, then createOrder posts the order and passes the returned order id to
 * PayHelper. The payment type is kept twice, as the local "0"/"1" string and as the static
 * PayHelper.payType, and every branch that changes one also changes the other.
 */
package com.melvodor.client.android.ui.mainv3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ApartmentReserveAct extends BaseAct implements View.OnClickListener
{

    @ViewInject(id = R.id.tv_room_type)
    private TextView tv_room_type;
    @ViewInject(id = R.id.img_room_right)
    private ImageView img_room_right;
    @ViewInject(id = R.id.tv_reserve_date)
    private TextView tv_reserve_date;
    @ViewInject(id = R.id.tv_reserve_amount)
    private TextView tv_reserve_amount;

    @ViewInject(id = R.id.et_name)
    private EditText et_name;

    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;

    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;

    @ViewInject(id = R.id.submit)
    private Button submit;

    /**
     * Read from the intent and forwarded as the "lodging_id" extra when the room list is opened.
     */
    private String apartment_id;

    /**
     * Both room ids are set only from the room list result; submit checks house_type_id alone
     * before creating the order.
     */
    private String house_id;
    private String house_type_id;
    /**
     * Set only by the calendar callback, and only for non-empty dates, so a cleared pick keeps the
     * earlier value.
     */
    private String estimate_stay_time;

    //支付类型，0微信 1支付宝
    private String payType;
    /**
     * Captured from the trimmed name field when submit is pressed, not while the user types.
     */
    private String reserve_name;
    /**
     * Passed in by the caller, shown with a 元 suffix, and sent unchanged as the order amount.
     */
    private String amount;
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_apartment_reserve);
    }

    @Override
    protected void initData()
    {
        initLeftIv();
        initTextTitle("支付定金");
        amount = getIntent().getStringExtra("amount");
        // Pre-fills the logged-in user's name; the user may overwrite it before submitting.
        et_name.setText(App.getInstance().user.getName());
        tv_reserve_amount.setText(amount+"元");
        apartment_id = getIntent().getStringExtra("apartment_id");

        // Alipay is the default, so the view state, the local code "1" and PayHelper's static type
        // all agree before any tap.
        iv_pay_wechat.setSelected(false);
        iv_pay_alipay.setSelected(true);
        PayHelper.payType = PayHelper.PayType.ALIPAY;
        payType = "1";
    }

    @Override
    protected void initEvent()
    {
        tv_room_type.setOnClickListener(this);
        img_room_right.setOnClickListener(this);
        tv_reserve_date.setOnClickListener(this);

        ll_pay_alipay.setOnClickListener(this);

        ll_pay_wechat.setOnClickListener(this);
            
        submit.setOnClickListener(this);
    }
    
     
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_alipay:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);

                PayHelper.payType = PayHelper.PayType.ALIPAY;
                payType = "1";
                break;

            case R.id.ll_pay_wechat:
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);

                PayHelper.payType = PayHelper.PayType.WX;
                payType = "0";
                break;

            case R.id.submit:
                // Debounces submit so a quick double tap sends a single order request.
                if(!AppUtil.isFastClick()){
                    // Checks run in order: name, room, date, then WeChat availability; the first
                    // failure returns without any request.
                    reserve_name = et_name.getText().toString().trim();
                    if(StringUtil.isEmpty(reserve_name)){
                        ToastUtil.show(this,"请输入姓名");
                        return;
                    }

                    if(StringUtil.isEmpty(house_type_id)){
                        ToastUtil.show(this,"您还未选择房间");
                        return;
                    }

                    if(StringUtil.isEmpty(estimate_stay_time)){
                        ToastUtil.show(this,"请选择大概入住时间");
                        return;
                    }
                    // With WeChat selected but the app missing or unsupported, the order is not
                    // created.
                    if(PayHelper.payType==PayHelper.PayType.WX && !AppUtil.isWXAppInstalledAndSupported(this)){
                        return;
                    }

                    createOrder();
                }
                break;

            // The label and the arrow icon share one handler; request code 1 must match the case
            // in onActivityResult.
            case R.id.img_room_right:
            case R.id.tv_room_type:
                if(!AppUtil.isFastClick()){
                    Intent intent = new Intent(this, ApartRoomList2Act.class);
                    intent.putExtra("lodging_id", apartment_id);
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.tv_reserve_date:
                // A new dialog is built on each tap, and an empty selected date leaves the current
                // date unchanged.
                CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        if(StringUtil.isNotEmpty(date)){
                            tv_reserve_date.setText(date);
                            estimate_stay_time = date;
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Builds a nested request: outer fields carry the amount, pay type, a fixed business code "7",
     * app version and device code "02", and bussiness_data holds member, room, date and name.
     * getHttpParamsV3 encodes it into one "params" field, which is POSTed to CREATE_ORDER.
     */
    private void createOrder(){
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("amount", amount);
        map.put("pay_type", payType);
        map.put("bussiness_type", "7");

        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("member_id", App.getInstance().user.getId());
        map1.put("house_type_id", house_type_id);
        map1.put("house_id", house_id);
        map1.put("estimate_stay_time", estimate_stay_time);
        map1.put("reserve_name", reserve_name);

        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));

        map.put("device_os_type", "02");
        map.put("bussiness_data", map1);

        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        LogUtil.e(TAG, "data======" + RequestParamsUtil.getHttpParamsV3(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                try {
                    // getJSONObject throws when "data" is missing, and the catch below then skips
                    // payment; a missing order_id becomes "".
                    String order_id= resp.getJSONObject("data").optString("order_id");
                    // The static business kind is set before excute11 runs, so PayHelper holds
                    // APARTMENT2 for this payment.
                    PayHelper.payBusiness = PayHelper.PayBusiness.APARTMENT2;
                    PayHelper.excute11(ApartmentReserveAct.this, order_id, payType, "SOHO预订订金", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.CREATE_ORDER, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return early and leave the previous room selection intact.
        if (!(resultCode == RESULT_OK))
        {
            return;
        }

        switch (requestCode)
        {
            case 1:
                if(data != null){
                    // The label joins the type name and house number directly, for example "A" and
                    // "301" give "A301".
                    tv_room_type.setText(data.getStringExtra("typename")+ data.getStringExtra("house_no"));
                    house_type_id  = data.getStringExtra("house_type_id");
                    house_id = data.getStringExtra("house_id");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any delivered PayResultEvent closes this screen, whatever its content.
     */
    public void onEvent(PayResultEvent e){
        finish();
    }

}
