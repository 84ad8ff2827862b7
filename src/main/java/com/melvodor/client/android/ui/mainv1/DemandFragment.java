/*
 * Shows a paged list of demands fetched by HTTP POST, with pull-to-refresh, load-more, keyword
 * search and a category filter popup. initData builds the adapter and calls getData, which loads
 * the category and status option lists and then calls requestData for the first page. requestData
 * posts the keyword, item_id, page index and App coordinates, and merges the returned page into
 * mList, which NewDemandAdapter renders. The shared index field is the page number: refresh paths
 * set it to 0 so the success handler replaces the rows, while load-more increments it so rows are
 * appended. Event-bus events, activity results and the filter popup all lead back into
 * requestData.
 */
package com.melvodor.client.android.ui.mainv1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.SearchAct;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Demand;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.crowdsourcing.CrowdsourceAct;
import com.melvodor.client.android.ui.crowdsourcing.PackageAreaAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.DemandFilter;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class DemandFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * totalCount from the last successful list response; loadNextPage compares the adapter's row
     * count with it to decide whether another page exists.
     */
    private int total_count;

    /**
     * Copies the "data" string extra of a received broadcast into the keyword view. It does not
     * send a request itself, so the new text only takes effect on the next requestData.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getExtras().getString("data");
            LogUtil.e(TAG, "========onReceive=====");
            brand_edit.setText(action);
        }
    }

    /**
     * A non-empty text_1 makes setFilterTextColor use the highlight colour instead of the normal
     * one.
     */
    public String text_1;
    public String text_3;
    /**
     * Acts as a button rather than an input: a tap opens SearchAct. Its text is the keyword sent
     * by requestData, and it is set by broadcasts, search events and activity results.
     */
    @ViewInject(id = R.id.brand_edit)
    TextView brand_edit;

    @ViewInject(id = R.id.filter_text_1)
    TextView filter_text_1;
    @ViewInject(id = R.id.arrow_type_1)
    ImageView arrow_type_1;

    @ViewInject(id = R.id.space_filter_1)
    View space_filter_1;

    @ViewInject(id = R.id.space_line)
    View space_line;
    /**
     * layer, space_line, concertlayer and sub_line1 are hidden in initData and become visible
     * after the first successful list response.
     */
    @ViewInject(id = R.id.layer)
    View layer;
    @ViewInject(id = R.id.concertlayer)
    View concertlayer;

    /**
     * Anchor view handed to DemandFilter when the category popup is built.
     */
    @ViewInject(id = R.id.sub_line)
    View sub_line;
    @ViewInject(id = R.id.sub_line1)
    View sub_line1;

    @ViewInject(id = R.id.nodata)
    ImageView nodata;
    @ViewInject(id = R.id.progressBar)
    ProgressBar progressBar;
    @ViewInject(id = R.id.close)
    ImageView close;
    /**
     * Banner shown only while the server reports is_set_item "2" and the user has not dismissed it
     * with close.
     */
    @ViewInject(id = R.id.setting)
    View setting;

    @ViewInject(id = R.id.update)
    ImageView update;

    @ViewInject(id = R.id.name)
    TextView name;

    @ViewInject(id = R.id.pagingview_content)
    private ListViewMore pagingview_content;
    /**
     * Shared by reference with mAdapter, so it is only changed in place with clear and addAll.
     * Replacing the list object would leave the adapter drawing the old one.
     */
    private List<Demand> mList;
    /**
     * 滚动刷新控件
     */
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    /**
     * Both lists are filled by getData and cleared and refilled in place, so the itemList
     * reference handed to filter1 on first use is the same object getData updates.
     */
    List<DemandFilterEntity> itemList;
    List<DemandFilterEntity> statusList;

    /**
     * Sent as item_id; it stays null until refreshData stores a chosen category.
     */
    private String itemId;  // 一级分类
    private String statusId;    // 状态
    DemandFilter<DemandFilterEntity> filter1;
    DemandFilter<DemandFilterEntity> filter2;
    private NewDemandAdapter mAdapter;

    /**
     * Read once when the fragment is constructed; its location labels the name view in initData.
     */
    User user = App.getInstance().user;

    /**
     * Starts true and is set to false by the close button; after that, later responses no longer
     * show the setting banner.
     */
    boolean isClose = true;

    /**
     * Zero-based page number sent as pageNo; 0 also tells the success handler to clear mList
     * before adding rows.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event-bus registration below is paired with the unregister in onDestroy, so both
        // onEvent handlers receive events between those two calls.
        super.onCreate(savedInstanceState);
        // 注册事件通知
        App.EVENTBUS.register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demand, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {

        // Hidden until the first list response succeeds, so a failed first load does not show the
        // filter bar.
        layer.setVisibility(View.GONE);
        space_line.setVisibility(View.GONE);
        concertlayer.setVisibility(View.GONE);
        sub_line1.setVisibility(View.GONE);

        // 用户下拉刷新
        ViewHelper.setRefreshData(refresh_layout, this);


        // The lists and adapter must exist before getData runs, because its success handler writes
        // into itemList and statusList, and requestData's handler writes into mList.
        itemList = new ArrayList<DemandFilterEntity>();
        statusList = new ArrayList<DemandFilterEntity>();
        setRequestInit();
        update.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mList = new ArrayList<Demand>();
        mAdapter = new NewDemandAdapter(getActivity(), R.layout.new_demand_item, mList);
        pagingview_content.addFooterView();
        pagingview_content.setAdapter(mAdapter);

        name.setText(user.getLocation());

        // 集中获取筛选条件
        getData();

        // 设置筛选条件字体颜色
        setFilterTextColor();
    }

    /**
     * Posts an empty parameter set to fetch the category and status options. On success it
     * replaces both lists and then chains requestData(false), so the first page loads only after
     * the filters arrive.
     */
    private void getData() {

    new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
        @Override
        public void onBusinessFail(JSONObject resp, Bundle extras) {
            // The retry handed to setRequestFailure repeats the whole chain, filters first and
            // then the list.
            setRequestFailure(new RefreshListener() {
                @Override
                public void onRefresh() {
                    setRequestInit();
                    getData();
                }
            });
            super.onBusinessFail(resp, extras);
        }

        @Override
        public void onConnectError(Bundle extras) {
            setRequestFailure(new RefreshListener() {
                @Override
                public void onRefresh() {
                    setRequestInit();
                    getData();
                }
            });
            super.onConnectError(extras);
        }

        @Override
        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            Type listType_area = new TypeToken<List<DemandFilterEntity>>() {
            }.getType();

            // Both arrays come from the same data object and reuse one TypeToken type, since each
            // parses as a list of DemandFilterEntity.
            List<DemandFilterEntity> itemList_new = new Gson().fromJson(
                    resp.optJSONObject("data").optString("item_list"),
                    listType_area);

            List<DemandFilterEntity> statusList_new = new Gson().fromJson(
                    resp.optJSONObject("data").optString("status_arr"),
                    listType_area);

            // 赋值
            itemList.clear();
            statusList.clear();
            itemList.addAll(itemList_new);
            statusList.addAll(statusList_new);
            // 请求数据
            requestData(false);
        }
    })
            .configMethod(CommonHttp.Method.POST)
            .showDialog(false)
            .showToast(false)
            .sendRequest(Constant.GET_ALL_ONE_ITEM_AND_STATUS, new AjaxParams());
}

    @Override
    public void onDestroy() {
        // 反注册事件通知
        App.EVENTBUS.unregister(this);
        super.onDestroy();
    }


    /**
     * falg is passed to showDialog to choose whether CommonHttp shows a progress dialog; every
     * call in this class passes false.
     */
    private void requestData(boolean falg)
    {
        // A blank keyword view sends an empty string as the keyword.
        String content = "";
        if(!TextUtils.isEmpty(brand_edit.getText().toString())){
            content = brand_edit.getText().toString();
        }
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", content);
        map.put("pageSize", "20");
        map.put("item_id", itemId);
        map.put("pageNo", "" + index);
        map.put("lat", "" + App.lat);
        map.put("lng", "" + App.lng);

        // The map is packed by RequestParamsUtil.getHttpParams into the single "params" field,
        // which is the only field this request posts.
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(getActivity(),new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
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
                // The pull-to-refresh spinner is stopped in all three outcomes, so a refresh
                // gesture never stays spinning.
                ViewHelper.setRefreshing(refresh_layout, false);

                layer.setVisibility(View.VISIBLE);
                space_line.setVisibility(View.VISIBLE);
                concertlayer.setVisibility(View.VISIBLE);
                sub_line1.setVisibility(View.VISIBLE);
                setRequestSuccess();

                JSONObject jsonObject = resp.optJSONObject("data");
                // The total comes from the page object, not from the row count of this response.
                total_count = jsonObject.optJSONObject("page").optInt("totalCount");

                Type listType = new TypeToken<List<Demand>>() {
                }.getType();

                List<Demand> list = new Gson().fromJson(
                        jsonObject.optJSONObject("page").optString("data"),
                        listType);

                // Page 0 replaces the list, so a refresh does not duplicate rows. For example,
                // index 2 keeps the 40 rows already shown and appends the new page after them.
                if (index == 0) {
                    mList.clear();
                }

                mList.addAll(list);

                mAdapter.notifyDataSetChanged();

                // A non-empty page always shows the list and hides the no-data image. An empty
                // page shows the image only when mList is also empty. An empty later page, such as
                // page 3 with 40 rows already shown, changes neither view.
                if (list != null && !list.isEmpty()) {
                    if (mList != null && mList.size() > 0) {
                        nodata.setVisibility(View.GONE);
                        refresh_layout.setVisibility(View.VISIBLE);
                        //底部提示
                        pagingview_content.hideFooterView2();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        refresh_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (mList == null || mList.size() <= 0) {
                        nodata.setVisibility(View.VISIBLE);
                        refresh_layout.setVisibility(View.GONE);
                    }
                }

                // The banner appears only for "2" and only while isClose is true; any other value
                // hides it.
                if ( TextUtils.equals(jsonObject.optString("is_set_item"), "2") ) {
                    if (isClose)
                        setting.setVisibility(View.VISIBLE);
                } else {
                    setting.setVisibility(View.GONE);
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
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(falg).sendRequest(Constant.DEMAND_V101, params);
    }

    @Override
    protected void initEvent() {

        space_filter_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // filter1 is built lazily on the first tap and then reused. The arrow is marked
                // selected to show that the popup is open.
                if (itemList != null) {
                    if (filter1 == null)
                        filter1 = new DemandFilter<DemandFilterEntity>(itemList, getActivity(),
                                sub_line, DemandFragment.this, 0, arrow_type_1);
                    filter1.showFilterWindow();
                    arrow_type_1.setSelected(true);
                }
            }
        });

        pagingview_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The isFastClick check stops a double tap from opening two detail screens.
                if (!AppUtil.isFastClick()) {
                    // Positions map straight onto mList because the list has a footer but no
                    // header row.
                    Demand demand = mList.get(position);

                    Intent in = new Intent(getActivity(), CrowdsourceAct.class);
                    in.putExtra("id", demand.getId());
                    // Request code 10 is shared with the search screen; onActivityResult handles
                    // both the same way whenever data comes back.
                    startActivityForResult(in, 10);
                }
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                update.setVisibility(View.GONE);
            }
        });

        brand_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    Intent in = new Intent(getActivity(), SearchAct.class);
                    // Type "5" is passed to SearchAct as an extra.
                    in.putExtra("type", "5");
                    startActivityForResult(in, 10);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isClose keeps later responses from bringing the banner back.
                isClose = false;
                setting.setVisibility(View.GONE);
                layer.setVisibility(View.VISIBLE);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {

                    // Only a logged-in user reaches PackageAreaAct with code 11; otherwise the
                    // login screen opens without expecting a result.
                    if (LoginAction.isLogin(getActivity())) {
                        Intent in = new Intent(getActivity(), PackageAreaAct.class);
                        startActivityForResult(in, 11);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
            }
        });

        pagingview_content.setLoadListener(new ListViewMore.onLoadListener() {

            @Override
            public void loadNextPage() {
                // The stop test uses the adapter count. For example, with totalCount 45 and 40
                // rows shown, index goes from 1 to 2 and the next page is requested; once 45 rows
                // are shown, it returns without a request.
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                    return;
                }
                index++;
                requestData(false);
            }

            @Override
            public void loadCurrentPage() {

            }
        });
    }



    /**
     * Applies the category picked in the popup. It stores its id, restarts at page 0, and empties
     * the list at once so the old rows vanish before the response, then highlights the label.
     */
    public void refreshData(DemandFilterEntity entity) {
        filter_text_1.setText(entity.getName());
        itemId = entity.getId();
        index = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        setRequestInit();
        requestData(false);

        filter_text_1.setTextColor(getResources().getColor(R.color.main_btn_nor));
    }

    /**
     * Stores the picked status id, empties the visible list and reloads with the current keyword,
     * category and index.
     */
    public void refreshData1(DemandFilterEntity entity) {
        statusId = entity.getId();
        mList.clear();
        mAdapter.notifyDataSetChanged();
        setRequestInit();
        requestData(false);
    }


    /**
     * 设置筛选文字颜色
     */
    private void setFilterTextColor() {
        // Uses the highlight colour when text_1 is non-empty and the normal text colour otherwise.
        // initData calls this once, and refreshData sets the highlight directly.
        int norTextColor = getResources().getColor(R.color.text_222);
        int textColor = getResources().getColor(R.color.main_btn_nor);

        if (StringUtil.isNotEmpty(text_1) || StringUtil.isNotEmpty(text_1)) {
            filter_text_1.setTextColor(textColor);
        } else {

            filter_text_1.setTextColor(norTextColor);
        }
    }

    /**
     * 对距离进行处理 大于1000米用km表示 小于用m
     */
    private static String getShowDistance(String dis) {
        // Shorter strings are shown as metres and longer ones as kilometres to two decimals,
        // rounding half up. For example, "850" gives "850m", "1234" gives "1.23km" and "1235"
        // gives "1.24km". An empty input returns null. Dividing by 1000 always ends in an exact
        // decimal, so divide never throws here.
        String s = null;
        if (StringUtil.isEmpty(dis)) {
            s = null;
        } else if (dis.length() < 4) {
            s = dis + "m";
        } else {
            BigDecimal bd = new BigDecimal(dis);
            BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
            s = result.toString() + "km";
        }
        return s;
    }

    /**
     * Static, so it holds no reference to the fragment. CommonAdapter calls convert with each
     * Demand and its recycled row holder.
     */
    public static class NewDemandAdapter extends CommonAdapter<Demand> {

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private Context mContext;

        private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnLoading(R.drawable.transparent).build();

        public NewDemandAdapter(Context context, int layoutId, List<Demand> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Demand t) {
            // Rows are reused, and each switch below sets a view only for the codes it lists. A
            // code outside those cases leaves whatever the recycled row last showed.
            ImageView iv_demand_pic = holder.getView(R.id.iv_demand_pic);
            ImageView iv_demand_type = holder.getView(R.id.iv_demand_type);
            TextView tv_demand_priority = holder.getView(R.id.tv_demand_priority);
            TextView tv_demand_adaptation = holder.getView(R.id.tv_demand_adaptation);
            TextView tv_demand_status = holder.getView(R.id.tv_demand_status);

            iv_demand_pic.setVisibility(View.GONE);
            if (mContext != null) {
                // The image URL is Config.IMG_URL_PRE plus the demand's icon path.
                // DiskCacheStrategy.SOURCE caches the downloaded original, and the transparent
                // drawable serves as both placeholder and error image.
                Glide.with(mContext)
                        .load(Config.IMG_URL_PRE + t.getIcon())
                        .crossFade(1000)
                        .error(R.drawable.transparent)
                        .placeholder(R.drawable.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(iv_demand_pic);
            }
            // Project type 0 and project type 1 each pick their own icon.
            switch (t.getPub_project_type()) {
                case 0:

                    iv_demand_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.demand_recognition_ico02));
                    break;
                case 1:

                    iv_demand_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.demand_recognition_ico01));
                    break;
            }

            // Status codes 0 to 3 map to four status labels.
            switch (t.getStatus()) {
                case 0:

                    tv_demand_status.setText("报名中");
                    break;
                case 1:

                    tv_demand_status.setText("合作中");
                    break;
                case 2:

                    tv_demand_status.setText("已完成");
                    break;
                case 3:

                    tv_demand_status.setText("已评价");
                    break;
            }

            // The priority label is shown only for team demands, where is_team is 1.
            switch (t.getIs_team()) {
                case 0:

                    tv_demand_priority.setVisibility(View.GONE);
                    break;
                case 1:

                    tv_demand_priority.setVisibility(View.VISIBLE);
                    break;
            }

            // Level 0 uses INVISIBLE rather than GONE so the row keeps its layout. Levels 1 and 2
            // share one label, and level 3 gets a stronger one.
            switch (t.getLevel()) {
                case 0:    // 没有

                    tv_demand_adaptation.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                case 2:
                    tv_demand_adaptation.setVisibility(View.VISIBLE);
                    tv_demand_adaptation.setText("匹配");
                    break;
                case 3:
                    tv_demand_adaptation.setVisibility(View.VISIBLE);
                    tv_demand_adaptation.setText("非常匹配");
                    break;
            }

            holder.setText(R.id.tv_demand_item, t.getTitle());
            holder.setText(R.id.tv_demand_desc, t.getContent());
            // The price is formatted by ViewHelper.getShowPrice and followed by the currency unit;
            // the duration is shown in days.
            holder.setText(R.id.tv_demand_price, ViewHelper.getShowPrice(t.getPrice()) + "元");
            holder.setText(R.id.tv_demand_time, "工期" + t.getNeed_time() + "天");


        }


    }

    /**
     * Restarts at page 0 and re-fetches the filter options as well as the list.
     */
    public void refresh() {
        index = 0;
        getData();
        requestData(false);
    }

    /**
     * Reloads the list after a demand is submitted elsewhere.
     */
    public void onEvent(EventNotify.SubmitDemand event) {
        LogUtil.e(TAG, "=======1111111111========" + event.getData());
        refresh();
    }

    /**
     * Applies the searched keyword before reloading, so the request sends it.
     */
    public void onEvent(EventNotify.DemandSearch event) {
        brand_edit.setText(event.keyword);
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data, from the search screen or the detail screen, replaces the keyword
        // with its "data" extra and reloads from page 0.
        if (data != null) {
            LogUtil.e(TAG, "=====onActivityResult=========");
            String s = data.getStringExtra("data");
            brand_edit.setText(s);
            index = 0;
            requestData(false);
        }

        // Code 11 comes back from the setting screen; the list is requested again from page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
           index = 0;
           requestData(false);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 0 with the current keyword and category. The request
        // handlers stop the spinner.
        index = 0;
        requestData(false);
    }
}
