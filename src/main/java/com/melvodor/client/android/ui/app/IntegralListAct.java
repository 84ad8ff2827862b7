/*
 * Shows the user's points history with the total and today's gain, loaded in pages through a
 * ListViewMore and reloadable by swiping down. initData sets up swipe refresh, the title bar with
 * a rules button and the adapter, then requests page 0. Load-more callbacks, retries and onRefresh
 * all call getDatas. showDatas updates the labels and either replaces or extends mList. Every
 * outcome stops the swipe spinner and reports a request state to BaseAct. Failures also register a
 * retry listener that resets the state and requests the same page again. ScoreAdapter binds each
 * Integral to a row.
 */
package com.melvodor.client.android.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Integral;
import com.melvodor.client.android.ui.wallet.WalletWebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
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

//积分
public class IntegralListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.tv_score_count)
    private TextView tv_score_count;
    @ViewInject(id = R.id.tv_score_got)
    private TextView tv_score_got;
    @ViewInject(id = R.id.lv_integral)
    private ListViewMore lv_integral;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    /**
     * Zero-based page index. Load-more increments it, and only onRefresh sets it back to 0.
     */
    private int mPageNo;
    /**
     * Shared with mAdapter and changed in place, so it must stay the instance the adapter was
     * built with.
     */
    private List<Integral> mList;
    private ScoreAdapter mAdapter;
    private XGViewHelper xgViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_integral_list);
    }

    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);
        // Marks the initial request state. Each response handler later follows up with
        // setRequestSuccess or setRequestFailure.
        setRequestInit();
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_my_intergell));
        // Adds the rules button to the title bar. isFastClick stops a rapid double tap from
        // opening two web views, and type "3" selects the points rules page.
        initRightTwo2(getResources().getString(R.string.makerstar_tab4_member_intergell_rule),
                R.color.white, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getResources().getString(R.string.makerstar_tab4_member_intergell_rule));
                            bundle.putString("type", "3");
                            startActivity(WalletWebViewAct.class, bundle);
                        }
                    }
                });
        // The footer is the loading row that the response handlers and showDatas switch between
        // states.
        lv_integral.addFooterView();
        mList = new ArrayList<>();
        mAdapter = new ScoreAdapter(this, R.layout.item_score, mList);
        lv_integral.setAdapter(mAdapter);
        xgViewHelper = new XGViewHelper(this);
        // No call site in this class passes true, so a progress dialog is never shown, not even
        // for the first page.
        getDatas(false);
    }

    @Override
    protected void initEvent() {
        lv_integral.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // The page is advanced before the request, so after a failure the retry paths
                // request that advanced page again.
                mPageNo++;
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

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when the helper returns true.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 获取积分历史
     */
    private void getDatas(boolean showDialog) {
        // The request holds the page index, a page size of 20 and type "active". It goes to the
        // same endpoint the fund list uses with type "fund".
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", 20);
        map.put("type", "active");
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The swipe spinner is stopped on every outcome: success, business failure and
                // connection error.
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();
                lv_integral.hideFooterView();
                showDatas(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry listener keeps mPageNo as it is, so pressing retry requests the failed
                // page again rather than starting from page 0.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getDatas(false);
                    }
                });
                lv_integral.onLoadingFail();
            }

            @Override
            public void onConnectError(Bundle extras) {
                // The connection error path mirrors the business failure path: stop the spinner,
                // register the same retry and mark the list load as failed.
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getDatas(false);
                    }
                });
                lv_integral.onLoadingFail();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .showDialog(showDialog)
                .showToast(false)
                .sendRequest(Constant.INTEGRAL_HISTORY, params);
    }

    /**
     * Writes the total and today's points when they are non-empty, then parses data.history with
     * Gson. If there is no data object, nothing changes. An empty result only hides the footer.
     */
    private void showDatas(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            if (StringUtil.isNotEmpty(dataJo.optString("point"))) {
                tv_score_count.setText(dataJo.optString("point"));
            }
            if (StringUtil.isNotEmpty(dataJo.optString("today_point"))) {
                String s = getResources().getString(R.string.makerstar_integral_today);
                // The value is padded with a space on each side before it fills the resource's
                // format placeholder. For example, "15" is inserted as " 15 ".
                String ss = String.format(s, " " + dataJo.optString("today_point") + " ");
                tv_score_got.setText(ss);
            }
            // Page 0, whether from the first load or from onRefresh, replaces the list; later
            // pages are appended.
            if (mPageNo == 0) {
                mList.clear();
            }
            Type listType = new TypeToken<List<Integral>>() {
            }.getType();
            List<Integral> list = new Gson().fromJson(dataJo.optString("history"), listType);
            if (list != null && !list.isEmpty()) {
                // 20 matches the pageSize sent in getDatas. Fewer rows marks the last page;
                // exactly 20 keeps load-more active.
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

    /**
     * The swipe gesture resets paging to the first page, so the reply clears mList before adding
     * rows.
     */
    @Override
    public void onRefresh() {
        mPageNo = 0;
        getDatas(false);
    }

    /**
     * A static adapter that keeps no reference to the activity. It copies each record's event,
     * creation date and points into the three text views of an item_score row.
     */
    public static class ScoreAdapter extends CommonAdapter<Integral> {

        public ScoreAdapter(Context context, int layoutId, List<Integral> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Integral t) {
            holder.setText(R.id.tv_score_name, t.getEvent());
            holder.setText(R.id.tv_score_time, t.getCreate_date());
            holder.setText(R.id.tv_score_point, t.getPoints());
        }
    }
}
