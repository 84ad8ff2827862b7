/*
 * Shows a paged list of resources filtered by a row of category tabs and a search keyword. Startup
 * runs getType, which fetches the category data for the typeId extra. A logged-in user then goes
 * through checkHasDeposit first, and either path reaches refreshView, which builds one tab per
 * category and calls requestData. requestData posts the current type_id, keyword, page index and
 * location, then fills mList, the list BrandAdapter was built over. The list's load listener
 * advances index until mList holds totalCount rows. Tab clicks, pull-to-refresh, search results
 * and search events reset index to zero and reload.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Brandentity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.crowdsourcing.ResourceSearchAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.melvodor.client.android.widget.PayNoticeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 资源列表Activity
 */
public class ResourceListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.brand_edit)
    private TextView brand_edit;
    @ViewInject(id = R.id.listView)
    ListViewMore listView;
    @ViewInject(id = R.id.nodata)
    TextView nodata;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.btn_clean)
    private ImageView btn_clean;
    @ViewInject(id = R.id.layer)
    private ViewGroup layer;
    @ViewInject(id = R.id.radio)
    private ViewGroup radio;
    @ViewInject(id = R.id.resource_status)
    private ViewGroup resource_status;
    @ViewInject(id = R.id.register_layout)
    private ViewGroup register_layout;
    /**
     * Total row count from the last list response. requestData sets it to 0 before each request,
     * so while a page is loading the load listener's size check stops any further page request.
     */
    int totalCount;
    /**
     * Zero-based page number sent as pageNo. Every path that starts a new list (tab click,
     * refresh, search) resets it to 0, so the response handler clears mList before adding rows.
     */
    private int index;
    int w;
    private BrandAdapter mAdapter;
    /**
     * Rows shown by mAdapter, which is built over this list. Pages are appended here, and the list
     * is cleared when a response arrives for page 0.
     */
    private List<Brandentity> mList;
    /**
     * Categories parsed from category_list. Entry i matches child i of resource_status, and
     * mListener relies on that when it moves the selection.
     */
    private List<MarketType> marketTypelist;
    private boolean fromMainTab;
    /**
     * Category id sent as item_id. It starts as the typeId extra and changes when a different tab
     * is clicked.
     */
    private String type_id;
    /**
     * Keeps the typeId extra as first received; tab clicks change only type_id, not this copy.
     */
    private String type_id1;
    private boolean fromServiceTab;
    private String member_card_service_id;
    private String is_has_deposit;
    private PayNoticeDialog dialog;
    private User user = App.getInstance().user;
    private String member_card_deposit;
    private String card_desc;
    private String ydbg_service_item_id;

    /**
     * Click handler shared by every category tab; the tab's tag holds its category id, set in
     * refreshView.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            if (LoginAction.isLogin(ResourceListAct.this) && TextUtils.equals(ydbg_service_item_id, id)) {
                if (!StringUtil.isEmpty(is_has_deposit) && !TextUtils.equals(is_has_deposit, "0")) {
                    register_layout.setVisibility(View.GONE);
                } else {
                    register_layout.setVisibility(View.GONE);
                }
            } else {
                register_layout.setVisibility(View.GONE);
            }

            // Clicking the tab that is already active does nothing. Otherwise the highlight moves
            // to the child whose marketTypelist id matches, the old rows are cleared at once, and
            // page 0 of the new category is requested.
            if (!TextUtils.equals(type_id, id)) {
                int count = resource_status.getChildCount();
                for (int i = 0; i < count; i++) {
                    ViewGroup viewGroup = (ViewGroup) resource_status.getChildAt(i);
                    viewGroup.setSelected(TextUtils.equals(marketTypelist.get(i).getId(), id));
                }
                mList.clear();
                mAdapter.notifyDataSetChanged();
                index = 0;
                type_id = id;
                setRequestInit();
                requestData(false);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_list);
    }

    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);
        layer.setVisibility(View.GONE);
        initLeftIv();
        setRequestInit();
        initTextTitle(getResources().getString(R.string.find_03));
        w = DensityUtil.parserInfo(this)[0];
        mList = new ArrayList<Brandentity>();
        marketTypelist = new ArrayList<MarketType>();
        mAdapter = new BrandAdapter(this, R.layout.item_brand_design, mList);
        listView.addFooterView();
        listView.setAdapter(mAdapter);
        inflater = LayoutInflater.from(this);
        // Intent extras set the first category and, through fromServiceTab or fromMainTab, whether
        // refreshView highlights the tab matching typeId or just the first tab.
        fromServiceTab = getIntent().getBooleanExtra("fromServiceTab", false);
        fromMainTab = getIntent().getBooleanExtra("fromMainTab", false);
        type_id = getIntent().getStringExtra("typeId");
        type_id1 = type_id;
        // 请求列表
        getType();
    }

    /**
     * Posts the parent category id and keeps the returned data object for refreshView. On a
     * business or connection failure it installs a retry that restarts with setRequestInit and
     * getType. If the response has no data object, nothing further happens and neither tabs nor
     * list load.
     */
    private void getType() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("select_parentid", type_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, final Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    member_card_service_id = obj.optString("member_card_service_id");
                    ydbg_service_item_id = obj.optString("ydbg_service_item_id");
                    // Stored before branching so refreshView, which reads category_list from it,
                    // works on both paths. A non-null jSONObject also tells refresh and onRefresh
                    // that the categories are already loaded.
                    jSONObject = obj;
                    // Logged-in users fetch the deposit state first; checkHasDeposit then calls
                    // refreshView itself.
                    if (LoginAction.isLogin(ResourceListAct.this)) {
                        checkHasDeposit();
                    } else {
                        refreshView();
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getType();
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
                        getType();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_ONE_ITEM_V104, params);
    }

    private JSONObject jSONObject;
    private LayoutInflater inflater;

    /**
     * Rebuilds the tab row from jSONObject's category_list, then requests the list.
     */
    private void refreshView() {
        marketTypelist.clear();
        register_layout.setVisibility(View.GONE);
        resource_status.removeAllViews();
        Type listType = new TypeToken<List<MarketType>>() {
        }.getType();
        marketTypelist = new Gson().fromJson(jSONObject.optString("category_list"), listType);
        for (int i = 0; i < marketTypelist.size(); i++) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.resource_type_item, resource_status, false);
            TextView tv = (TextView) view.findViewById(R.id.type_name);
            ImageView iv = (ImageView) view.findViewById(R.id.hot_icon);
            // Each tab gets its position as view id and its category id as tag; mListener compares
            // that tag with type_id.
            view.setId(i);
            view.setTag(marketTypelist.get(i).getId());
            tv.setText(marketTypelist.get(i).getName());
            iv.setVisibility(TextUtils.equals(marketTypelist.get(i).getIs_hot(), "1") ? View.VISIBLE : View.GONE);
            resource_status.addView(view);
            view.setOnClickListener(mListener);
        }

        // The typeId extra is matched against the categories only when the screen was opened from
        // a tab screen. The local index here shadows the page field and only records whether a
        // match was found; with no match the first tab is highlighted. Example: typeId "7" with
        // categories 3, 7, 9 highlights the second tab, while typeId "5" highlights the first.
        if (fromServiceTab || fromMainTab) {
            int index = -1;
            for (int i = 0; i < marketTypelist.size(); i++) {
                ViewGroup viewGroup = (ViewGroup) resource_status.getChildAt(i);
                if (TextUtils.equals(marketTypelist.get(i).getId(), type_id)) {
                    viewGroup.setSelected(true);
                    index = i;
                } else {
                    viewGroup.setSelected(false);
                }
            }
            if (index == -1) {
                for (int i = 0; i < marketTypelist.size(); i++) {
                    ViewGroup viewGroup = (ViewGroup) resource_status.getChildAt(i);
                    viewGroup.setSelected(i == 0);
                }
            }

        } else {
            // The first tab is highlighted, but type_id itself is not changed here, so the request
            // that follows still uses the typeId extra.
            for (int i = 0; i < marketTypelist.size(); i++) {
                ViewGroup viewGroup = (ViewGroup) resource_status.getChildAt(i);
                viewGroup.setSelected(i == 0);
            }
        }

        if (type_id1 != null) {
            if (LoginAction.isLogin(ResourceListAct.this) && TextUtils.equals(ydbg_service_item_id, type_id1)) {
                if (!StringUtil.isEmpty(is_has_deposit) && !TextUtils.equals(is_has_deposit, "0")) {
                    register_layout.setVisibility(View.GONE);
                } else {
                    register_layout.setVisibility(View.GONE);
                }
            } else {
                register_layout.setVisibility(View.GONE);
            }
        }
        // Loads the page in index, which is 0 on first load and after refresh or onRefresh.
        requestData(false);
    }

    /**
     * 分页请求资源列表
     */
    private void requestData(boolean showDialog) {
        // With the total reset, loadNextPage returns early (mList.size() >= 0) until the response
        // sets the real total. This keeps scrolling from firing a second request for the same
        // page.
        totalCount = 0;
        String keyword = brand_edit.getText().toString();
        String url = Constant.GET_PAGE_LIST_V103;
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("item_id", type_id);
        map.put("keyword", keyword);
        // Fixed page size of 20 rows; pageNo is the zero-based index field.
        map.put("pageSize", "20");
        map.put("pageNo", index + "");
        // Location is read from App at call time, so every page of a list carries the latest
        // coordinates.
        map.put("lat", App.lat +"");
        map.put("lng", App.lng +"");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                listView.hideFooterView();
                setRequestSuccess();
                layer.setVisibility(View.VISIBLE);
                Type listType = new TypeToken<List<Brandentity>>() {
                }.getType();
                JSONObject jsonObject = resp.optJSONObject("data");

                List<Brandentity> list = new Gson().fromJson(jsonObject.optJSONObject("page").optString("data"), listType);
                nodata.setVisibility(View.GONE);
                totalCount = jsonObject.optJSONObject("page").optInt("totalCount");
                // Page 0 replaces the list and later pages append to it. Example with totalCount
                // 45: page 0 gives 20 rows, and since 20 < 45, loading more stays on. Page 1
                // brings it to 40. Page 2 brings it to 45, which is not below 45, so
                // hideFooterView2 ends the paging.
                if (index == 0) {
                    mList.clear();
                }
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }
                if (mList.size() < totalCount) {
                    // 滚到最底部自动加载
                    listView.onLoadingMore();
                } else {
                    listView.hideFooterView2();
                }

                // An empty result hides the whole refresh layout and shows the nodata text in its
                // place.
                if (mList.size() <= 0) {
                    nodata.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }



            // Only connection errors get a retry here, and the retry asks for the same page
            // because index is left unchanged. Business failures go to the default handler of
            // HttpResultHandlerImpl.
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
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(showDialog).sendRequest(url, params);

    }

    @Override
    protected void initEvent() {
        // Clearing hides the clear button and reloads page 0 of the current category with an empty
        // keyword.
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_clean.setVisibility(View.GONE);
                brand_edit.setText("");
                index = 0;
                requestData(false);
            }
        });
        // The search field is not edited here. Tapping it opens ResourceSearchAct with request
        // code 1, and onActivityResult handles the result.
        brand_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                index = 0;
                Intent in = new Intent(ResourceListAct.this, ResourceSearchAct.class);
                startActivityForResult(in, 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isFastClick filters repeated taps so a quick double tap opens one detail screen;
                // the row position indexes mList directly.
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(ResourceListAct.this, ResourceDetailV4Act.class);
                    intent.putExtra("id", mList.get(position).getId());
                    intent.putExtra("image", mList.get(position).getUrl());
                    intent.putExtra("title", mList.get(position).getName());
                    intent.putExtra("share_url", mList.get(position).getEnterprise_share_url());
                    intent.putExtra("share_content", mList.get(position).getEnterprise_share_content());
                    startActivity(intent);
                }
            }
        });
        // Asks for the next page only while fewer rows are held than totalCount; loadCurrentPage
        // does nothing.
        listView.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mList.size();
                if (size >= totalCount) {
                    LogUtil.i(TAG, "no more data");
                    return;
                }
                index += 1;
                requestData(false);
            }

            @Override
            public void loadCurrentPage() {

            }
        });
        // The dialog is created on first use and then reused. Its register action opens DepositAct
        // with member_card_deposit and member_card_service_id as fetched by checkHasDeposit, and
        // its text is set from card_desc each time it is shown.
        register_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new PayNoticeDialog(ResourceListAct.this, new PayNoticeDialog.OnClickEvent() {

                        @Override
                        public void onRegister() {
                            Intent intent = new Intent(ResourceListAct.this, DepositAct.class);
                            intent.putExtra("money", member_card_deposit);
                            intent.putExtra("id", member_card_service_id);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                dialog.show();
                dialog.setContentText(card_desc);
            }
        });
    }

    /**
     * Fetches the deposit state for member_card_service_id, which getType must have set first, and
     * stores is_has_deposit, member_card_deposit and card_desc. A success with a data object, a
     * business failure and a connection error all end in refreshView, so tabs and list load even
     * when this call fails. A success without a data object ends without loading them.
     */
    private void checkHasDeposit() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("member_card_service_id", member_card_service_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    is_has_deposit = obj.optString("is_has_deposit");
                    member_card_deposit = obj.optString("member_card_deposit");
                    card_desc = obj.optString("card_desc");
                    refreshView();
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                refreshView();
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                refreshView();
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);
    }

    /**
     * Used by the search event. It reloads page 0, and reruns getType first when the category data
     * never arrived, that is, when jSONObject is still null.
     */
    public void refresh() {
        index = 0;
        if (jSONObject == null) {
            getType();
        }
        else {
            requestData(false);
        }
    }

    /**
     * Delivers a search keyword as an event. The clear button is only made visible here, for a
     * non-empty keyword, and refresh reloads from page 0.
     */
    public void onEvent(EventNotify.ResourceSearch event) {
        if (StringUtil.isNotEmpty(event.keyword)) {
            btn_clean.setVisibility(View.VISIBLE);
        }
        brand_edit.setText(event.keyword);
        refresh();
    }

    /**
     * 接受搜索事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the keyword ResourceSearchAct returns in the data extra under request code 1. A
        // null intent leaves the keyword alone. Otherwise the text is replaced, possibly by an
        // empty value, and page 0 is reloaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        String s = data.getStringExtra("data");
                        if (StringUtil.isNotEmpty(s)) {
                            btn_clean.setVisibility(View.VISIBLE);
                        }
                        brand_edit.setText(s);
                        index = 0;
                        requestData(false);
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Binds one Brandentity to an item_brand_design row: category, address, formatted distance,
     * name, a rounded image and the recommend styling.
     */
    public static class BrandAdapter extends CommonAdapter<Brandentity> {

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        private Context mContext;

        public BrandAdapter(Context context, int layoutId, List<Brandentity> datas) {
            super(context, layoutId, datas);
            this.mContext = context;
            int r = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
            options = new DisplayImageOptions.Builder() //
                    .displayer(new RoundedBitmapDisplayer(r))//
                    .cacheInMemory(true) //
                    .showImageForEmptyUri(R.drawable.img_default01)//
                    .showImageOnFail(R.drawable.img_default01)//
                    .showImageOnLoading(R.drawable.img_default01)//
                    .cacheOnDisk(true)//
                    .build();
        }

        @Override
        public void convert(final ViewHolder holder, Brandentity t) {
            TextView brand_content = holder.getView(R.id.brand_content);
            brand_content.setText(t.getCategory());
            holder.setText(R.id.brand_position, t.getAddress());
            holder.setText(R.id.brand_distance, getShowDistance(t.getDistance()));
            TextView brand_title = holder.getView(R.id.brand_title);
            brand_title.setText(t.getName());
            ImageView iv = holder.getView(R.id.brand_image);
            // Image paths are prefixed with Config.IMG_URL_PRE. The default drawable shows while
            // loading and on error, corners are rounded with radius 5 and no margin, the source
            // image is disk-cached, and it fades in over 1000 ms.
            if (mContext != null) {
                Glide.with(mContext)
                        .load(Config.IMG_URL_PRE + t.getUrl())
                        .error(R.drawable.img_default01)
                        .placeholder(R.drawable.img_default01)
                        .bitmapTransform(new RoundedCornersTransformation(mContext, 5, 0))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade(1000)
                        .into(iv);
            }
            // Recommended items (recommend "1") get an icon at the right of the title and a
            // highlight colour. setCompoundDrawables draws nothing without bounds, so they are set
            // from the drawable's minimum size. The else branch resets both because holders reuse
            // row views that may have shown a recommended item.
            if (TextUtils.equals(t.getRecommend(), "1")) {
                Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.service_ico_recommend);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                brand_title.setCompoundDrawables(null, null, rightDrawable, null);
                brand_title.setTextColor(mContext.getResources().getColor(R.color.product_hot));
            } else {
                brand_title.setCompoundDrawables(null, null, null, null);
                brand_title.setTextColor(mContext.getResources().getColor(R.color.text_333));
            }

        }
    }


    /**
     * Formats a distance string. Empty or "0" gives an empty string, and fewer than four
     * characters gets "m" appended. Longer values are divided by 1000 and rounded half-up to two
     * places with "km": "850" gives "850m", "1234" gives "1.23km", "12345" gives "12.35km".
     * Dividing by 1000 always terminates, so divide without a scale cannot throw. A non-numeric
     * value of four or more characters makes BigDecimal throw NumberFormatException.
     */
    private static String getShowDistance(String dis) {
        String s;
        if (StringUtil.isEmpty(dis)) {
            s = "";
        } else if (TextUtils.equals(dis, "0")) {
            s = "";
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
     * Pull-to-refresh follows the same rule as refresh: restart from getType if no category data
     * was stored, otherwise reload page 0 of the current category and keyword.
     */
    @Override
    public void onRefresh() {
        index = 0;
        if (jSONObject == null) {
            getType();
        }
        else {
            requestData(false);
        }
    }

    /**
     * Category entry filled by Gson from category_list. id becomes the tab's tag and the request's
     * item_id, name is the tab label, and is_hot "1" shows the hot icon.
     */
    public class MarketType {
        private String id;
        private String name;
        private String is_hot;

        public String getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(String is_hot) {
            this.is_hot = is_hot;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * A recharge event only re-fetches the deposit flag; tabs and list stay as they are.
     */
    public void onEvent(Recharge recharge){
        checkHasDeposit1();
    }
    /**
     * Unlike checkHasDeposit, this stores only is_has_deposit and never calls refreshView. It
     * overrides no failure callbacks, so failures go to the default handler. It compares
     * ydbg_service_item_id with type_id1, the id the screen opened with, not the current tab.
     */
    private void checkHasDeposit1() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("member_card_service_id", member_card_service_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    is_has_deposit = obj.optString("is_has_deposit");
                    if (LoginAction.isLogin(ResourceListAct.this) && TextUtils.equals(ydbg_service_item_id, type_id1)) {
                        if (!StringUtil.isEmpty(is_has_deposit) && !TextUtils.equals(is_has_deposit, "0")) {
                            register_layout.setVisibility(View.GONE);
                        } else {
                            register_layout.setVisibility(View.GONE);
                        }
                    } else {
                        register_layout.setVisibility(View.GONE);
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);
    }
}
