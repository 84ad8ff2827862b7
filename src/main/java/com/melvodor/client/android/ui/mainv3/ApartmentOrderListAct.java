/*
 * Lists the user's apartment bills, which come in two kinds told apart by BillEntity.type: "0"
 * rental bills and "1" reservations. initData binds BillAdapter to mList and fetches the list.
 * Tapping a row opens ApartmentOrderDetailAct for type "0" and ApartmentReserveDetailAct
 * otherwise, passing bill_id under request code 1; a RESULT_OK return re-fetches the list.
 * BillAdapter renders each kind with its own labels and status badge. onEvent closes the screen
 * when it receives a PayResultEvent.
 */
package com.melvodor.client.android.ui.mainv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BillEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 公寓订单列表
 *
 */
public class ApartmentOrderListAct extends BaseAct {

    @ViewInject(id = R.id.order_list_view)
    private ListView order_list_view;
    @ViewInject(id = R.id.list_empty)
    private View list_empty;

    /**
     * The adapter holds this same list, so refreshes must edit it in place; assigning a new list
     * would leave the adapter on the old one.
     */
    private List<BillEntity> mList;

    private BillAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment_order_list);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_visitor_my_soho));
        // Created before the adapter, which keeps this reference.
        mList = new ArrayList();
        mAdapter = new BillAdapter(this, R.layout.apartment_item, mList);
        order_list_view.setAdapter(mAdapter);

        getLodgingOrderBillList();
    }

    @Override
    protected void initEvent() {
        order_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    Intent intent;
                    // Any type other than "0", including "1" or null, opens the reservation
                    // detail.
                    if (TextUtils.equals(mList.get(position).type, "0")) {
                        intent = new Intent(ApartmentOrderListAct.this, ApartmentOrderDetailAct.class);
                    } else {
                        intent = new Intent(ApartmentOrderListAct.this, ApartmentReserveDetailAct.class);
                    }
                    intent.putExtra("bill_id", mList.get(position).bill_id);
                    // Request code 1 is the one onActivityResult reloads on.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void getLodgingOrderBillList() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        // The list request sends an empty parameter map.
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                Type listType = new TypeToken<List<BillEntity>>() {
                }.getType();
                // Null when "data" is missing or empty, which is handled below as an empty list.
                List<BillEntity> list = new Gson().fromJson(resp.optString("data"), listType);
                // Clearing first makes each fetch replace the rows rather than append.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // The empty placeholder is attached only after the first reply, so it does not
                // show while loading.
                order_list_view.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.GET_LODGING_ORDER_BILL_LIST, params);
    }

    public class BillAdapter extends CommonAdapter<BillEntity> {

        private DisplayImageOptions dio;

        {
            // The same default image covers loading, failure and empty URI, with both memory and
            // disk caching.
            dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.img_default01)
                    .showImageOnLoading(R.drawable.img_default01)
                    .showImageForEmptyUri(R.drawable.img_default01)
                    .build();
        }

        public BillAdapter(Context context, int layoutId,
                           List<BillEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, BillEntity t) {
            ImageView bill_item_image = (ImageView) holder.getView(R.id.bill_item_image);
            ImageLoader.getInstance()
                    .displayImage(Config.IMG_URL_PRE + t.pic,
                            bill_item_image, dio);
            TextView bill_item_status = (TextView) holder.getView(R.id.bill_item_status);
            // Reservation rows show total_amount raw as the deposit, and the demand as typename
            // followed by houseno, each null or empty part printed as "".
            if (TextUtils.equals(t.type, "1")) {
                holder.setText(R.id.bill_item_name, t.lodging_name);
                holder.setText(
                        R.id.bill_item_house, getResources().getString(R.string.makerstar_tab4_member_apartment_deposit)
                                + ":" + t.total_amount
                                + getResources().getString(R.string.unit));
                holder.setText(R.id.bill_item_date, getResources().getString(R.string.makerstar_tab4_member_apartment_demand) + ":" +
                        (StringUtil.isEmpty(t.typename) ? "" : t.typename) + (StringUtil.isEmpty(t.houseno) ? "" : t.houseno));
                getStatusText(bill_item_status, t.order_status);
            } else if (TextUtils.equals(t.type, "0")) {
                holder.setText(R.id.bill_item_name, t.lodging_name);
                holder.setText(R.id.bill_item_house, getResources().getString(R.string.makerstar_tab4_member_apartment_room_number) + ":" + t.houseno);
                holder.setText(R.id.bill_item_date, getResources().getString(R.string.makerstar_tab4_member_apartment_rent) + ":" + t.start_date
                        + getResources().getString(R.string.makerstar_tab4_member_apartment_to) + t.end_date);
                getStatusText(bill_item_status, t.order_status, t.status);
            }
        }

        /**
         * Rental status. Styling is reset to the grey default first because rows are reused, so a
         * green "paid" badge never carries into another row. Examples: order_status 0 or 1 with
         * status 0 gives "待支付" (awaiting payment); with status 1 it gives "已支付" (paid) in green; 2
         * is cancelled, 3 is expired, and any other value leaves blank text.
         */
        private void getStatusText(TextView view, int order_status, int status) {
            if (view != null) {
                String str = "";
                view.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_btn_enable));
                view.setTextColor(getResources().getColor(R.color.text_999));
                switch (order_status) {
                    case 0:
                    case 1:
                        if (status == 0) {
                            str = "待支付";
                        } else if (status == 1) {
                            str = "已支付";
                            view.setBackgroundColor(getResources().getColor(R.color.transparent));
                            view.setTextColor(getResources().getColor(R.color.color_green));
                        }
                        break;
                    case 2:
                        str = getResources().getString(R.string.makerstar_tab4_member_apartment_cancel);
                        break;
                    case 3:
                        str = getResources().getString(R.string.makerstar_tab4_member_apartment_expired);
                        break;
                }
                view.setText(str);
            }
        }

        /**
         * Reservation status depends only on order_status: 0 is paying, 1 is paid in green, and
         * anything else is blank.
         */
        private void getStatusText(TextView view, int order_status) {
            if (view != null) {
                String str = "";
                view.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_btn_enable));
                view.setTextColor(getResources().getColor(R.color.text_999));
                switch (order_status) {
                    case 0:
                        str = getResources().getString(R.string.makerstar_tab4_member_apartment_paying);
                        break;
                    case 1:
                        str = getResources().getString(R.string.makerstar_tab4_member_apartment_paid);
                        view.setBackgroundColor(getResources().getColor(R.color.transparent));
                        view.setTextColor(getResources().getColor(R.color.color_green));
                        break;
                }
                view.setText(str);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under code 1 triggers a reload; backing out of a detail screen
        // leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getLodgingOrderBillList();
                    break;
            }
        }
    }


    /**
     * Closes the list when a payment result event arrives.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

}
