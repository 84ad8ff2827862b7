/*
 * Shows the user's coupons as a paged list that grows as the user scrolls and resets on refresh.
 * getCouponList POSTs pageNo=index and pageSize=20 to COUPON_MY_LIST and reads the coupon array
 * and totalCount from the response's "data" object. index, total_count and mList are shared across
 * calls: a response for page 0 replaces mList and any later page is appended. Swipe refresh and
 * onResume set index back to 0, and the load-more listener increments it. CouponAdapter renders
 * each coupon, and tapping a row opens ResourceDetailV4Act for the coupon's enterprise.
 * xgViewHelper is driven from onStart, onStop and onBackPressed.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyCouponListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Zero-based page number sent as pageNo; whether a response replaces or extends mList depends
     * on its value when that response arrives.
     */
    private int index = 0;
    private XGViewHelper xgViewHelper;

    @ViewInject(id = R.id.coupon_listview)
    private ListViewMore coupon_listview;

    @ViewInject(id = R.id.list_empty)
    private View list_empty;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    private CouponAdapter mAdapter;

    private List<Coupon> mList;

    /**
     * Total number of coupons reported by the last successful response; comparing it with the
     * number loaded decides whether more pages exist.
     */
    private int total_count;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_coupon);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_tab6));
        setRequestInit();
        xgViewHelper = new XGViewHelper(this);

        ViewHelper.setRefreshData(refresh_layout,this);
        mList = new ArrayList<>();
        mAdapter = new CouponAdapter(this,R.layout.item_coupon_list,mList);

        // The footer is attached before the adapter is set; the success handler later toggles it
        // between loading-more and hidden.
        coupon_listview.addFooterView();
        coupon_listview.setAdapter(mAdapter);
        getCouponList(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume from page 0, which clears it before the results are
        // added.
        index = 0;
        getCouponList(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        xgViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is passed on to the activity only when xgViewHelper.onBackPressed returns true.
        if(xgViewHelper.onBackPressed())
            super.onBackPressed();
    }

    /**
     * flag only controls whether a progress dialog is shown; every call in this class passes
     * false.
     */
    private void getCouponList(boolean flag){
        AjaxParams params = new AjaxParams();
        Map<String,String> map = new HashMap<String, String>();
        // For example, index 2 sends pageNo "2" with pageSize "20", which asks for the third page
        // of 20.
        map.put("pageNo",index+"");
        map.put("pageSize","20");
        // The whole map is converted into a single "params" form field by RequestParamsUtil.
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);

                // Expected response shape: a "data" object holding its own "data" array of coupons
                // and an integer "totalCount".
                JSONObject obj = resp.optJSONObject("data");

                Type listType = new TypeToken<List<Coupon>>() {}.getType();
                List<Coupon> list = new Gson().fromJson(obj.optString("data"), listType);
                total_count = obj.optInt("totalCount");
                // Page 0 replaces what was shown, so a refresh or resume does not duplicate rows.
                if(index == 0){
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // For example, with totalCount 45, two pages give 40 rows, and 40 < 45 keeps the
                // loading footer; the third page brings 45 rows and the footer is hidden.
                if(mList.size() < total_count){
                    coupon_listview.onLoadingMore();
                }else{
                    coupon_listview.hideFooterView2();
                }
                // With no coupons, the empty view replaces the whole refresh layout.
                if(mList.size() <= 0){
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                }else{
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // The retry listener reloads with the current index, so the page that failed is
                // requested again.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCouponList(false);
                    }
                });
                ViewHelper.setRefreshing(refresh_layout, false);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCouponList(false);
                    }
                });
                ViewHelper.setRefreshing(refresh_layout, false);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag).sendRequest(Constant.COUPON_MY_LIST, params);
    }
    @Override
    protected void initEvent() {
        coupon_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // getCount is compared with total_count so that no request is sent once everything
                // has been loaded.
                int size = mAdapter.getCount();
                if(size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    // index is raised before the request, so the response sees a non-zero index
                    // and appends.
                    index++;
                    getCouponList(false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only coupons with a non-empty enterprise id open the detail screen, which
                // receives the id under "id".
                String enterprise_id = mList.get(position).getEnterprise_id();
                if(StringUtil.isNotEmpty(enterprise_id)){
                    Intent intent =new Intent(MyCouponListAct.this, ResourceDetailV4Act.class);
                    intent.putExtra("id",enterprise_id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipe refresh restarts from page 0; the success or failure handler stops the spinner.
        index = 0;
        getCouponList(false);
    }

    public class CouponAdapter extends CommonAdapter<Coupon> {
        private Context mContext;
        private DisplayImageOptions options;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        public CouponAdapter(Context context, int layoutId, List<Coupon> datas) {
            super(context, layoutId, datas);
            mContext = context;

            // The rounding radius comes from a dimension resource; the same default image is shown
            // while loading, on failure and for an empty URI, and results are cached in memory and
            // on disk.
            int r = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
            options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
                    .showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01)
                    .cacheOnDisk(true).build();
        }

        @Override
        public void convert(ViewHolder holder, Coupon t) {
            ImageView coupon_img = holder.getView(R.id.coupon_img);
            TextView coupon_name = holder.getView(R.id.coupon_name);
            TextView coupon_use_money = holder.getView(R.id.coupon_use_money);
            TextView coupon_end_time = holder.getView(R.id.coupon_end_time);
            TextView coupon_denomination = holder.getView(R.id.coupon_denomination);
            TextView coupon_unit = holder.getView(R.id.coupon_unit);
            TextView coupon_get = holder.getView(R.id.coupon_get);

            // Image URL is the configured prefix followed by the coupon's company picture path.
            imageLoader.displayImage(Config.IMG_URL_PRE + t.getCompany_picture(), coupon_img, options);
            coupon_name.setText(t.getEnterprise_name());
            String ss0 = getResources().getString(R.string.makerstar_tab4_member_coupon_date);
            // The date string resource is filled with the usage start and end times in that order.
            String ss01 = String.format(ss0,""+t.getUse_begin_time(),t.getUse_end_time());
            coupon_end_time.setText(ss01);
            // Coupon type "1" shows a denomination with the unit string, type "2" shows a discount
            // with the discount label, and any other type sets neither text.
            if(TextUtils.equals("1",t.getCoupon_type())){
                coupon_denomination.setText(t.getCoupon_denomination());
                coupon_unit.setText(mContext.getResources().getString(R.string.unit));
            }else if(TextUtils.equals("2",t.getCoupon_type())){
                coupon_denomination.setText(t.getDiscount());
                coupon_unit.setText(getResources().getString(R.string.makerstar_tab4_member_coupon_discount));
            }
            // The minimum-spend amount is not shown here; it is formatted into coupon_get instead.
            coupon_use_money.setVisibility(View.GONE);
            String ss = getResources().getString(R.string.makerstar_coupon_avaiable1);
            String ss1 = String.format(ss,""+t.getFull_use_money());
            coupon_get.setText(ss1);
        }
    }

}
