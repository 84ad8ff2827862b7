/*
 * Shows the detail of one apartment deposit. initData reads the "bill_id" extra as deposit_id and
 * fetches it with getDepositDetail, which POSTs it through getHttpParamsV2 to GET_DEPOSIT_DETAIL.
 * The response's "data" object then fills four text views, and the screen handles no user events.
 */
package com.melvodor.client.android.ui.mainv3;

import android.os.Bundle;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ApartmentReserveDetailAct extends BaseAct {

    @ViewInject(id = R.id.item_location_name)
    private TextView item_location_name;
    @ViewInject(id = R.id.item_type_name)
    private TextView item_type_name;
    @ViewInject(id = R.id.item_amount)
    private TextView item_amount;
    @ViewInject(id = R.id.item_date)
    private TextView item_date;

    private String deposit_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment_reserve_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_detail));
        deposit_id = getIntent().getStringExtra("bill_id");
        getDepositDetail();
    }

    @Override
    protected void initEvent() {

    }

    private void getDepositDetail(){
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deposit_id", deposit_id);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // If "data" is missing or not an object, the views keep whatever the layout shows.
                JSONObject json = resp.optJSONObject("data");
                if (json != null) {
                    // Each field becomes "" when empty or missing, since optString returns "" for
                    // absent keys.
                    item_location_name.setText(StringUtil.isEmpty(json.optString("lodging_name")) ? "" : json.optString("lodging_name"));
                    // The type name and house number are joined with no separator, and a missing
                    // part adds nothing.
                    item_type_name.setText((StringUtil.isEmpty(json.optString("typename")) ?"":json.optString("typename")) +(StringUtil.isEmpty(json.optString("houseno")) ? "" : json.optString("houseno")));
                    // 元 is added only to a non-empty total, so "200" shows "200元" and a missing
                    // total shows "".
                    item_amount.setText((StringUtil.isEmpty(json.optString("total_amount")) ? "" : json.optString("total_amount")+"元"));
                    item_date.setText((StringUtil.isEmpty(json.optString("create_time")) ? "" : json.optString("create_time")));
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.GET_DEPOSIT_DETAIL, params);
    }
    
}
