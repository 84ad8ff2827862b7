/*
 * Shows a paged list of fund history records from the server, with a running total and a button
 * that opens the fund rules page. initData builds the list and its adapter and requests the first
 * page. The list's load callbacks either advance mPageNo or repeat the current page, then call
 * getDatas again. Each successful reply goes to showDatas, which fills the shared mList and
 * refreshes the adapter. Start, stop and back-press events are passed on to an XGViewHelper.
 */
package com.melvodor.client.android.ui.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Fund;
import com.melvodor.client.android.ui.wallet.WalletWebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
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

/**
 * 基金列表
 *
 */
public class FundListAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.lv_fund)
    private ListViewMore lv_fund;
    @ViewInject(id = R.id.tv_score_count)
    private TextView tv_score_count;
    @ViewInject(id = R.id.tv_score_rules)
    private TextView tv_score_rules;
    @ViewInject(id = R.id.tv_score_label)
    private TextView tv_score_label;

    /**
     * Zero-based page index sent with each request. The value 0 both shows a progress dialog in
     * getDatas and clears mList in showDatas. This class only ever increments it and never sets it
     * back to 0.
     */
    private int mPageNo;
    /**
     * Backing list handed to mAdapter. It is changed in place and then notifyDataSetChanged is
     * called, so it must remain the same instance the adapter holds.
     */
    private List<Fund> mList;
    private Fund.ViewAdapter mAdapter;
    private XGViewHelper xgViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fund_list);
        // A resource id rather than a colour value, which is why it goes through
        // setBackgroundResource.
        int statusColor = R.color.integral_top;
        final ViewGroup titleLayout = (ViewGroup) findViewById(R.id.titleBar);
        titleLayout.setBackgroundResource(statusColor);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("我的创业基金");
        tv_score_label.setText("累计基金");
        tv_score_rules.setText("基金规则");
        // The footer is the loading row that hideFooterView, onLoadingMore and onLoadingFail
        // switch between states.
        lv_fund.addFooterView();
        mList = new ArrayList<>();
        mAdapter = new Fund.ViewAdapter(this, R.layout.integral_history_item, mList);
        lv_fund.setAdapter(mAdapter);
        xgViewHelper = new XGViewHelper(this);
        // The first request runs with mPageNo still at its default of 0.
        getDatas();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.tv_score_rules).setOnClickListener(this);

        lv_fund.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // The page is advanced before the request. If that request fails, mPageNo stays
                // advanced, and loadCurrentPage requests that same page again without changing it.
                mPageNo++;
                getDatas();
            }

            @Override
            public void loadCurrentPage() {
                getDatas();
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

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when the helper returns true.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 获取创业基金详情
     */
    private void getDatas() {
        // The request holds the page index, a fixed page size of 20 and type "fund".
        // RequestParamsUtil packs the map into a single "params" field.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", 20);
        map.put("type", "fund");
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The footer is hidden first because showDatas may show it again through
                // onLoadingMore when a full page arrives.
                lv_fund.hideFooterView();
                showDatas(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // The base handler runs first. The list is then told the load failed so it can
                // offer a retry.
                lv_fund.onLoadingFail();
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                lv_fund.onLoadingFail();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .showDialog(mPageNo == 0)
                .sendRequest(Constant.INTEGRAL_HISTORY, params);
    }

    /**
     * Reads data.point into the total label and parses the JSON string in data.history into Fund
     * objects with Gson. If there is no data object, nothing changes. A missing or empty history
     * only hides the footer.
     */
    private void showDatas(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            // The total label is overwritten only when point is non-empty, so otherwise the
            // earlier value stays.
            if (StringUtil.isNotEmpty(dataJo.optString("point"))) {
                tv_score_count.setText(dataJo.optString("point"));
            }
            // Page 0 replaces the list; every later page is appended to it.
            if (mPageNo == 0) {
                mList.clear();
            }
            Type listType = new TypeToken<List<Fund>>() {
            }.getType();
            List<Fund> list = new Gson().fromJson(dataJo.optString("history"), listType);
            if (list != null && !list.isEmpty()) {
                // 20 must match the pageSize in getDatas. For example, 7 rows marks the last page
                // and hides the footer, while exactly 20 rows keeps loading enabled.
                if (list.size() < 20) {
                    lv_fund.hideFooterView();
                } else {
                    lv_fund.onLoadingMore();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                lv_fund.hideFooterView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_score_rules:// 基金规则
                // isFastClick stops a rapid double tap from opening two rule pages.
                if (!AppUtil.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "基金规则");
                    // Type "4" opens the fund rules page; the points list uses "3".
                    bundle.putString("type", "4");
                    startActivity(WalletWebViewAct.class, bundle);
                }
                break;
        }
    }
}
