/*
 * Shows the paged list of members the user follows. Each load posts pageNo=index and pageSize=20
 * to MY_ATTENTION. Page 0 replaces mList and later pages append to it, and the footer keeps
 * showing loading-more until mList reaches the server's totalCount. An empty result swaps the
 * refresh layout for the empty text. Pull-to-refresh and every onResume reset index to 0 and
 * reload, while reaching the footer requests index+1 only while the adapter count is below
 * total_count. Tapping a row opens MemberCenterActV2 with that member's id.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FansAttentionAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.ui.wallet.ContactFriendV2Act;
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

/**
 * 关注界面
 */
public class AttentionListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.attention_list)
    private ListViewMore attention_list;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * rows.
     */
    private List<CircleMember> mList;

    private FansAttentionAdapter mAdapter;
    /**
     * Zero-based page sent as pageNo. Refresh and resume reset it to 0, and only loadNextPage
     * increments it.
     */
    private int index = 0;
    /**
     * totalCount from the last successful response, used to decide whether more pages exist.
     */
    private int total_count;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_attention_list);
    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    onBackPressed();
                }
            }
        });
        // Opens the contacts screen. Like the back button, it ignores taps that AppUtil reports as
        // too fast.
        initRightTwo2("我的通讯录", R.color.text_333, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    startActivity(ContactFriendV2Act.class);
                }
            }
        });
        ViewHelper.setRefreshData(refresh_layout, this);
        mList = new ArrayList<>();
        mAdapter = new FansAttentionAdapter(this, R.layout.member_item, mList);
        attention_list.addFooterView();
        // Inflated with a null parent, so the header root's own layout params are dropped.
        View view= LayoutInflater.from(this).inflate(R.layout.attention_list_header_layout,null);
        TextView wdgz_tv=(TextView) view.findViewById(R.id.wdgz_tv);
        wdgz_tv.setText("我的关注");
        // The header shifts every ListView position up by one relative to mList, which the item
        // click listener compensates for.
        attention_list.addHeaderView(view);
        attention_list.setAdapter(mAdapter);
    }

    private void myAttention() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // The page index is sent as a string, so index 2 requests rows 41–60 at 20 rows a page.
        map.put("pageNo", index + "");
        map.put("pageSize", 20 + "");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);
                JSONObject obj = resp.optJSONObject("data");
                Type listType = new TypeToken<List<CircleMember>>() {
                }.getType();
                // The member array is read from data.data as a JSON string and parsed by Gson, and
                // the total comes from data.totalCount.
                List<CircleMember> list = new Gson().fromJson(obj.optString("data"), listType);
                total_count = obj.optInt("totalCount");

                // Page 0 clears first, so a refresh replaces rows instead of duplicating them.
                // With totalCount 45, pages 0 and 1 leave 20 and 40 rows with the loading footer
                // shown, and page 2 reaches 45 and hides it.
                if (index == 0) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                if (mList.size() < total_count) {
                    attention_list.onLoadingMore();//显示加载中
                } else {                                    // 数据已经加载完毕
                    attention_list.hideFooterView2();       // 隐藏底部视图
                }
                // With no rows the whole refresh layout is hidden, not just the list, so only the
                // empty text shows.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // Retry reloads the current index rather than page 0, resetting the request state
                // first.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        myAttention();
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
                        myAttention();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MY_ATTENTION, params);
    }

    @Override
    protected void initEvent() {
        attention_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    // list positions include the header view
                    int dataPosition = position - attention_list.getHeaderViewsCount();
                    // Rejects header taps (dataPosition −1) and the footer, whose position equals
                    // mList.size(). With one header, position 3 maps to mList index 2.
                    if (dataPosition < 0 || dataPosition >= mList.size()) {
                        return;
                    }
                    CircleMember c = mList.get(dataPosition);
                    Intent intent = new Intent(AttentionListAct.this, MemberCenterActV2.class);
                    intent.putExtra("id", c.getId());
                    startActivity(intent);
                }
            }
        });
        attention_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // For example, with 40 rows loaded and total_count 45, index advances and the next
                // page is fetched. With 45 of 45 loaded, nothing is requested.
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    ++index;
                    myAttention();
                }
            }

            @Override
            public void loadCurrentPage() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the next success clear mList before adding.
        index = 0;
        setRequestInit();
        myAttention();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground, including the first display, reloads from page 0, so
        // initData does not need to load.
        index = 0;
        setRequestInit();
        myAttention();
    }
}
