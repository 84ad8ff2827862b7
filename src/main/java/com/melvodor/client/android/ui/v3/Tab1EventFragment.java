/*
 * Shows a list of events under a horizontal strip of event-type tiles held in the list header. At
 * startup the last cached type and event responses are replayed from private preferences, then the
 * type list is fetched again. Each type parse rebuilds the tiles, selects the first tile and
 * requests its first page. Tile clicks, pull-to-refresh, scrolling to the end and retry buttons
 * all go through requestData. The shared fields index (selected tile) and start (page number)
 * decide which type and page it asks for. A fresh first page replaces the list and a later page is
 * appended.
 */
package com.melvodor.client.android.ui.v3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.melvodor.client.android.adapter.EventAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.base.FlexibleRoundedBitmapDisplayer;
import com.melvodor.client.android.widget.ListViewMore;
import com.melvodor.client.android.widget.VpSwipeRefreshLayout;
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
 * Implements the swipe layout's refresh callback so that a pull gesture lands in onRefresh.
 */
public class Tab1EventFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Keys in the preference file named by PRE_EVENT_NAME; each holds the raw JSON text of the
     * last stored type response or event response.
     */
    private static final String PRE_DATA_TYPE = "type_data";
    private static final String PRE_DATA_EVENT = "event_data";
    private static final String PRE_EVENT_NAME = "home_event_data";
    private SharedPreferences mPreferences;
    @ViewInject(id = R.id.refresh_layout)
    private VpSwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.event_list)
    private ListViewMore event_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    private EventAdapter mAdapter;

    LinearLayout grid;
    private LayoutInflater inflater;

    /**
     * Set only when a cached type response was found at startup; while true, a failed type request
     * keeps the cached tiles instead of calling setRequestFailure.
     */
    private boolean get_type_data;
    /**
     * Set by a cached or successful event response; while true, a failed event request leaves the
     * shown list in place rather than calling setRequestFailure.
     */
    private boolean get_event_data;
    /**
     * Position in typeList and grid of the selected tile; paging, refresh and retry all read it to
     * pick the type id.
     */
    private int index = 0;
    /**
     * Zero-based page number sent as pageNo. It is raised before a next-page request and lowered
     * again if that request fails.
     */
    private int start = 0;
    /**
     * totalCount from the last event response; it is compared with the loaded size to decide
     * whether more pages exist.
     */
    private int total_count;
    private List<Compaign> mList;

    List<EventType> typeList;

    private boolean once;

    DisplayImageOptions dio;
    DisplayImageOptions dio1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1_event, container, false);
    }

    /**
     * Inflated without a parent and added as the list header. It must run before parseTypeResult,
     * which writes into grid.
     */
    View initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.tool_header, null);
        grid = (LinearLayout) headerView.findViewById(R.id.grid);
        return headerView;
    }

    @Override
    protected void initData() {
        int radius = AppUtil.dip2px(getActivity(), 4);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(radius))
                .cacheInMemory(true).showImageOnLoading(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01)
                .showImageForEmptyUri(R.drawable.img_default01).cacheOnDisk(true).build();
        dio1 = new DisplayImageOptions.Builder().displayer(new FlexibleRoundedBitmapDisplayer(radius, 3))
                .cacheInMemory(true).showImageOnLoading(R.drawable.img_default02)
                .showImageOnFail(R.drawable.img_default02)
                .showImageForEmptyUri(R.drawable.img_default02).cacheOnDisk(true).build();

        // The order matters: the adapter, footer and header must exist before the cached JSON is
        // parsed below, because parseTypeResult fills grid and parseEventResult updates mAdapter.
        setRequestInit();
        ViewHelper.setRefreshData(refresh_layout, this);

        mPreferences = getActivity().getSharedPreferences(PRE_EVENT_NAME, Activity.MODE_PRIVATE);

        inflater = LayoutInflater.from(getActivity());

        typeList = new ArrayList<>();

        mList = new ArrayList<Compaign>();
        mAdapter = new EventAdapter(getActivity(), R.layout.event_item, mList);
        // The footer and header are added before setAdapter, which older ListView versions
        // require.
        event_list.addFooterView();

        event_list.addHeaderView(initHeaderView());

        event_list.setAdapter(mAdapter);

        // When a cached type response exists, parsing it also fires a network request for the
        // first type's events, so the cached event list below is shown until that reply arrives.
        String typeStr = mPreferences.getString(PRE_DATA_TYPE, null);
        String eventStr = mPreferences.getString(PRE_DATA_EVENT, null);
        if (StringUtil.isNotEmpty(typeStr)) {
            get_type_data = true;
            parseTypeResult(JSONUtil.toJsonObject(typeStr));
        }
        if (StringUtil.isNotEmpty(eventStr)) {
            get_event_data = true;
            parseEventResult(JSONUtil.toJsonObject(eventStr));
        }
        getType();
    }

    /**
     * Sends an empty parameter map by GET. On success the raw JSON is stored before parsing so
     * that the next start can replay it. On failure the spinner stops, and the retry screen
     * appears only when no cached types were shown. That retry runs setRequestInit and then this
     * method again.
     */
    private void getType() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle b) {
                mPreferences.edit().putString(PRE_DATA_TYPE, jo.toString()).commit();
                parseTypeResult(jo);
            }

            @Override
            public void onBusinessFail(JSONObject jo, Bundle b) {
                super.onBusinessFail(jo, b);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_type_data)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getType();
                        }
                    });
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_type_data)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getType();
                        }
                    });
            }
        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.EVENT_TYPE_LIST, params);
    }

    /**
     * Reads the "data" string of the response as a JSON array of EventType through Gson; a null
     * response does nothing.
     */
    protected void parseTypeResult(JSONObject jo) {
        if (jo != null) {
            Type type = new TypeToken<List<EventType>>() {
            }.getType();
            List<EventType> retList = new Gson().fromJson(jo.optString("data"), type);

            // The strip is sized before the empty check, so an empty or missing array still sets
            // the layout, with width 6 * l.
            int size = retList == null ? 0 : retList.size();
            int w = DensityUtil.dip2px(getActivity(), 100);
            int h = DensityUtil.dip2px(getActivity(), 100);
            int l = DensityUtil.dip2px(getActivity(), 8);

            // Each tile is w wide with a left margin of l, plus six more margins of slack. For
            // example, 3 tiles at 100dp and 8dp give 3*100 + 9*8 = 372dp, converted to pixels.
            int widht = size * w + (size + 6) * l;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widht, h);
            lp.topMargin = DensityUtil.dip2px(getActivity(), 30);
            lp.bottomMargin = DensityUtil.dip2px(getActivity(), 25);
            lp.leftMargin = DensityUtil.dip2px(getActivity(), 7);
            grid.setLayoutParams(lp);
            grid.setPadding(0,0,DensityUtil.dip2px(getActivity(), 21),0);

            // Tiles are rebuilt only for a non-empty list; otherwise the previous tiles and
            // typeList stay as they were.
            if (retList != null && !retList.isEmpty()) {
                typeList.clear();
                typeList.addAll(retList);
                // Child i of grid is added at position i right after this clear, so
                // grid.getChildAt(i) matches typeList.get(i) in the click handler.
                grid.removeAllViews();

                // isselect is read only while tiles are built here; clicks change the overlay
                // views directly and leave these flags alone.
                typeList.get(0).isselect = true;

                for (int i = 0; i < typeList.size(); i++) {
                    final EventType type2 = typeList.get(i);
                    View convertView = inflater.inflate(R.layout.type_event_choose, grid, false);
                    LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(w, h);
                    flp.leftMargin = l;
                    convertView.setLayoutParams(flp);
                    final ImageView event_bg = (ImageView) convertView.findViewById(R.id.event_bg);
                    final ImageView event_bg_select = (ImageView) convertView.findViewById(R.id.event_bg_select);
                    final TextView event_txt = (TextView) convertView.findViewById(R.id.event_txt);
                    event_txt.setText(type2.type_name);

                    // The overlay is hidden on the selected tile and shown over every other tile.
                    if (type2.isselect) {
                        event_bg_select.setVisibility(View.GONE);
                    } else {
                        event_bg_select.setVisibility(View.VISIBLE);
                        event_bg_select.setImageResource(R.drawable.activity_bg);
                    }
                    // A reply can arrive after the fragment is detached, when getActivity() is
                    // null; the image load is then skipped but the tile is still added.
                    if (getActivity() != null) {
                        // Glide loads into a SimpleTarget that sets the drawable on event_bg
                        // itself. Corners are rounded by 4 on the top edge only, and the source
                        // image is cached on disk.
                        Glide.with(getActivity()).load(Config.IMG_URL_PRE + type2.image)
                                .error(R.drawable.img_default01).placeholder(R.drawable.img_default01)
                                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 4, 0, RoundedCornersTransformation.CornerType.TOP))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                                .crossFade(1000).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                event_bg.setImageDrawable(resource);
                            }
                        });
                    }

                    grid.addView(convertView, i);
                    // The tag stores the tile position so that the shared click logic can read it
                    // back.
                    convertView.setTag(i);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer position = (Integer) v.getTag();
                            // Resetting start to 0 makes parseEventResult clear the list, so the
                            // new type's first page replaces the old type's items.
                            start = 0;
                            index = position;
                            // Every tile's overlay is updated on each click: hidden on the clicked
                            // tile, shown with team_bg on the rest.
                            for (int i = 0; i < typeList.size(); i++) {
                                ImageView v1 = (ImageView) grid.getChildAt(i).findViewById(R.id.event_bg_select);
                                if (i == position) {
                                    v1.setVisibility(View.GONE);
                                } else {
                                    v1.setBackgroundResource(R.drawable.team_bg);
                                    v1.setVisibility(View.VISIBLE);
                                }
                            }
                            requestData(typeList.get(position).id);
                        }
                    });
                }

                // Each rebuild moves the selection back to the first tile and loads its first
                // page, matching isselect set above.
                index = 0;
                start = 0;
                requestData(typeList.get(0).id);
            }
        }
    }

    /**
     * POSTs the type id with pageNo = start and a fixed pageSize of 20. Callers set start and
     * index first; the reply is handled in parseEventResult.
     */
    private void requestData(String id) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", id);
        map.put("pageNo", "" + start);
        map.put("pageSize", "20");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject jo, Bundle b) {
                super.onBusinessFail(jo, b);
                ViewHelper.setRefreshing(refresh_layout, false);
                // The caller raised start before the request, so a failure undoes it. For example,
                // if page 2 fails, start drops back to 1 and the next loadNextPage asks for page 2
                // again; start never goes below 0.
                if (start > 0) {
                    start--;
                }
                if (!get_event_data)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            // The retry uses the current index, so it asks again for the selected
                            // type at the current start.
                            requestData(typeList.get(index).id);
                        }
                    });
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                ViewHelper.setRefreshing(refresh_layout, false);
                // Same rollback as in onBusinessFail, so a dropped connection also leaves the page
                // number pointing at the last page that loaded.
                if (start > 0) {
                    start--;
                }
                if (!get_event_data)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requestData(typeList.get(index).id);
                        }
                    });
            }

            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle b) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // Only first-page responses received while the first type is selected are cached, so
                // the list replayed at startup matches the first tile, which starts selected.
                if (index == 0 && start == 0) {
                    mPreferences.edit().putString(PRE_DATA_EVENT, jo.toString()).commit();
                }
                get_event_data = true;
                parseEventResult(jo);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.EVENT_LIST_V04, params);
    }

    /**
     * The response nests the item array as a string under data.data, with the count at
     * data.totalCount; a missing data object leaves the list untouched. setRequestSuccess runs
     * first, even for a null response.
     */
    protected void parseEventResult(JSONObject jo) {
        setRequestSuccess();
        if (jo != null) {
            JSONObject jo_data = jo.optJSONObject("data");
            if (jo_data != null) {
                Type type = new TypeToken<List<Compaign>>() {
                }.getType();
                List<Compaign> retList = new Gson().fromJson(jo_data.optString("data"), type);
                total_count = jo_data.optInt("totalCount");
                // Page 0 replaces the list and later pages append. Cached JSON replayed at startup
                // also takes this path, after the cached type parse has set start to 0.
                if (start == 0) {
                    mList.clear();
                }
                if (retList != null) {
                    mList.addAll(retList);
                }
                mAdapter.notifyDataSetChanged();

                // Footer state follows the loaded size. For example, with totalCount 45 and pages
                // of 20, sizes 20 and 40 keep loading more, and 45 hides the footer.
                if (mList.size() < total_count) {
                    event_list.onLoadingMore();
                } else {
                    event_list.hideFooterView2();
                }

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
        // The header takes list position 0 and the footer takes mList.size() + 1, so both fall
        // outside the accepted range and are ignored.
        event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the list header
                if (position < 1 || position > mList.size()) {
                    return;
                }
                Compaign compaign = mList.get(position - 1);
                // The detail screen gets the campaign id, title and campaign type as extras "id",
                // "title" and "type".
                Intent intent = new Intent(getActivity(), EventDetailAct.class);
                intent.putExtra("id", compaign.getId());
                intent.putExtra("title", compaign.getTitle());
                intent.putExtra("type", compaign.getCampaignType());
                startActivity(intent);
            }
        });
        event_list.setLoadListener(new ListViewMore.onLoadListener() {

            @Override
            public void loadNextPage() {
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    start++;
                    requestData(typeList.get(index).id);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    @Override
    public void onRefresh() {
        start = 0;
        requestData(typeList.get(index).id);
    }

    /**
     * Gson fills id, type_name and image from the JSON keys of the same names. isselect is local
     * to the client and starts false, and parseTypeResult sets it only on the first tile.
     */
    public class EventType {
        public String id;
        public String type_name;
        public String image;
        public boolean isselect = false;
    }
}
