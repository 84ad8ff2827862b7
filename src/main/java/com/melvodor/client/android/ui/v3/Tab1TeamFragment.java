/*
 * Shows a horizontal strip of industry categories above a paged list of enterprise entries for the
 * selected category, with pull-to-refresh, load-more and a search bar that expands and collapses.
 * initData first renders any JSON cached in SharedPreferences, then requstType fetches the
 * categories; parseTypeResult rebuilds the strip and calls requestData for the selected category,
 * and parseTeamResult replaces or appends the rows. The fields index, mPageNo, searchStr and oa_id
 * are shared by the strip clicks, the login/logout receiver, the event bus handlers and the
 * load-more listener, and together they decide what the next request asks for. The event bus
 * registration from onCreate and the receiver from initData are both released in onDestroy.
 */
package com.melvodor.client.android.ui.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MarkerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseShowEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.v4.TeamSearchAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;
import com.melvodor.client.android.widget.VpSwipeRefreshLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets pull-to-refresh call onRefresh, which reloads the categories
 * and then page 0 of the selected category.
 */
public class Tab1TeamFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.refresh_layout)
    private VpSwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    @ViewInject(id = R.id.team_list)
    private ListViewMore team_list;
    private MarkerAdapter mAdapter;
    private List<EnterpriseShowEntity> mList;
    private List<TeamType> typeList;
    /**
     * Zero-based page number sent as pageNo; it is set to 0 whenever the list must be replaced,
     * because parseTeamResult clears mList only on page 0.
     */
    private int mPageNo = 0;
    /**
     * Taken from page.totalCount in the last team response and compared with mList's size to
     * decide whether more pages remain.
     */
    private int total_count;
    private LayoutInflater inflater;
    private ViewGroup layer;
    private View searchView;
    /**
     * Position in typeList of the selected category; it survives a category reload and is reset to
     * 0 only when it falls out of range.
     */
    private int index = 0;//type index
    private SharedPreferences mPreferences;
    /**
     * One preference file holds the last raw JSON of both responses under the two keys below, so
     * the screen can draw before the network answers.
     */
    private static final String PRE_TEAM_NAME = "home_team_data";
    private static final String PRE_DATA_TYPE = "type_data11";
    private static final String PRE_DATA_TEAM = "team_data11";
    /**
     * These two flags become true once data has been shown, from cache or network; after that, a
     * failed request only stops the spinner and keeps the current content instead of showing the
     * failure view.
     */
    private boolean get_type_data;
    private boolean get_team_data;
    LinearLayout grid;
    View searh_layer2;
    TextView search_edit;
    private boolean show;
    DisplayImageOptions imageOptions;
    /**
     * Keyword sent with each team request; it stays null until a search event or a category click
     * sets it.
     */
    String searchStr;
    /**
     * Read from each team response and echoed in the next request, so the first request sends null
     * unless cached team JSON supplied a value.
     */
    private String oa_id;
    /**
     * Chooses the direction of performAnim2: true widens the search bar to 235 dp, false narrows
     * it to 30 dp.
     */
    boolean isShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the onEvent methods receive ResourceSearch
        // and TeamRefresh only while this fragment exists.
        App.EVENTBUS.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1_team, container,
                false);
    }

    /**
     * Inflates the list header holding the category strip and search bar and stores those views in
     * fields; parseTypeResult, initEvent and performAnim2 dereference them, so they rely on
     * initData having already called this.
     */
    View initHeaderView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tool_header_team, null);
        grid = (LinearLayout) view.findViewById(R.id.grid);
        searh_layer2 = view.findViewById(R.id.searh_layer2);
        search_edit = (TextView) view.findViewById(R.id.search_edit);

        return view;
    }

    @Override
    protected void initData() {
        int radius = AppUtil.dip2px(getActivity(), 4);
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01)
                .showImageForEmptyUri(R.drawable.img_default01)
                .cacheOnDisk(true).build();

        // Puts the base fragment into its request-started state; parseTeamResult later calls
        // setRequestSuccess.
        setRequestInit();
        // One receiver is registered for both the login and the logout action, so either one
        // reloads page 0 of the current category.
        IntentFilter intentFilter = new IntentFilter(
                "com.melvodor.client.android.login");
        IntentFilter intentFilter2 = new IntentFilter(
                "com.melvodor.client.android.logout");
        getActivity().registerReceiver(mReceiver, intentFilter);
        getActivity().registerReceiver(mReceiver, intentFilter2);
        ViewHelper.setRefreshData(refresh_layout, this);

        mPreferences = getActivity().getSharedPreferences(PRE_TEAM_NAME, Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(getActivity());
        searchView = inflater.inflate(R.layout.team_search_view, team_list, false);
        layer = (ViewGroup) searchView.findViewById(R.id.layer);
        mList = new ArrayList<EnterpriseShowEntity>();
        typeList = new ArrayList<TeamType>();
        mAdapter = new MarkerAdapter(getActivity(), mList);
        // The header takes list position 0, which is why the item click handler subtracts 1 from
        // the position.
        team_list.addFooterView();
        team_list.addHeaderView(initHeaderView());
        team_list.setAdapter(mAdapter);

        // Cached JSON is parsed before any network call; parsing cached categories already issues
        // a team request through parseTypeResult, and requstType below refreshes the categories,
        // which issues another.
        String typeJson = mPreferences.getString(PRE_DATA_TYPE, null);
        String teamJson = mPreferences.getString(PRE_DATA_TEAM, null);
        if (StringUtil.isNotEmpty(typeJson)) {
            get_type_data = true;
            parseTypeResult(JSONUtil.toJsonObject(typeJson));
        }
        if (StringUtil.isNotEmpty(teamJson)) {
            get_team_data = true;
            parseTeamResult(JSONUtil.toJsonObject(teamJson));
        }
        requstType();
    }

    /**
     * Reloads only when categories exist, because typeList.get(index) would throw on an empty list
     * before the first category response.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //clear data and reget
            if (typeList != null && typeList.size() > 0) {
                mPageNo = 0;
                requestData(typeList.get(index).getId());
            }
        }
    };

    /**
     * Posts an empty parameter map to the categories endpoint; on success it caches the raw JSON
     * and parses it, and on failure it stops the spinner and, only if nothing was shown yet, shows
     * a failure view whose retry repeats this call.
     */
    private void requstType() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil
                .getHttpParams(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The JSON is saved before parsing, so the next start can draw the strip even if
                // parsing or the team request fails.
                mPreferences.edit().putString(PRE_DATA_TYPE, resp.toString()).commit();
                parseTypeResult(resp);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_type_data) {
                    setRequestFailure(new BaseFragment.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requstType();
                        }
                    });
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_type_data) {
                    setRequestFailure(new BaseFragment.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requstType();
                        }
                    });
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false).

                sendRequest(Constant.GET_INDUSTRYS, params);
    }

    /**
     * Parses the "data" array with Gson and clears typeList first; when the array is empty or
     * missing, the old strip views stay but typeList is empty and no team request is made.
     */
    protected void parseTypeResult(JSONObject resp) {
        if (resp != null) {
            Type type = new TypeToken<List<TeamType>>() {
            }.getType();
            List<TeamType> list = new Gson().fromJson(resp.optString("data"), type);
            typeList.clear();
            if (list != null && !list.isEmpty()) {
                typeList.addAll(list);
                int size = list.size();
                int width = DensityUtil.dip2px(getActivity(), 100);
                int height = DensityUtil.dip2px(getActivity(), 55);
                int margin = DensityUtil.dip2px(getActivity(), 8);
                // Width of the strip: with 3 categories, 100 dp items and 8 dp margins it is 300 +
                // 7×8 = 356 dp in pixels, since each item takes one left margin and four extra
                // margins are left as trailing space.
                int allWidth = width * size + (size + 4) * margin;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, height);
                grid.setLayoutParams(params);
                grid.removeAllViews();
                //初始状态
                if (index >= typeList.size()) {
                    index = 0;
                }
                // Select flags live on freshly parsed objects, so only the item at index starts
                // highlighted; clicks later change only the overlays, not these flags.
                typeList.get(index).setSelect(true);
                for (int i = 0; i < typeList.size(); i++) {
                    final TeamType teamType = typeList.get(i);
                    View view = inflater.inflate(R.layout.type_item_choose, grid, false);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
                    ll.leftMargin = margin;
                    view.setLayoutParams(ll);
                    final ImageView iv = (ImageView) view.findViewById(R.id.event_bg);
                    // Images load only while the fragment has an activity; otherwise the item
                    // keeps its image view without a loaded picture.
                    if (getActivity() != null) {
                        Glide.with(getActivity())
                                .load(Config.IMG_URL_PRE + teamType.image)
                                .error(R.drawable.img_default01)
                                .placeholder(R.drawable.img_default01)
                                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 4, 0))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .centerCrop()
                                .crossFade(1000)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                                        iv.setImageDrawable(resource);
                                    }
                                });
                    }
                    TextView tx = (TextView) view.findViewById(R.id.event_txt);
                    tx.setText(teamType.getName());
                    final ImageView event_bg_press = (ImageView) view.findViewById(R.id.event_bg_press);

                    // Unselected items get the team_bg overlay on top of their picture; the
                    // selected one has it hidden.
                    if (teamType.isSelect()) {
                        event_bg_press.setVisibility(View.GONE);
                    } else {
                        event_bg_press.setBackgroundResource(R.drawable.team_bg);
                        event_bg_press.setVisibility(View.VISIBLE);
                    }
                    // The position tag is read back by the click handler to become the new index.
                    view.setTag(i);
                    grid.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关闭搜索
                            isShow = false;
                            int w = DensityUtil.dip2px(getActivity(), 30);
                            if (searh_layer2.getLayoutParams().width != w) {
                                performAnim2();
                            }
                            // The 500 ms delay matches performAnim2's duration, so the label
                            // resets once the bar has narrowed; the handler ignores the message
                            // code.
                            mhandler.sendEmptyMessageDelayed(20, 500);
                            searchStr = "";
                            Integer current = (Integer) v.getTag();
                            index = current;
                            mPageNo = 0;
                            // Grid children are matched to typeList by position, which holds
                            // because the grid was rebuilt from this same list.
                            for (int i = 0; i < typeList.size(); i++) {
                                View view = grid.getChildAt(i);
                                ImageView press = (ImageView) view.findViewById(R.id.event_bg_press);
                                if (i == current) {
                                    press.setVisibility(View.GONE);
                                } else {
                                    press.setBackgroundResource(R.drawable.team_bg);
                                    press.setVisibility(View.VISIBLE);
                                }
                            }
                            requestData(typeList.get(index).getId());
                        }
                    });
                }
                // After the strip is rebuilt, the selected category's first page is requested.
                requestData(typeList.get(index).getId());
            }
        }
    }

    /**
     * Asks for one page of 20 rows filtered by category, keyword and oa_id; loadNextPage's
     * count/20 page calculation depends on this fixed page size.
     */
    private void requestData(String id) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", 20);
        map.put("oa_id", oa_id);
        map.put("keyword", searchStr);
        map.put("industrys_id", id);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil
                .getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_team_data) {
                    setRequestFailure(new BaseFragment.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requestData(typeList.get(index).getId());
                        }
                    });
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_team_data) {
                    setRequestFailure(new BaseFragment.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requestData(typeList.get(index).getId());
                        }
                    });
                }
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // Only page 0 of the first type, with no keyword, is cached, because initData
                // renders the cached team JSON while index is still 0.
                if (index == 0 && mPageNo == 0 && !StringUtil.isNotEmpty(searchStr)) {
                    mPreferences.edit().putString(PRE_DATA_TEAM, resp.toString()).commit();
                }
                // From here on, failed reloads keep the rows already shown instead of replacing
                // them with the failure view.
                get_team_data = true;
                parseTeamResult(resp);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false).configTimeout(30000)
                .sendRequest(Constant.ENTERPRISE_SHOW_LIST, params);
    }


    /**
     * Marks the request as finished even when resp is null, then reads the counters and share URL
     * for the adapter and the "page" object holding the rows.
     */
    protected void parseTeamResult(JSONObject resp) {
        setRequestSuccess();
        if (resp != null) {
            JSONObject jo = resp.optJSONObject("data");
            oa_id = jo.optString("oa_id");
            int member_support_count = jo.optInt("member_support_count");
            int share_randow_count = jo.optInt("share_randow_count");
            String shareUrl = jo.optString("share_url");

            //设置信息vip图腾数和分享次数
            mAdapter.setMember_support_count(member_support_count, share_randow_count, shareUrl);

            JSONObject js = jo.optJSONObject("page");
            if (js != null) {
                total_count = js.optInt("totalCount");
                Type type = new TypeToken<List<EnterpriseShowEntity>>() {
                }.getType();
                List<EnterpriseShowEntity> list = new Gson().fromJson(js.optString("data"), type);
                // Page 0 replaces the rows and later pages append to them.
                if (mPageNo == 0) {
                    mList.clear();
                }

                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // With 45 total rows, two pages give 40 < 45, so the footer stays in loading mode;
                // the third page brings 45 and the footer is hidden.
                if (mList.size() < total_count) {
                    team_list.onLoadingMore();
                } else {
                    team_list.hideFooterView2();
                }
                // The empty-list text shows only when no rows remain after this page.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                } else {
                    list_empty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isFastClick debounces repeated taps so only one search screen opens.
                if (!AppUtil.isFastClick()) {
                    // The category is reset to the first one before searching; the resulting
                    // ResourceSearch event also resets it.
                    index = 0;

                    Intent intent = new Intent(getActivity(), TeamSearchAct.class);
                    startActivity(intent);
                }
            }
        });
        searh_layer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开搜索框
                isShow = true;
                // Widens the bar to 235 dp only when it is not already that wide, so repeated taps
                // do not restart the animation.
                int w = DensityUtil.dip2px(getActivity(), 235);
                if (searh_layer2.getLayoutParams().width != w) {
                    performAnim2();
                }

            }
        });
        team_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Position 0 is the header, so position 1 maps to mList index 0; header taps are
                // ignored.
                if (arg2 > 0 && !AppUtil.isFastClick()) {
                    Intent in = new Intent(getActivity(), MarkersDetailV4Act.class);
                    in.putExtra("id", mList.get(arg2 - 1).getId());
                    in.putExtra("rank", mList.get(arg2 - 1).getRanking());
                    startActivity(in);
                }
            }
        });
        team_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // This local index shadows the field, which is why the category is read through
                // Tab1TeamFragment.this.index.
                int index = mAdapter.getCount();
                if (index >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    // Next page number from rows already loaded: 40 rows give 40 / 20 = page 2,
                    // the third page counting from 0.
                    mPageNo = index / 20;
                    requestData(typeList.get(Tab1TeamFragment.this.index).getId());
                }
            }

            @Override
            public void loadCurrentPage() {

            }
        });
    }

    /**
     * Always animates the full range between 30 dp and 235 dp over 500 ms in the direction set by
     * isShow, writing the width into the layout params on each frame and requesting layout so it
     * takes effect.
     */
    private void performAnim2() {
        final int w = DensityUtil.dip2px(getActivity(), 30);
        final int w2 = DensityUtil.dip2px(getActivity(), 235);
        ValueAnimator va;
        if (isShow) {
            va = ValueAnimator.ofInt(w, w2);
        } else {
            va = ValueAnimator.ofInt(w2, w);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int temp = (Integer) valueAnimator.getAnimatedValue();
                searh_layer2.getLayoutParams().width = temp;
                searh_layer2.requestLayout();
            }
        });
        va.setDuration(500);
        va.start();
    }

    /**
     * Any message restores the default search label after the bar has collapsed.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            search_edit.setText("搜索");
        }
    };

    /**
     * Reloads the categories from page 0; parseTypeResult then reloads the rows for the current
     * index.
     */
    @Override
    public void onRefresh() {
        mPageNo = 0;
        requstType();
    }

    /**
     * Shows the keyword in the search field and reloads page 0 of the first category filtered by
     * it; it assumes categories are already loaded, since it calls typeList.get directly.
     */
    public void onEvent(EventNotify.ResourceSearch resourceSearch) {
        search_edit.setText(resourceSearch.keyword);
        searchStr = resourceSearch.keyword;
        index = 0;
        mPageNo = 0;
        requestData(typeList.get(index).getId());
    }


    /**
     * Reloads the current type and keyword from the first page.
     */
    public void onEvent(EventNotify.TeamRefresh teamRefresh) {
        mPageNo = 0;
        requestData(typeList.get(index).getId());
    }

    /**
     * Undoes the event bus registration from onCreate and the receiver registration from initData.
     */
    @Override
    public void onDestroy() {
        App.EVENTBUS.unregister(this);
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Category record filled by Gson from the categories response; select is set only locally, and
     * parseTypeResult reads image directly to build the picture URL.
     */
    public class TeamType {
        private String id;
        private boolean select;

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTeam_count() {
            return team_count;
        }

        public void setTeam_count(String team_count) {
            this.team_count = team_count;
        }

        private String name;
        private String team_count;
        private String image;
    }
}
