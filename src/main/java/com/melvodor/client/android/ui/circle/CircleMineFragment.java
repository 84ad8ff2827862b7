/*
 * Shows the signed-in user's circle feed as a paged pull-to-refresh list, with a header row of up
 * to four of their groups. The cached first page is painted at once, then getMyGroup posts a page
 * request. On success it saves page 0 to the cache and passes the JSON to parseResult, which
 * rebuilds both the feed list and the group row. The field index is the shared page cursor:
 * refreshes, events and refreshView reset it to 0, scrolling to the end raises it, and a failed
 * later page lowers it again. A response whose page no longer matches index is dropped.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers on two event buses with different lifetimes: EVENTBUS lives from onCreate to
 * onDestroy, while EVENTBUS_ACTIVITY lives from initData to onDestroyView.
 */
public class CircleMineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.mine_list_view)
    private ListViewMore mine_list_view;
    @ViewInject(id = R.id.group_root)
    private ViewGroup group_root;
    private List<Feed> mList;
    private List<Group> mGroupList;
    private FeedAdapter mAdapter;
    /**
     * Zero-based page number sent as pageNo.
     */
    private int index = 0;
    /**
     * totalCount from the last parsed feed page, compared with mList.size() to decide whether
     * another page exists.
     */
    private int total_count;
    private LayoutInflater inflater;
    private HttpCacheUtil httpCacheUtil;
    /**
     * True once page 0 was saved or a non-empty cache string was read. A failure on page 0 then
     * falls back to the cache instead of the failure view.
     */
    private boolean has_cache;
    /**
     * onRefresh ignores the swipe gesture while this is false.
     */
    public boolean isVisible;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle_mine, container, false);
    }

    @Override
    protected void initData() {
        App.stringBuffer.append(TAG + "|" + ViewHelper.getCurrentTime() +",");
        ViewHelper.setRefreshData(refresh_layout, this);
        inflater = LayoutInflater.from(getActivity());
        App.EVENTBUS_ACTIVITY.register(this);
        httpCacheUtil = new HttpCacheUtil(App.getInstance().getApplicationContext());
        mList = new ArrayList<>();
        mAdapter = new FeedAdapter(getActivity(), R.layout.feed_item, mList);
        mAdapter.setType("2");
        mine_list_view.addFooterView();
        mine_list_view.setAdapter(mAdapter);
        mGroupList = new ArrayList<>();
        // The cache is read before the request so the list is not blank while the request runs;
        // with no cache, getCacheResult puts up the loading state instead.
        getCacheResult();
        getMyGroup(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.EVENTBUS.register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * A campaign notification restarts paging from the first page.
     */
    public void onEvent(EventNotify.Compaign e) {
        index = 0;
        getMyGroup(false);
    }

    @Override
    public void onDestroy() {
        App.EVENTBUS.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        App.EVENTBUS_ACTIVITY.unregister(this);
        super.onDestroyView();
    }

    /**
     * Fetches one page of 20 feeds, together with the group list, for the current index. Only when
     * showLoading is true is the view switched to its loading state first.
     */
    private void getMyGroup(final boolean showLoading){
        if(showLoading){
            setRequestInit();
        }
        AjaxParams params = new AjaxParams();
        Map<String,String> map = new HashMap<String, String>();
        // The page is captured so the callbacks can tell whether they are stale. If a refresh
        // resets index to 0 while page 2 is in flight, the page 2 reply arrives with page 2 but
        // index 0 and is discarded rather than appended.
        final int page = index;
        map.put("pageNo",""+page);
        map.put("pageSize","20");
        params.put("params",RequestParamsUtil.getHttpParams(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (page != index) {
                    return;
                }
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);
                // The static flag on CircleHomeFragment records that this tab has loaded at least
                // once.
                if(getParentFragment() instanceof CircleHomeFragment){
                    CircleHomeFragment.MINE_IS_GET = true;
                }
                // Only the first page is cached, so the cache never holds more than the first 20
                // feeds.
                if(index==0){//保存缓存
                    getHttpCacheUtil().saveCacheData(Constant.GROUP_MY_GROUP, resp.toString());
                    has_cache = true;
                }
                parseResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // Failures on later pages stop the spinner and step the page back, and the items
                // already loaded stay.
                if(index==0) {
                    // On the first page, a saved copy is shown again if one exists. Otherwise the
                    // failure view's retry reloads page 0.
                    if (has_cache) {
                        getCacheResult();
                    } else {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getMyGroup(false);
                            }
                        });
                    }
                } else if (page == index) {
                    // The page == index guard stops a stale failure from moving the cursor. If
                    // loadNextPage raised index from 0 to 1 and page 1 fails, index returns to 0,
                    // so the next scroll asks for page 1 again.
                    index--;
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                // Connection errors get the same handling as business failures.
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if(index==0) {
                    if (has_cache) {
                        getCacheResult();
                    } else {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getMyGroup(false);
                            }
                        });
                    }
                } else if (page == index) {
                    index--;
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GROUP_MY_GROUP,params);
    }

    /**
     * Recreates the cache helper if the field is null.
     */
    private HttpCacheUtil getHttpCacheUtil() {
        if (null == httpCacheUtil) {
            httpCacheUtil = new HttpCacheUtil(App.getInstance().getApplicationContext());
        }
        return httpCacheUtil;
    }

    /**
     * The cached JSON goes through parseResult as if it were the current page. It therefore
     * replaces the list only while index is 0, as on the refresh and page-0 error paths.
     */
    private void getCacheResult(){
        String cacheJson = getHttpCacheUtil().getCacheData(Constant.GROUP_MY_GROUP);
        if(StringUtil.isNotEmpty(cacheJson)){
            has_cache = true;
            try {
                JSONObject resp = new JSONObject(cacheJson);
                parseResult(resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            has_cache = false;
            setRequestInit();
        }

    }

    /**
     * 解析圈子列表和动态列表，刷新界面
     * @param resp 接口返回或缓存的数据
     */
    private void parseResult(JSONObject resp) {
        // The group list is replaced wholesale on every call, while feeds are replaced on page 0
        // and appended on later pages.
        setRequestSuccess();
        JSONObject obj = resp.optJSONObject("data");
        Type type = new TypeToken<List<Group>>(){}.getType();
        List<Group> groupList = new Gson().fromJson(obj.optString("grouplist"),type);
        mGroupList.clear();
        if(!groupList.isEmpty()){
            mGroupList.addAll(groupList);
        }
        type = new TypeToken<List<Feed>>(){}.getType();
        List<Feed> list = new Gson().fromJson(obj.optJSONObject("feedpage").optString("data"), type);
        // totalCount is re-read from each response, so the end-of-list check follows the server's
        // latest count.
        total_count = obj.optJSONObject("feedpage").optInt("totalCount");
        if(0 == index){
            mList.clear();
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Jumps back to the top only when the first page was just loaded.
        if(index==0 && !mList.isEmpty()){
            mine_list_view.setSelection(0);
        }
        // With totalCount 45, after two pages 40 < 45 keeps the load-more footer. After the third
        // page, 45 is not below 45, so the footer is hidden.
        if(mList.size() < total_count) {
            mine_list_view.onLoadingMore();
        } else {
            mine_list_view.hideFooterView2();
        }
        // With no feeds at all, the whole refresh layout is hidden.
        if(mList.size()<=0){
            refresh_layout.setVisibility(View.GONE);
        }else{
            refresh_layout.setVisibility(View.VISIBLE);
        }
        // The group row is cleared and rebuilt from mGroupList on every parse.
        group_root.removeAllViews();
        if(inflater!=null){
            int len = 0;
            if(mGroupList!=null && !mGroupList.isEmpty()){
                // At most four group tiles are drawn. For example, 7 groups give 4 tiles, and the
                // trailing tile then shows the "all" entry.
                if(mGroupList.size()>4){
                    len = 4;
                }else{
                    len = mGroupList.size();
                }
            }

            for (int i = 0; i < len; i++ ){
                // Final copy of i for the click listener; inside the loop it shadows the page
                // field index.
                final int index = i;
                View view = inflater.inflate(R.layout.item_my_group, group_root, false);
                ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
                TextView item_name = (TextView) view.findViewById(R.id.item_name);
                item_name.setText(mGroupList.get(i).getName());
                // Icons load only while the fragment is attached to an activity, since Glide is
                // given getActivity().
                if (getActivity() != null) {
                    Glide.with(getActivity())
                            .load(Config.IMG_URL_PRE + mGroupList.get(i).getIcon())
                            .bitmapTransform(new CropCircleTransformation(getActivity()))//转换为圆型
                            .error(R.drawable.default_img03)
                            .placeholder(R.drawable.default_img03)
                            .crossFade(1000)//动画持续事件
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(item_icon);
                }
                group_root.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFastClick debounces the tile so a double tap does not open two detail
                        // screens.
                        if (!AppUtil.isFastClick()) {
                            Group g = mGroupList.get(index);
                            Intent intent = new Intent(getActivity(),GroupDetailAct.class);
                            intent.putExtra("name",g.getName());
                            intent.putExtra("id",g.getId());
                            intent.putExtra("type","1");
                            startActivityForResult(intent,6);
                        }
                    }
                });
            }

            // One trailing tile is always added. With no groups it shows the empty text, with one
            // to four groups it is blank, and with more than four it shows the "all" entry.
            View view = inflater.inflate(R.layout.item_my_group, group_root, false);
            ViewGroup item_all = (ViewGroup) view.findViewById(R.id.item_all);
            ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView item_name = (TextView) view.findViewById(R.id.item_name);
            TextView item_empty = (TextView) view.findViewById(R.id.item_empty);
            item_name.setText(getResources().getString(R.string.all));
            item_icon.setImageResource(R.drawable.all_btn);
            if(mGroupList.isEmpty()){
                item_empty.setVisibility(View.VISIBLE);
                item_all.setVisibility(View.GONE);
            }else{
                if(mGroupList.size()<=4){
                    item_empty.setVisibility(View.GONE);
                    item_all.setVisibility(View.GONE);
                }else{
                    item_empty.setVisibility(View.GONE);
                    item_all.setVisibility(View.VISIBLE);
                }

            }
            group_root.addView(view);
            // Only the item_all part listens for clicks, so the tile reacts only while that part
            // is visible, that is with more than four groups.
            item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(getActivity(), GroupListAct.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                }
            });
        }
    }


    @Override
    protected void initEvent() {
        // When the user is logged out inside CircleHomeFragment, the parent's initStatus runs and
        // nothing loads. Under any other parent, loading goes on.
        mine_list_view.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                if(!LoginAction.isLogin(getActivity())) {
                    if(getParentFragment() instanceof CircleHomeFragment){
                        ((CircleHomeFragment) getParentFragment()).initStatus();
                        return;
                    }
                }
                int cursor = mList.size();
                // For example, with 20 feeds loaded and totalCount 20, no further request is sent.
                if (cursor >= total_count) {
                    LogUtil.i(TAG, "no more data");
                } else {
                    // The cursor moves before the request. The failure callbacks move it back if
                    // that page fails while still current.
                    index++;
                    getMyGroup(false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    /**
     * A like event reloads from page 0, so counts on the first page are refreshed.
     */
    public void onEvent(EventNotify.LikeEvent event) {
        index = 0;
        getMyGroup(false);
    }


    /**
     * 刷新视图
     */
    public void refreshView(Bundle data){
        index = 0;
        getMyGroup(false);
    }

    /**
     * On a swipe, the cached page 0 is repainted first and then refetched. index must be 0 before
     * getCacheResult so that parseResult replaces the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        if(isVisible){
            if(!LoginAction.isLogin(getActivity())) {
                if(getParentFragment() instanceof CircleHomeFragment){
                    ((CircleHomeFragment) getParentFragment()).initStatus();
                    return;
                }
            }
            index = 0;
            getCacheResult();
            getMyGroup(false);
        }
    }
}
