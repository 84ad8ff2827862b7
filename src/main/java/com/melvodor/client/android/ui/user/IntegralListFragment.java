/*
 * Shows the user's points history as a paged list with pull-to-refresh and load-more, and writes
 * the point totals into header TextViews owned by the host. Each request posts pageNo from
 * mPageNo, a fixed page size of 20 and type "active". showDatas then fills the totals, replaces or
 * extends mList, and decides whether the footer keeps loading. mPageNo is the shared paging
 * cursor: refresh resets it to 0, load-next increments it before requesting, and a page 0 response
 * clears the list first. setData must be called with the host's TextViews before the first
 * response arrives.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Integral;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class IntegralListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(id = R.id.lv_integral)
    private ListViewMore lv_integral;
    /**
     * Zero-based page index sent as pageNo. showDatas also uses it to decide whether a response
     * replaces the list (page 0) or appends to it.
     */
    private int mPageNo;

    private List<Integral> mList;
    private ScoreAdapter mAdapter;
    TextView mtv_score_count;
    TextView tv_score_got;
    TextView tv_score_sur;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    private XGViewHelper xgViewHelper;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        return inflater
                .inflate(R.layout.fragment_integral, container, false);
    }



    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);
        lv_integral.addFooterView();
        mList = new ArrayList<>();
        // The adapter wraps mList itself, so showDatas changes that same list and then only needs
        // notifyDataSetChanged.
        mAdapter = new ScoreAdapter(getActivity(),R.layout.item_score,mList);
        lv_integral.setAdapter(mAdapter);
        xgViewHelper = new XGViewHelper(getActivity());
        // Only this first load shows the progress dialog; refresh and paging requests pass false.
        getDatas(true);
    }

    @Override
    protected void initEvent() {
        lv_integral.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                mPageNo += 1;
                getDatas(false);
            }

            @Override
            public void loadCurrentPage() {
                getDatas(false);
            }
        });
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

    /**
     * Stores views owned by the caller. showDatas writes to the first two without null checks, so
     * this must run before a response arrives.
     */
    public void setData(TextView tv_score_count, TextView tv_score_got, TextView tv_score_sur) {
        this.mtv_score_count = tv_score_count;
        this.tv_score_got = tv_score_got;
        this.tv_score_sur = tv_score_sur;
    }

    private void getDatas( final boolean showDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo",mPageNo);
        map.put("pageSize",20);
        map.put("type","active");
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {

                // Success, business failure and connection error all stop the refresh spinner.
                // Only the two failure paths mark the footer as failed so the user can retry.
                ViewHelper.setRefreshing(refresh_layout, false);
                lv_integral.hideFooterView();
                showDatas(jo);
            }

            @Override
            public void onBusinessFail(JSONObject jo, Bundle extras) {
                super.onBusinessFail(jo, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                lv_integral.onLoadingFail();
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                lv_integral.onLoadingFail();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(showDialog).sendRequest(Constant.INTEGRAL_HISTORY,params);
    }

    private void showDatas(JSONObject jo) {
        JSONObject dataJo = jo.optJSONObject("data");
        if (dataJo != null ) {
            LogUtil.e(TAG,mtv_score_count+"====data========"+dataJo.optString("point")+"======="+dataJo.optString("today_point"));
            // The total and today's count are overwritten only when the server sends a non-empty
            // value; otherwise the previous text stays.
            if (StringUtil.isNotEmpty(dataJo.optString("point"))){
                LogUtil.e(TAG,"111111111============");
                mtv_score_count.setText(""+dataJo.optString("point"));
            }
            if (StringUtil.isNotEmpty(dataJo.optString("today_point"))){
                tv_score_got.setText("今日已获得"+dataJo.optString("today_point")+"积分");
            }
            // A first page, from the initial load or a pull-to-refresh, replaces the list, and
            // later pages append to it.
            if (mPageNo == 0) {
                mList.clear();
            }
            Type listType = new TypeToken<List<Integral>>() {}.getType();
            // A null or empty history list is treated as the last page.
            List<Integral> list = new Gson().fromJson(dataJo.optString("history"), listType);
            if (list != null && !list.isEmpty()) {
                // A short page marks the end. With pageSize 20, a page of 13 items hides the
                // footer. Exactly 20 items keeps load-more active; if the next page then comes
                // back empty, the else branch hides the footer.
                if (list.size() < 20) {
                    lv_integral.hideFooterView();
                } else {
                    lv_integral.onLoadingMore();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                lv_integral.hideFooterView();
            }
        }

    }

    @Override
    public void onRefresh() {
        mPageNo = 0;
        getDatas(false);
    }
    public static class ScoreAdapter extends CommonAdapter<Integral> {


        public ScoreAdapter(Context context, int layoutId,
                            List<Integral> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder,Integral t) {
            // Each row shows the event, its creation date and the points value.
            holder.setText(R.id.tv_score_name,t.getEvent());
            holder.setText(R.id.tv_score_time,t.getCreate_date());
            holder.setText(R.id.tv_score_point, t.getPoints());
        }
    }

}
