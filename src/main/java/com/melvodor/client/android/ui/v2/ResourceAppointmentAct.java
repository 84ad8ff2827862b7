/*
 * Shows the user's resource reservations as a paged list with pull-to-refresh and load-more, and
 * opens the enterprise detail screen when a row is tapped. index is the zero-based page number
 * sent as pageNo, and total_count is the total reported by the server. getMyReserveList puts each
 * page into mList, which is the adapter's backing list: page 0 replaces its contents and later
 * pages append. On a business or connection failure it shows the base class's failure state, with
 * a retry that reloads the current page.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 描述：资源预约列表
 */
public class ResourceAppointmentAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.appointment_list_view)
    private ListViewMore appointment_list_view;
    @ViewInject(id = R.id.list_empty)
    private View list_empty;

    /**
     * Built over mList, so the list must be changed in place and then notifyDataSetChanged called.
     */
    private AppointmentAdapter mAdapter;
    private List<Appointment> mList;

    /**
     * Zero-based page sent as pageNo; 0 means the response replaces the list instead of appending.
     */
    private int index = 0;
    /**
     * totalCount from the latest response; the loaded size is compared against it to decide
     * whether more pages exist.
     */
    private int total_count;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_appointment);
    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_resource_appointment));

        // Puts the screen into the base class's initial request state before the first load, as
        // the retry paths also do.
        setRequestInit();
        // Registers this activity, so a pull gesture calls onRefresh.
        ViewHelper.setRefreshData(refresh_layout, this);
        mList = new ArrayList<Appointment>();
        mAdapter = new AppointmentAdapter(this, R.layout.item_appointment, mList);
        appointment_list_view.addFooterView();
        appointment_list_view.setAdapter(mAdapter);

        // Loads page 0 without a loading dialog.
        getMyReserveList(false);
    }

    /**
     * POSTs pageNo=index and pageSize=20; flag switches the loading dialog, and every caller here
     * passes false.
     */
    private void getMyReserveList(boolean flag) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp request = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);

                // The reply nests a "data" object that holds a "data" array and "totalCount". A
                // missing outer object is replaced by an empty one, so the list is not added and
                // total_count becomes 0.
                JSONObject obj = resp.optJSONObject("data");
                if (obj == null) {
                    obj = new JSONObject();
                }
                Type listType = new TypeToken<List<Appointment>>() {}.getType();
                List<Appointment> list = new Gson().fromJson(obj.optString("data"), listType);
                total_count = obj.optInt("totalCount");

                // Example: after a refresh, index 0 clears the old rows; at index 2, page 2's rows
                // are appended after the 40 already shown.
                if (index == 0) {
                    mList.clear();
                }
                if (list != null) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();

                // Example: with totalCount 45, after page 0 there are 20 < 45 rows, so the footer
                // keeps loading more; after page 2 there are 45 rows, so the footer is hidden.
                if (mList.size() < total_count) {
                    appointment_list_view.onLoadingMore();
                } else {
                    appointment_list_view.hideFooterView2();
                }
                // When nothing is loaded, the empty view takes the place of the whole refresh
                // layout.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // The retry resets the request state and reloads the current index.
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMyReserveList(false);
                    }
                });
                // Stops the pull-to-refresh spinner on every failure path, as on success.
                ViewHelper.setRefreshing(refresh_layout, false);
            }

            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMyReserveList(false);
                    }
                });
                ViewHelper.setRefreshing(refresh_layout, false);
            }
        });
        request.configMethod(CommonHttp.Method.POST);
        request.showToast(false);
        request.showDialog(flag);
        request.sendRequest(Constant.MY_RESERVE_LIST, params);
    }

    @Override
    protected void initEvent() {
        appointment_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(ResourceAppointmentAct.this, ResourceDetailV4Act.class);
                // The row position indexes mList directly; the detail screen receives the
                // enterprise id under "id".
                in.putExtra("id", mList.get(position).getEnterprise_id());
                startActivity(in);
            }
        });
        appointment_list_view.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // The adapter's count is compared with total_count; once it is reached, no more
                // requests are sent.
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    // Advances to the next page before requesting it, so the response is appended.
                    index = index + 1;
                    getMyReserveList(false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to page 0 so the response replaces the list.
        index = 0;
        getMyReserveList(false);
    }

    /**
     * Binds one Appointment per row, with service, time and remark each prefixed by a
     * string-resource label and a full-width colon.
     */
    public class AppointmentAdapter extends CommonAdapter<Appointment> {

        public AppointmentAdapter(Context context, int layoutId, List<Appointment> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Appointment t) {
            TextView item_remark = holder.getView(R.id.item_remark);
            holder.setText(R.id.item_enterprise_name, t.getEnterprise_name());
            holder.setText(R.id.item_product_name, getResources().getString(R.string.makerstar_tab4_member_resource_appointment_service) + "：" + t.getProduct_name());
            holder.setText(R.id.item_reserve_time, getResources().getString(R.string.makerstar_tab4_member_resource_appointment_time) + "：" + t.getReserve_time());
            // The remark view is set to visible or gone on every bind, so a recycled row does not
            // keep an earlier item's visibility.
            if (StringUtil.isNotEmpty(t.getRemark())) {
                item_remark.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_remark) + "：" + t.getRemark());
                item_remark.setVisibility(View.VISIBLE);
            } else {
                item_remark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewHelper.hideSoftInputFromWindow(this);
        finish();
    }

    /**
     * Gson target for one reservation; its field names match the JSON keys it is parsed from.
     */
    public class Appointment {

        private String enterprise_id;
        private String reserve_time;
        private String enterprise_name;
        private String product_name;
        private String remark;

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getReserve_time() {
            return reserve_time;
        }

        public void setReserve_time(String reserve_time) {
            this.reserve_time = reserve_time;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
