/*
 * Lists the member's crowdsource entries of type 2 from the same reward endpoint as
 * MyAnswerFragment, twenty per page, using the same layout and AnswerAdapter in mode 2. Page state
 * lives in index and total_count. Refreshes and a RESULT_OK from the detail screen restart at page
 * 0, and load-more steps forward one page. A successful response clears the rows only for page 0
 * and appends otherwise, then sets the footer and the empty label from the row count. Errors stop
 * the spinner and register a retry for the page last requested.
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

public class MySubmitFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.answer_listview)
    private ListViewMore answer_listview;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * Page requested next as pageNo, starting at 0; the success handler treats 0 as a reset.
     */
    private int index = 0;

    /**
     * Backing list shared with mAdapter; each change is followed by notifyDataSetChanged.
     */
    private List<Crowdsource> mList;

    private AnswerAdapter mAdapter;

    /**
     * totalCount from the latest successful page, against which both the footer logic and
     * loadNextPage measure progress.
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
        // Mode 2 separates this list's rows from the mode-1 list in MyAnswerFragment.
        mAdapter = new AnswerAdapter(getActivity(), R.layout.answer_item, mList, 2);
        answer_listview.addFooterView();
        answer_listview.setAdapter(mAdapter);
        // The first load is page 0, with no progress dialog.
        requestData(false);
    }

    private void requestData(boolean show) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        // type 2 is the only request field that differs from MyAnswerFragment.
        map.put("type", "2");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // This retry calls requestData directly, while the connect-error retry below calls
                // setRequestInit first.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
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
                // If the response carries no data object, the spinner stops but rows, footer and
                // empty view are left untouched.
                if (jsonObject != null) {
                    total_count = jsonObject.optInt("totalCount");
                    Type type = new TypeToken<List<Crowdsource>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<Crowdsource> infoList = gson.fromJson(jsonObject.optString("data"), type);
                    // Rows are replaced only for page 0; for example, a refresh with 30 rows shown
                    // ends with just the 20 rows of the new first page.
                    if (index == 0) {
                        mList.clear();
                    }
                    mList.addAll(infoList);
                    mAdapter.notifyDataSetChanged();

                    // Example: totalCount 20 with one page of 20 rows hides the footer at once;
                    // totalCount 21 keeps it loading for a second page.
                    if (mList.size() < total_count) {
                        answer_listview.onLoadingMore();
                    } else {
                        answer_listview.hideFooterView();
                    }

                    // An empty result hides the whole refresh layout and shows list_empty in its
                    // place.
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
                .showToast(false)
                .showDialog(show)
                .sendRequest(Constant.MEMBER_CROWDSOURCE_REWARD, params);
    }

    @Override
    protected void initEvent() {
        answer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Rapid taps flagged by AppUtil.isFastClick are dropped; otherwise the reward id
                // opens AnswerDetailAct under request code 1.
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), AnswerDetailAct.class);
                    intent.putExtra("id", mList.get(position).getReward_id());
                    startActivityForResult(intent, 1);
                }
            }
        });
        answer_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // When the adapter count has reached total_count, the call only logs, so paging
                // stops at the total.
                int num = mAdapter.getCount();
                if (num >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    // The increment happens before the request, so after a failure index already
                    // points at the failed page.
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
        // Refresh restarts paging; the list is cleared once page 0 comes back.
        index = 0;
        requestData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A RESULT_OK from the detail screen reloads from the first page, replacing
                    // every row.
                    index = 0;
                    requestData(false);
                    break;

                default:
                    break;
            }
        }
    }

}
