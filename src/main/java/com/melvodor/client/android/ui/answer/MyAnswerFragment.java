/*
 * Shows a paged list of crowdsource entries from the member crowdsource-reward endpoint with type
 * 1, twenty per page. The page counter index drives every request. Swipe-to-refresh and a
 * RESULT_OK from the detail screen set it to 0, and the list's load-more callback increments it.
 * Each successful response replaces the list for page 0 or appends to it otherwise. It then
 * compares the list size with the server's totalCount to decide whether the load-more footer stays
 * active. Failures stop the refresh spinner and install a retry that requests the current page
 * again.
 */
package com.melvodor.client.android.ui.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.AnswerAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Crowdsource;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyAnswerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.answer_listview)
    private ListViewMore answer_listview;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * Zero-based page number sent as pageNo; it changes only in loadNextPage, onRefresh and
     * onActivityResult.
     */
    private int index = 0;

    /**
     * The same list object is handed to mAdapter, so rows change only by mutating this list and
     * then calling notifyDataSetChanged.
     */
    private List<Crowdsource> mList;

    private AnswerAdapter mAdapter;
    /**
     * Server-reported total from the last successful response, 0 until one arrives; both the
     * footer logic and loadNextPage measure the loaded rows against it.
     */
    private int total_count;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer, container, false);
    }

    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);
        setRequestInit();

        mList = new ArrayList<Crowdsource>();
        // Mode 1 is passed to the adapter; MySubmitFragment passes 2 with the same layouts.
        mAdapter = new AnswerAdapter(getActivity(), R.layout.answer_item, mList, 1);
        answer_listview.addFooterView();
        answer_listview.setAdapter(mAdapter);
        // Initial load of page 0 without a progress dialog.
        requestData(false);
    }

    private void requestData(boolean show) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // index is sent unchanged, so the first request asks for pageNo 0.
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        map.put("type", "1");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry keeps index as it is, so after a failed load-more it requests that
                // same page again rather than restarting.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();
                JSONObject jsonObject = resp.optJSONObject("data");
                // Without a data object nothing else changes: old rows, footer state and empty
                // view stay as they were, and only the spinner stops.
                if (jsonObject != null) {
                    total_count = jsonObject.optInt("totalCount");
                    Type type = new TypeToken<List<Crowdsource>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<Crowdsource> infoList = gson.fromJson(jsonObject.optString("data"), type);
                    // Old rows are dropped only when page 0 arrives, so during a refresh the
                    // previous list stays visible until the response replaces it.
                    if (index == 0) {
                        mList.clear();
                    }
                    mList.addAll(infoList);
                    mAdapter.notifyDataSetChanged();

                    // Example: with totalCount 45, three pages give 20, 40, then 45 rows; after
                    // the first two the footer keeps loading, and after the third it is hidden.
                    if (mList.size() < total_count) {
                        answer_listview.onLoadingMore();
                    } else {
                        answer_listview.hideFooterView();
                    }

                    // The empty label and the refresh layout swap visibility, so with no rows the
                    // list and its swipe gesture are hidden.
                    if (mList.size() <= 0) {
                        list_empty.setVisibility(View.VISIBLE);
                        refresh_layout.setVisibility(View.GONE);
                    } else {
                        list_empty.setVisibility(View.GONE);
                        refresh_layout.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(show)
                .showToast(false)
                .sendRequest(Constant.MEMBER_CROWDSOURCE_REWARD, params);
    }

    @Override
    protected void initEvent() {
        answer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Taps that AppUtil.isFastClick flags are ignored; otherwise the tapped entry's
                // reward id goes to AnswerDetailAct under request code 1, which onActivityResult
                // checks.
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), AnswerDetailAct.class);
                    // position indexes mList directly.
                    intent.putExtra("id", mList.get(position).getReward_id());
                    startActivityForResult(intent, 1);
                }
            }
        });
        answer_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // Uses the adapter's count rather than mList to decide whether more pages exist;
                // while total_count is still 0, no further page is requested.
                int num = mAdapter.getCount();
                if (num >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    // index is advanced before the request, and a failed request leaves it
                    // advanced, so the failure retry fetches that page.
                    index++;
                    requestData(false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting index makes the success handler clear the list instead of appending to it.
        index = 0;
        requestData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Reloads from page 0 after the detail screen returns RESULT_OK.
                    index = 0;
                    requestData(false);
                    break;

                default:
                    break;
            }
        }
    }

}
