/*
 * Loads one air-conditioner order by the order_id passed in the Intent and fills the detail views
 * from it. getAirOrderDetail posts the request, decodes data into airOrder and calls parseResult,
 * which also decides whether the title bar offers cancellation. Cancelling goes through a confirm
 * dialog to cancelOrder, which reloads this page and posts a CancelOrder event. Leaving the page
 * posts the same event, so listeners reload their lists.
 */
package com.melvodor.client.android.ui.air;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AirOrder;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AirOrderDetailAct extends BaseAct {
    @ViewInject(id = R.id.item_order_status)
    private TextView item_order_status;
    @ViewInject(id = R.id.item_order_id)
    private TextView item_order_id;
    @ViewInject(id = R.id.item_begin_time)
    private TextView item_begin_time;
    @ViewInject(id = R.id.item_reserve_air_names)
    private TextView item_reserve_air_names;
    @ViewInject(id = R.id.item_location_name)
    private TextView item_location_name;
    @ViewInject(id = R.id.item_real_name)
    private TextView item_real_name;
    @ViewInject(id = R.id.item_reserve_hours)
    private TextView item_reserve_hours;
    @ViewInject(id = R.id.item_begin_time2)
    private TextView item_begin_time2;
    @ViewInject(id = R.id.item_total_amount)
    private TextView item_total_amount;
    @ViewInject(id = R.id.item_pay_time)
    private TextView item_pay_time;

    /**
     * Set by a successful fetch; parseResult reads its fields to fill the views.
     */
    private AirOrder airOrder;
    private String order_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_order_detail);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.air_use_order_detail));
        order_id = getIntent().getStringExtra("order_id");
        // Puts the page in its loading state before the first request, as the retry listeners do
        // before theirs.
        setRequestInit();
        getAirOrderDetail();
    }

    /**
     * 获取空调预订订单详情
     */
    private void getAirOrderDetail() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(AirOrderDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The data field is decoded straight into AirOrder and parseResult runs right
                // after, so the views follow the latest response.
                airOrder = new Gson().fromJson(resp.optString("data"),AirOrder.class);
                parseResult();
            }

            @Override
            public void onConnectError(Bundle extras) {
                // Both failure paths show the failure state with a retry that reloads the same
                // order_id.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderDetail();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderDetail();
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).
                sendRequest(Constant.GET_AIR_ORDER_DETAIL, params);
    }

    protected void parseResult() {
        item_order_id.setText("订单编号：" + airOrder.order_no);
        item_begin_time.setText("开始时间：" + airOrder.begin_time);
        // ViewHelper.setStatusButton sets the status label from order_status.
        ViewHelper.setStatusButton(this,airOrder.order_status,item_order_status);
        // Comma-separated unit names are joined with the enumeration comma instead, so "A,B" shows
        // as "A、B".
        item_reserve_air_names.setText(airOrder.reserve_air_names.replace(",","、"));
        // location_name and fname are shown joined with no separator.
        item_location_name.setText(airOrder.location_name+airOrder.fname);
        item_real_name.setText(airOrder.real_name);
        item_reserve_hours.setText(airOrder.reserve_hours+"小时");
        item_begin_time2.setText(airOrder.begin_time);
        item_total_amount.setText(airOrder.total_amount+"元");
        item_pay_time.setText(airOrder.pay_time);
        // Only is_allow_cancel equal to "1" shows the cancel action. Any other value, null
        // included, hides it with View.GONE and no listener, so a reload after cancelling hides it
        // once the server reports another value.
        if (TextUtils.equals(airOrder.is_allow_cancel, "1")){
            initRightTwo2("取消订单", R.color.main_btn_nor, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(AirOrderDetailAct.this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            cancelOrder();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    // The dialog warns that the payment returns to the wallet balance, and only
                    // its confirm button calls cancelOrder.
                    dialog.setContentText("取消订单后，您支付的钱款将退回到您的钱包余额中");
                    dialog.setCancelText("放弃");
                    dialog.setOkText("确认取消");
                }
            });
        }else {
            initRightTwo2("取消订单", R.color.text_999, View.GONE, null);
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(AirOrderDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // On success a toast reports the cancellation and refund, and the detail is
                // fetched again to show the new status. CancelOrder then tells other screens to
                // reload. Unlike the fetches, this request has showToast enabled.
                ToastUtil.show(AirOrderDetailAct.this,"订单取消成功。订单金额已返还。");
                getAirOrderDetail();
                App.EVENTBUS_ACTIVITY.post(new EventNotify.CancelOrder());
            }
        }).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(false).
                sendRequest(Constant.AIR_CANCEL_ORDER, params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after every back press, not only after a cancel, so a listening list reloads
        // whenever the user leaves this page.
        App.EVENTBUS_ACTIVITY.post(new EventNotify.CancelOrder());
    }
}
