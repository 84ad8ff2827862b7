/*
 * Lists the user's air-conditioner orders with pull-to-refresh and opens the detail screen for a
 * tapped order. getAirOrderList fetches the orders and replaces airList in place, and the adapter
 * shares that list. The same fetch runs on first load, on a swipe, on a retry after failure and on
 * each CancelOrder event from the detail screen.
 */
package com.melvodor.client.android.ui.air;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.AirOrderAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AirOrder;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AirOrderListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.air_order_listview)
    private ListView air_order_listview;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    /**
     * Backing list shared with airAdapter and read by position on item click, so it must stay in
     * step with what the adapter shows.
     */
    private List<AirOrder> airList;
    private AirOrderAdapter airAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_order_list);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.air_use_order));
        setRequestInit();
        ViewHelper.setRefreshData(refresh_layout, this);
        airList = new ArrayList<>();
        airAdapter = new AirOrderAdapter(this, R.layout.item_air_order, this.airList);
        air_order_listview.setAdapter(airAdapter);
        getAirOrderList();
    }

    /**
     * 获取空调预订订单列表
     */
    private void getAirOrderList() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        // The status filter is fixed at "2" for every load.
        map.put("search_order_status", "2");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(AirOrderListAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // Every callback stops the swipe spinner, so a pull-to-refresh ends whether the
                // load succeeds or fails.
                ViewHelper.setRefreshing(refresh_layout, false);
                JSONObject obj = resp.optJSONObject("data");
                Type listType = new TypeToken<List<AirOrder>>() {
                }.getType();
                List<AirOrder> list = new Gson().fromJson(obj.optString("order_list"),listType);
                // A null or empty result leaves airList empty rather than keeping the old rows.
                airList.clear();
                if (list !=null && !list.isEmpty()){
                    airList.addAll(list);
                }
                airAdapter.notifyDataSetChanged();
                // The empty view is attached only after a successful load, so the empty label does
                // not appear while the first request is still pending.
                air_order_listview.setEmptyView(list_empty);
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry listener resets the loading state and repeats the same request.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderList();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).
                sendRequest(Constant.GET_AIR_ORDER_LIST, params);
    }

    @Override
    protected void initEvent() {
        air_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AirOrderListAct.this,AirOrderDetailAct.class);
                // position indexes airList directly and passes that order's order_id as the extra
                // the detail screen reads.
                intent.putExtra("order_id",airList.get(position).order_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        getAirOrderList();
    }

    /**
     * Reloads the list on each CancelOrder event, which the detail screen posts after a cancel and
     * on every back press.
     */
    public void onEvent(EventNotify.CancelOrder e){
        getAirOrderList();
    }
}
