/*
 * Shows the details of one order, fetched from ORDER_DETAIL by order id and order type. The id and
 * type come from intent extras in initData, or in onStart from a JSON object returned by
 * XGViewHelper. In the onStart case, biz_type 7 or 8 maps to order type 2 and every other value
 * maps to 1. Each response is parsed into a MyOrderDetailEvent that fills the text views. On a
 * connection or business failure, a retry is offered that resends using the current order_id and
 * order_type fields. XGViewHelper also receives onStop and decides in onBackPressed whether back
 * goes ahead.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MyOrderDetailEvent;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.XGViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SpaceOrderDetailAct extends BaseAct {
    @ViewInject(id = R.id.userInfo)
    TextView userInfo;
    @ViewInject(id = R.id.userPhone)
    TextView userPhone;
    @ViewInject(id = R.id.total)
    TextView total;
    @ViewInject(id = R.id.time)
    TextView time;
    @ViewInject(id = R.id.project_area)
    TextView project_area;
    @ViewInject(id = R.id.project_name)
    TextView project_name;
    @ViewInject(id = R.id.project_des)
    TextView project_des;
    @ViewInject(id = R.id.project_step)
    TextView project_step;
    /**
     * Must be created before onStart, onStop or onBackPressed call into it.
     */
    private XGViewHelper xgViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_space_long_order);
    }

    /**
     * order_id and order_type hold whichever source set them last, and the retry listeners read
     * these fields rather than getData's arguments.
     */
    String order_id,order_type,orderType;

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("意向详情");
        xgViewHelper = new XGViewHelper(this);
        order_id = getIntent().getStringExtra("order_id");
        order_type = getIntent().getStringExtra("order_type");
        orderType = getIntent().getStringExtra("orderType");
        // No request is made when order_id is missing or empty; the views then stay empty unless
        // onStart supplies an id.
        if (StringUtil.isNotEmpty(order_id)) {
            getData(order_id,order_type);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null result replaces the values taken from the intent.
        JSONObject jsonObject = xgViewHelper.onStart();
        if (jsonObject != null) {
            order_id = jsonObject.optString("projectId");
            order_type = jsonObject.optString("biz_type");
            // For example, biz_type "7" becomes "2" and "3" becomes "1". optString returns an
            // empty string for a missing key, so order_type is never null here and falls to "1".
            if(order_type.equals("7") || order_type.equals("8")){
                order_type="2";
            }else{
                order_type="1";
            }
            getData(order_id,order_type);
            getData(order_id, order_type);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when xgViewHelper returns true, so the helper can consume
        // the back press.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initEvent() {

    }

    private void getData(String orderId, String orderType) {
        AjaxParams params = HttpParamsBuilder.begin().addToken()
                .add("orderId", orderId)
                .add("orderType", orderType)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                // Marks the request state as succeeded before parsing the body.
                setRequestSuccess();
                MyOrderDetailEvent data = new Gson().fromJson(jo.toString(), MyOrderDetailEvent.class);
                if (data != null) {
                    userInfo.setText(data.getName());
                    userPhone.setText(data.getPhone());
                    total.setText(data.getEnterStaffCount());
                    time.setText(data.getStartTime());
                    // The four project views are filled only when the nested project exists; a
                    // null project leaves them unchanged.
                    if (data.getMakershowProject() != null) {
                        if (TextUtils.isEmpty(data.getMakershowProject().getState())) {
                            project_step.setText("");
                        } else {
                            project_step.setText(data.getMakershowProject().getState());
                        }
                        project_area.setText(data.getMakershowProject().getProject_field());
                        project_name.setText(data.getMakershowProject().getName());
                        project_des.setText(data.getMakershowProject().getIntro());
                    }
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                // The retry resets the request state with setRequestInit and then reissues the
                // request with the current fields.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getData(order_id,order_type);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject jo, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getData(order_id,order_type);
                    }
                });
                super.onBusinessFail(jo, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.ORDER_DETAIL, params);
    }
}
