/*
 * Shows a paged list of groups from GROUP_TYPE_LIST, twenty per page, with index as the zero-based
 * page number. The page-0 reply is stored in HttpCacheUtil under the endpoint key. That cached
 * copy is shown at startup before the network reply, and again whenever a page-0 request fails.
 * Scrolling to the footer requests the next page, while a swipe or refreshView starts again from
 * page 0. Each request captures its page so replies for a superseded page are dropped. The static
 * CircleHomeFragment.FIND_IS_GET is cleared while a request is in flight and set again on success.
 */
package com.melvodor.client.android.ui.circle;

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
import com.melvodor.client.android.adapter.GroupAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Group;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpCacheUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of circle types; the first page is cached for offline display.
 */
public class CircleFindFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with the adapter: page 0 replaces its contents and later pages append to
     * it.
     */
    private List<Group> mList;
    private GroupAdapter mAdapter;

    /**
     * Incremented before a next-page request and decremented if that request fails, so the same
     * page is asked for again on the next scroll.
     */
    private int index = 0;
    /**
     * The server's totalCount; paging stops once mList holds this many items.
     */
    private int total_count;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.find_list_view)
    private ListViewMore find_list_view;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * onRefresh acts only while this is true.
     */
    public boolean isVisible;

    /**
     * Decides whether a failed page-0 request falls back to the cached reply or shows the retry
     * state.
     */
    private boolean has_cache;

    private HttpCacheUtil httpCacheUtil;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle_find, container, false);
    }

    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);
        // Appends "TAG|time," to the shared App.stringBuffer.
        App.stringBuffer.append(TAG + "|" + ViewHelper.getCurrentTime() + ",");
        httpCacheUtil = new HttpCacheUtil(App.getInstance().getApplicationContext());
        mList = new ArrayList<>();
        mAdapter = new GroupAdapter(getActivity(), R.layout.group_type_item, mList, 1);
        find_list_view.addFooterView();
        find_list_view.setAdapter(mAdapter);
        // Cached data is shown immediately, then the network request below replaces it if it
        // succeeds.
        getCacheResult();
        getTypeList(false);

    }

    private void getTypeList(boolean showDialog) {
        if (showDialog) {
            setRequestInit();
        }
        // The flag is static on CircleHomeFragment and is only touched when that class is the
        // parent.
        if (getParentFragment() instanceof CircleHomeFragment) {
            CircleHomeFragment.FIND_IS_GET = false;
        }
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        // pageNo is the zero-based index, so the third page is sent as "2".
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        // If a refresh resets index to 0 while page 2 is loading, page 2's reply sees page !=
        // index and is ignored.
        final int page = index;
        CommonHttp commonHttp = new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                if (page != index) {
                    return;
                }
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);
                if (getParentFragment() instanceof CircleHomeFragment) {
                    CircleHomeFragment.FIND_IS_GET = true;
                }
                // Only the first page is cached, overwriting the previous copy, so the cache
                // always holds a page-0 reply.
                if (index == 0) {
                    getHttpCacheUtil().saveCacheData(Constant.GROUP_TYPE_LIST, resp.toString());
                    has_cache = true;
                }
                parseResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle bundle) {
                super.onBusinessFail(resp, bundle);
                if (page != index) {
                    return;
                }
                ViewHelper.setRefreshing(refresh_layout, false);
                // A failed later page only rolls index back, for example 3 to 2; the list already
                // shown stays.
                if (index > 0) {
                    index--;
                    return;
                }
                if (index == 0) {
                    if (has_cache) {
                        getCacheResult();
                    } else {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getTypeList(false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
                if (page != index) {
                    return;
                }
                ViewHelper.setRefreshing(refresh_layout, false);
                if (index > 0) {
                    index--;
                    return;
                }
                if (index == 0) {
                    if (has_cache) {
                        getCacheResult();
                    } else {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getTypeList(false);
                            }
                        });
                    }
                }
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(showDialog).showToast(false)
                .sendRequest(Constant.GROUP_TYPE_LIST, params);
    }

    /**
     * Lazily recreates the cache helper if the field is still null.
     */
    private HttpCacheUtil getHttpCacheUtil() {
        if (httpCacheUtil == null) {
            httpCacheUtil = new HttpCacheUtil(App.getInstance().getApplicationContext());
        }
        return httpCacheUtil;
    }

    /**
     * Loads the cached page-0 reply and parses it like a network reply. Unparsable JSON is only
     * logged. With no cache, has_cache is cleared and the loading state is entered.
     */
    private void getCacheResult() {
        String data = getHttpCacheUtil().getCacheData(Constant.GROUP_TYPE_LIST);
        if (StringUtil.isNotEmpty(data)) {
            has_cache = true;
            try {
                JSONObject resp = new JSONObject(data);
                parseResult(resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            has_cache = false;
            setRequestInit();
        }
    }

    /**
     * Expects data.typepage with a "data" array string and "totalCount". Example: with totalCount
     * 45, after pages 0 and 1 the list holds 40 and the footer keeps loading; after page 2 it
     * holds 45 and the footer is hidden.
     */
    private void parseResult(JSONObject resp) {
        setRequestSuccess();
        JSONObject obj = resp.optJSONObject("data").optJSONObject("typepage");
        Type listType = new TypeToken<List<Group>>() {
        }.getType();
        Gson gson = new Gson();
        List<Group> list = gson.fromJson(obj.optString("data"), listType);
        total_count = obj.optInt("totalCount");
        if (index == 0) {
            mList.clear();
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        if (mList.size() < total_count) {
            find_list_view.onLoadingMore();
        } else {
            find_list_view.hideFooterView2();
        }
        // An empty list hides the whole refresh layout, list included, and shows list_empty.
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
        find_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    // position is used directly as an index into mList.
                    Group g = mList.get(position);
                    Intent intent = new Intent(getActivity(), GroupListAct.class);
                    intent.putExtra("id", g.getId());
                    intent.putExtra("name", g.getName());
                    intent.putExtra("type", "2");
                    // Started from the parent fragment, so the result with request code 3 goes to
                    // the parent's onActivityResult.
                    getParentFragment().startActivityForResult(intent, 3);
                }
            }
        });
        find_list_view.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadCurrentPage() {
            }

            @Override
            public void loadNextPage() {
                // When the user is logged out, the parent resets its state instead of a page being
                // loaded.
                if (!LoginAction.isLogin(getActivity()) && getParentFragment() instanceof CircleHomeFragment) {
                    ((CircleHomeFragment) getParentFragment()).initStatus();
                } else {
                    int size = mList.size();
                    if (size >= total_count) {
                        LogUtil.i(TAG, "no more data");
                    } else {
                        index++;
                        getTypeList(false);
                    }
                }
            }
        });
    }

    /**
     * Reloads from page 0, replacing the list once the reply arrives.
     */
    public void refreshView(Bundle bundle) {
        index = 0;
        getTypeList(false);
    }

    @Override
    public void onRefresh() {
        // A swipe while isVisible is false does nothing.
        if (isVisible) {
            if (!LoginAction.isLogin(getActivity()) && getParentFragment() instanceof CircleHomeFragment) {
                ((CircleHomeFragment) getParentFragment()).initStatus();
            } else {
                index = 0;
                getTypeList(false);
            }
        }
    }

}
