/*
 * Shows the user's feedback records as a paged list with pull-to-refresh and load-more.
 * getMyFeedBackList posts the page number held in index with a fixed page size of 20, and
 * parseResult replaces or extends mList, which the adapter displays. index and total_count are
 * shared by the request, the parser, the load-more listener and onRefresh. A refresh resets index
 * to 0 so the next result replaces the list, while each load-more step increments it so the next
 * result is appended.
 */
package com.melvodor.client.android.ui.v3;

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
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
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
 * @description 反馈记录
 */
public class FeedBackOrderAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Zero-based page number sent as pageNo; reset to 0 by onRefresh and incremented only by
     * loadNextPage.
     */
    private int index = 0;
    /**
     * Total record count reported by the server in the last response; compared against the number
     * of loaded items to decide whether more pages exist.
     */
    private int total_count;

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    @ViewInject(id = R.id.feedback_list)
    private ListViewMore feedback_list;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    private List<FeedBack> mList;
    private FeedBackAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback_order);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_v3_feedback_record));
        setRequestInit();
        ViewHelper.setRefreshData(refresh_layout, this);

        mList = new ArrayList<>();
        mAdapter = new FeedBackAdapter(this, R.layout.item_feedback, mList);
        feedback_list.addFooterView();
        feedback_list.setAdapter(mAdapter);
        getMyFeedBackList();
    }

    private void getMyFeedBackList() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);
                parseResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry request reuses the current index, so the same page is fetched again.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMyFeedBackList();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMyFeedBackList();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_FEEDBACK_LIST, params);
    }

    /**
     * Expects resp.data to be an object whose own data field holds the JSON array of records and
     * whose totalCount holds the overall count.
     */
    protected void parseResult(JSONObject resp) {
        JSONObject obj = resp.optJSONObject("data");
        Type listType = new TypeToken<List<FeedBack>>() {
        }.getType();
        List<FeedBack> list = new Gson().fromJson(obj.optString("data"), listType);
        total_count = obj.optInt("totalCount");
        // Only page 0 replaces the existing entries; later pages are appended.
        if (index == 0) {
            mList.clear();
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();

        // Example with totalCount 45: pages 0, 1 and 2 bring the size to 20, 40 and 45, so the
        // footer stays in loading mode twice and is hidden after the third page.
        if (mList.size() < total_count) {
            feedback_list.onLoadingMore();
        } else {
            feedback_list.hideFooterView2();
        }

        // With no entries at all, the refresh layout is hidden and the empty message is shown
        // instead.
        if (mList.size() <= 0) {
            list_empty.setVisibility(View.VISIBLE);
            refresh_layout.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        feedback_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mAdapter.getCount();
                // Guards against requesting a page past the end; for example, 40 loaded of 45
                // triggers one more request, while 45 of 45 only logs.
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    getMyFeedBackList();
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the page makes parseResult clear the list before adding the first page.
        index = 0;
        getMyFeedBackList();
    }

    public class FeedBackAdapter extends CommonAdapter<FeedBack> {

        public FeedBackAdapter(Context context, int layoutId, List<FeedBack> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, FeedBack t) {
            holder.setText(R.id.item_content, t.content);
            holder.setText(R.id.item_date, t.create_date);
        }
    }

    /**
     * Gson fills these fields by matching the JSON keys content and create_date to the field
     * names.
     */
    public class FeedBack {
        public String content;
        public String create_date;
    }

}
