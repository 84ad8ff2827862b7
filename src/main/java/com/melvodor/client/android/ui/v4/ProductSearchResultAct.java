/*
 * Shows search results for the keyword in search_txt, either as a two-column grid of products or
 * as a list of merchants, and switches between them from the type dialog or the link in the
 * summary card. requestData and requestResource build the request from shared state (search_type,
 * sort_type, page_no, filters). fillData and fillResource parse the reply into mlist or
 * resourceList, replacing the list on page 0 and appending on later pages. They also lock or
 * unlock load-more by comparing the loaded count with total_count. A right-hand drawer holds
 * category, price range and delivery filters: getCategory loads them, choices wait in temp_
 * fields, and only OK applies them. Hot keywords come from the intent or from keywordList, and
 * tapping one reruns the search.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.CategoryResourceAdapter;
import com.melvodor.client.android.adapter.ProductRecyclerAdapter;
import com.melvodor.client.android.adapter.RseourceSearchAdpter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Category;
import com.melvodor.client.android.entity.DeliveryEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.entity.ResourceEntity;
import com.melvodor.client.android.entity.SearchResultBean;
import com.melvodor.client.android.entity.SortEntity;
import com.melvodor.client.android.entity.TitleData;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.DividerGridItemDecoration;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.MyScrollView;
import com.melvodor.client.android.widget.TypeSelectDialog;
import com.ufo.dwrefresh.view.DWRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * One onClick handles every view id registered with this activity, including the summary card
 * views that initViews inflates again for each response.
 */
public class ProductSearchResultAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.clickview)
    View clickview;
    @ViewInject(id = R.id.product_list)
    RecyclerView product_list;
    /**
     * Built over mlist; fillData and the OK handler change mlist in place and then notify this
     * adapter.
     */
    ProductRecyclerAdapter adapter;
    /**
     * Merchant rows shown by resourceAdapter; the list item click reads it by position, so its
     * order must match the adapter's.
     */
    List<ResourceEntity.ResourceData> resourceList = new ArrayList<>();
    @ViewInject(id = R.id.grid)
    GridView grid;
    @ViewInject(id = R.id.get_category)
    ImageView get_category;
    @ViewInject(id = R.id.reset)
    Button reset;
    @ViewInject(id = R.id.ok)
    Button ok;
    @ViewInject(id = R.id.drawer)
    DrawerLayout drawerLayout;
    @ViewInject(id = R.id.dwRefreshLayout)
    DWRefreshLayout dwRefreshLayout;
    @ViewInject(id = R.id.rightview)
    View rightview;
    /**
     * Gate for the filter drawer: 0 lets get_category open it, 1 blocks it. requestData sets 0 and
     * requestResource sets 1. fillData sets 1 when a product search is empty with no filter
     * active.
     */
    int isClick = 0;
    @ViewInject(id = R.id.button_view)
    private ViewGroup button_view;
    @ViewInject(id = R.id.container)
    LinearLayout container;
    List<ProductsAndService> mlist = new ArrayList<>();//类型为0的数据
    ItemAdapter itemAdapter;
    @ViewInject(id = R.id.delivery)
    FlowLayout delivery;
    @ViewInject(id = R.id.key_fl)
    FlowLayout key_fl;
    @ViewInject(id = R.id.sv)
    MyScrollView sv;
    @ViewInject(id = R.id.range_area)
    View range_area;
    @ViewInject(id = R.id.switch_p)
    View switch_p;
    @ViewInject(id = R.id.switch_tv)
    TextView switch_tv;
    @ViewInject(id = R.id.sub_pr)
    View sub_pr;
    @ViewInject(id = R.id.pr_select)
    View pr_select;
    @ViewInject(id = R.id.all_category)
    TextView all_category;
    @ViewInject(id = R.id.name_p1)
    private TextView name_p1;
    @ViewInject(id = R.id.name_p2)
    private TextView name_p2;
    @ViewInject(id = R.id.name_p3)
    private TextView name_p3;
    @ViewInject(id = R.id.resource_rb1)
    RadioButton resource_rb1;
    @ViewInject(id = R.id.resource_rb2)
    RadioButton resource_rb2;
    @ViewInject(id = R.id.resource_rb3)
    RadioButton resource_rb3;
    @ViewInject(id = R.id.resource_tab)
    RadioGroup resource_tab;
    @ViewInject(id = R.id.resource_list)
    ListView resource_list;
    RseourceSearchAdpter resourceAdapter;
    @ViewInject(id = R.id.empty_view)
    View empty_view;
    @ViewInject(id = R.id.empty_view_txt)
    TextView empty_view_txt;
    @ViewInject(id = R.id.hot_layer)
    View hot_layer;
    /**
     * Total reported by the server for whichever list was last loaded; each response overwrites
     * it. onLoadMore compares it with the loaded count to decide whether to ask for another page.
     */
    int total_count;
    int search_type = 0;//0:商品；1:商家

    int sort_type = 0;//0（无）;1（销量）;2(新品);3（信誉）;4(价格)
    /**
     * Zero-based page index. Every new query resets it to 0, which makes the fill methods replace
     * the list; onLoadMore increments it, which makes them append.
     */
    int page_no = 0;
    @ViewInject(id = R.id.search_txt)
    TextView search_txt;

    /**
     * With 45 results, pages 0, 1 and 2 bring the loaded count to 20, 40 and 45; at 45 the count
     * reaches total_count and load-more is locked.
     */
    int page_size = 20;
    /**
     * Reread from search_txt at the start of each request, so the text view holds the keyword that
     * is actually searched.
     */
    String search_key = "";
    /**
     * Flipped on every tap of the price column, so the first tap sends "asc". Because it is never
     * empty, requestData always sends it, even when another sort is active.
     */
    String price_sort_method = "desc";//价格升降序（desc降序，asc升序）
    String min_price = "";//最小价格
    String max_price = "";//最大价格
    String category_id = "";//类目id
    String logistics_method = "";//物流方式
    /**
     * Views inside the summary card. Each initViews call points them at a freshly inflated card;
     * before the first card they are null, and fillData(String...) does nothing then.
     */
    private TextView des;
    private TextView tv_txt;
    private TextView comment;
    private View item_view;
    private ImageView icon;
    private View to_other;
    CategoryResourceAdapter categoryResourceAdapter;

    /**
     * Category tree for the drawer list. The adapter is created over this list before getCategory
     * answers, so the answer clears and refills it in place.
     */
    List<SortEntity> sortEntityList = new ArrayList<>();
    /**
     * Delivery options in the same order as the chips in delivery; deliveryClick and reset use
     * index i for both. It stays null until getCategory returns a non-empty list.
     */
    List<DeliveryEntity> deliveryEntityList;
    private SearchResultBean searchResultBean;
    /**
     * Opened by switch_p; its two callbacks switch the screen to product or merchant mode and
     * start a fresh first-page request.
     */
    TypeSelectDialog dialog;
    /**
     * Taken from the intent; when it is "search", tapping the search text returns to the previous
     * screen instead of opening a new search screen.
     */
    private String form_type;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_result);
    }

    /**
     * Hot keywords, either passed in as "hot_list" or fetched by keywordList, and drawn as chips
     * by fillHotData.
     */
    List<Category> categoryList;

    @Override
    protected void initData() {
        setRequestInit();
        sv.setBottomView(button_view);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        categoryList = getIntent().getParcelableArrayListExtra("hot_list");
        search_type = getIntent().getIntExtra("search_type", 0);
        search_txt.setText(getIntent().getStringExtra("keyWord"));
        form_type = getIntent().getStringExtra("form_type");
        category_id = getIntent().getStringExtra("category_id");
        // category_id already holds the id, so the first request is filtered by it. The tag
        // mirrors it, so pressing OK without choosing another category keeps the same filter.
        if (StringUtil.isNotEmpty(category_id)) {
            all_category.setTag(category_id);
            all_category.setText(getIntent().getStringExtra("keyWord"));
        }


        // The four sort columns, in grid order. The grid listener maps positions to sort_type as
        // 0→0, 1→1, 2→4 (price) and 3→2 (new), and fillData maps them back.
        titleList = new ArrayList<>();
        titleList.add(new TitleData("综合", true, false));
        titleList.add(new TitleData("销量", false, false));
        titleList.add(new TitleData("价格", false, false));
        titleList.add(new TitleData("新品", false, false));
        itemAdapter = new ItemAdapter(this, R.layout.item_title, titleList);
        grid.setAdapter(itemAdapter);
        // Pull-to-refresh is locked and load-more is open; onRefresh only clears the indicator.
        dwRefreshLayout.lockRefresh(true);
        dwRefreshLayout.lockLoadMore(false);
        dwRefreshLayout.hintHeadView();
        categoryResourceAdapter = new CategoryResourceAdapter(this, sortEntityList);
        expand_listview.setAdapter(categoryResourceAdapter);
        dialog = new TypeSelectDialog(this, new TypeSelectDialog.OnClickEvent() {
            @Override
            public void onProduct() {
                // Back to product mode with the default sort and no column highlighted, then page
                // 0 is requested with the progress dialog.
                switch_tv.setText("商品");
                grid.setVisibility(View.VISIBLE);
                resource_tab.setVisibility(View.GONE);
                product_list.setVisibility(View.VISIBLE);
                resource_list.setVisibility(View.GONE);
                get_category.setImageResource(R.drawable.service_list_icn_screening);
                search_type = 0;
                sort_type = 0;
                for (int i = 0; i < titleList.size(); i++) {
                    titleList.get(i).setSelect(false);
                    itemAdapter.notifyDataSetChanged();
                }
                page_no = 0;
                requestData(true);
            }

            @Override
            public void onResource() {
                // Merchant mode; the filter icon gets the variant used when the drawer is blocked,
                // and requestResource sets isClick to 1.
                search_type = 1;
                sort_type = 0;
                switch_tv.setText("商家");
                grid.setVisibility(View.GONE);
                resource_tab.setVisibility(View.VISIBLE);
                product_list.setVisibility(View.GONE);
                resource_list.setVisibility(View.VISIBLE);
                get_category.setImageResource(R.drawable.service_list_icn_screening_h);
                page_no = 0;
                requestResource(true);
            }
        });
        // The user cannot swipe a drawer that is locked closed, but DrawerLayout still lets
        // openDrawer open it from code, so the get_category button is the only way in.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Two product cards per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        product_list.setLayoutManager(layoutManager);
        product_list.setNestedScrollingEnabled(false);
        adapter = new ProductRecyclerAdapter(this, mlist, new ProductRecyclerAdapter.OnProductClickListener() {
            @Override
            public void onClick(ProductsAndService pas) {
                productClick(pas);
            }
        });
        product_list.addItemDecoration(new DividerGridItemDecoration(
                DensityUtil.dip2px(this, 0), DensityUtil.dip2px(this, 15)));
        product_list.setAdapter(adapter);
        resourceAdapter = new RseourceSearchAdpter(this, R.layout.item_search_resource, resourceList);
        resource_list.setAdapter(resourceAdapter);

        // Any non-zero search_type from the intent starts in merchant mode. The first request
        // shows no progress dialog.
        if (search_type == 0) {
            switch_tv.setText("商品");
            product_list.setVisibility(View.VISIBLE);
            resource_list.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            resource_tab.setVisibility(View.GONE);
            page_no = 0;
            requestData(false);
        } else {
            switch_tv.setText("商家");
            grid.setVisibility(View.GONE);
            resource_tab.setVisibility(View.VISIBLE);
            product_list.setVisibility(View.GONE);
            resource_list.setVisibility(View.VISIBLE);
            page_no = 0;
            requestResource(false);
        }
        // Filter options are loaded in both modes, so the drawer is ready if the user switches to
        // products.
        getCategory();
        // categoryList is replaced with an empty list here so that keywordList can clear it and
        // add to it.
        if (categoryList != null && !categoryList.isEmpty()) {

            fillHotData();
        } else {
            categoryList = new ArrayList<>();
            keywordList();
        }
    }

    @Override
    protected void initEvent() {
        // View.setOnClickListener makes the view clickable even with a null listener, so taps on
        // the drawer panel are consumed instead of reaching the content behind it.
        rightview.setOnClickListener(null);
        clickview.setOnClickListener(this);
        search_txt.setOnClickListener(this);
        resource_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(ProductSearchResultAct.this, ResourceDetailV4Act.class);
                // Opens the merchant detail with only the merchant id; product taps also pass
                // "product_id".
                in.putExtra("id", resourceList.get(position).getId());
                startActivity(in);
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the price column (position 2) twice sends sort_type 4 with
                // "asc" and then "desc". Position 3 sends 2 and positions 0 and 1 are sent as they
                // are.
                sort_type = position;
                if (position == 2) {
                    sort_type = 4;
                    if (TextUtils.equals(price_sort_method, "desc")) {
                        price_sort_method = "asc";
                    } else {
                        price_sort_method = "desc";
                    }
                } else if (position == 3) {
                    sort_type = 2;
                }
                page_no = 0;
                requestData(false);

                // The highlight is updated right away and does not wait for the response.
                for (int i = 0; i < titleList.size(); i++) {
                    if (i == position) {
                        titleList.get(i).setSelect(true);
                    } else {
                        titleList.get(i).setSelect(false);
                    }
                }
                itemAdapter.notifyDataSetChanged();
            }
        });
        dwRefreshLayout.setOnRefreshListener(new DWRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is locked in initData, so this only stops the indicator.
                dwRefreshLayout.setRefresh(false);
            }

            @Override
            public void onLoadMore() {
                if (search_type == 0) {
                    // Example: 40 of 45 products loaded gives page_no 2. When the count already
                    // equals total_count, nothing is requested.
                    int size = adapter.getItemCount();
                    if (size >= total_count) {
                        LogUtil.i(TAG, "no more data...");
                    } else {
                        page_no++;
                        requestData(false);
                    }
                } else {
                    // Merchant mode compares resourceAdapter's count with the same total_count
                    // field, which the last merchant response set.
                    int size = resourceAdapter.getCount();
                    if (size >= total_count) {
                        LogUtil.i(TAG, "no more data...");
                    } else {
                        page_no++;
                        requestResource(false);
                    }
                }

            }
        });
        categoryResourceAdapter.setOnEventClick(new CategoryResourceAdapter.OnEventClick() {
            @Override
            public void onClick(String id, String name) {
                // Choosing a category collapses the category list and shows the price section
                // again. The id waits in the tag until OK copies it to category_id.
                sub_pr.setVisibility(View.GONE);
                pr_select.setVisibility(View.VISIBLE);
                all_category.setText(name);
                all_category.setTag(id);
            }
        });
        ok.setOnClickListener(this);
        reset.setOnClickListener(this);
        resource_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab ids map to sort_type values from the sort_type field's table: rb1 is 0,
                // rb2 is 3 and rb3 is 2. Any other id leaves sort_type and page_no as they were,
                // but the tabs are still recolored and a request is still sent.
                switch (checkedId) {
                    case R.id.resource_rb1://默认
                        sort_type = 0;
                        page_no = 0;
                        resource_rb1.setChecked(true);
                        break;
                    case R.id.resource_rb2://信誉
                        sort_type = 3;
                        page_no = 0;
                        resource_rb2.setChecked(true);
                        break;
                    case R.id.resource_rb3:
                        sort_type = 2;
                        page_no = 0;
                        resource_rb3.setChecked(true);
                        break;
                }
                // The checked tab text is orange and the others are black; fillResource repeats
                // this after each response.
                resource_rb1.setTextColor(resource_rb1.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                resource_rb2.setTextColor(resource_rb2.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                resource_rb3.setTextColor(resource_rb3.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                requestResource(false);
            }
        });
        get_category.setOnClickListener(this);
        switch_p.setOnClickListener(this);
        all_category.setOnClickListener(this);
        name_p1.setOnClickListener(this);

        name_p2.setOnClickListener(this);
        name_p3.setOnClickListener(this);
    }

    private SharedPreferences mPreferences;

    /**
     * Drawer list of categories, backed by categoryResourceAdapter.
     */
    @ViewInject(id = R.id.expand_listview)
    ListView expand_listview;

    /**
     * Staged drawer choices. The price range buttons and delivery chips write them, and only OK
     * copies them into min_price, max_price and logistics_method, so closing the drawer leaves the
     * running search unchanged. They start as null.
     */
    String temp_min_price;
    String temp_max_price;
    String temp_logistics_method;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok:
                // Commits the staged filters. The product list is cleared before the request, so
                // old items are not shown under new filters. The icon then shows the filtered
                // state.
                min_price = temp_min_price;
                max_price = temp_max_price;
                logistics_method = temp_logistics_method;
                // The category id is the tag set when a category is picked in the drawer (at first
                // the sub-category the screen was opened with), or "" after reset.
                category_id = (String) all_category.getTag();
                page_no = 0;
                drawerLayout.closeDrawers();
                mlist.clear();
                adapter.notifyDataSetChanged();
                requestData(true);
                get_category.setImageResource(R.drawable.service_list_icn_screening_c);
                break;
            case R.id.search_txt:
                // When opened from the search screen, going back returns to it with its state;
                // otherwise a new search screen is started.
                if (StringUtil.isNotEmpty(form_type) && TextUtils.equals(form_type, "search")) {
                    onBackPressed();
                    return;
                }
                Intent in1 = new Intent(this, ProductSearchAct.class);
                startActivity(in1);
                break;
            case R.id.switch_p:
                dialog.show();
                break;
            case R.id.get_category:
                // Stays shut in merchant mode and after an empty unfiltered product search, the
                // cases where isClick is 1.
                if (isClick == 0) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.clickview:
                drawerLayout.closeDrawers();
                break;
            case R.id.item_view:
                // The card tag follows the mode. In product mode fillData tags it with the
                // matching merchant (EnterpriseData); in merchant mode fillResource tags it with a
                // product (ProductData), whose detail needs both the product id and its merchant
                // id.
                if (search_type == 0) {
                    SearchResultBean.EnterpriseData enterpriseData = (SearchResultBean.EnterpriseData) v.getTag();
                    if (enterpriseData != null) {
                        Intent in = new Intent(this, ResourceDetailV4Act.class);
                        in.putExtra("id", enterpriseData.getId());
                        startActivity(in);
                    }

                } else {
                    ResourceEntity.ProductData pd = (ResourceEntity.ProductData) v.getTag();
                    if (pd != null) {
                        Intent in = new Intent(this, ResourceDetailV4Act.class);
                        in.putExtra("product_id", pd.getId());
                        in.putExtra("id", pd.getEnterprise_id());
                        startActivity(in);
                    }
                }
                break;
            case R.id.all_category:
                // Swaps the price section for the expanded category list; choosing a category
                // swaps them back.
                pr_select.setVisibility(View.GONE);
                sub_pr.setVisibility(View.VISIBLE);
                break;
            case R.id.name_p1:
                // The tag is the RangeData that fillData attached. A range from 0 to 100 stages
                // "0" and "100" as strings. The three buttons act as a single choice through their
                // selected state.
                SearchResultBean.RangeData rangeData2 = (SearchResultBean.RangeData) v.getTag();
                temp_min_price = rangeData2.getMin() + "";
                temp_max_price = rangeData2.getMax() + "";
                name_p1.setSelected(true);
                name_p2.setSelected(false);
                name_p3.setSelected(false);
                break;

            case R.id.name_p2:
                name_p1.setSelected(false);
                name_p2.setSelected(true);
                name_p3.setSelected(false);
                SearchResultBean.RangeData rangeData1 = (SearchResultBean.RangeData) v.getTag();
                temp_min_price = rangeData1.getMin() + "";
                temp_max_price = rangeData1.getMax() + "";

                break;
            case R.id.name_p3:
                SearchResultBean.RangeData rangeData = (SearchResultBean.RangeData) v.getTag();
                name_p1.setSelected(false);
                name_p2.setSelected(false);
                name_p3.setSelected(true);
                temp_min_price = rangeData.getMin() + "";
                temp_max_price = rangeData.getMax() + "";
                break;
            case R.id.reset:
                // Clears the visible choices and the staged values, and clears the committed
                // category and price range. No request is sent until OK is pressed.
                name_p2.setSelected(false);
                name_p1.setSelected(false);
                name_p3.setSelected(false);
                if (deliveryEntityList != null) {
                    for (int i = 0; i < deliveryEntityList.size(); i++) {
                        // Chip i in delivery matches deliveryEntityList entry i, as built by
                        // fillDelivery.
                        delivery.getChildAt(i).setSelected(false);
                    }

                }
                temp_max_price = "";
                temp_min_price = "";
                temp_logistics_method = "";
                all_category.setTag("");
                category_id = "";
                min_price = "";
                max_price = "";
                // Label reset to the "all categories" text; the empty tag means OK sends no
                // category.
                all_category.setText("全部");

                get_category.setImageResource(R.drawable.service_list_icn_screening);
                break;
            case R.id.to_other:
                // Link in the summary card that flips the mode. Unlike the dialog callbacks, it
                // keeps the current sort_type and only resets the page.
                page_no = 0;
                if (search_type == 0) {
                    search_type = 1;
                    switch_tv.setText("商家");
                    resource_list.setVisibility(View.VISIBLE);
                    product_list.setVisibility(View.GONE);
                    grid.setVisibility(View.GONE);
                    resource_tab.setVisibility(View.VISIBLE);
                    requestResource(true);
                } else {
                    grid.setVisibility(View.VISIBLE);
                    resource_tab.setVisibility(View.GONE);
                    switch_tv.setText("商品");
                    search_type = 0;
                    resource_list.setVisibility(View.GONE);
                    product_list.setVisibility(View.VISIBLE);
                    requestData(true);
                }
                break;

        }
    }

    /**
     * flag controls the progress dialog. Load-more is locked while the request runs, and fillData
     * unlocks it only when more products remain.
     */
    void requestData(boolean flag) {
        isClick = 0;
        dwRefreshLayout.lockLoadMore(true);
        search_key = search_txt.getText().toString();

        AjaxParams params = new AjaxParams();
        // Optional filters go in only when non-empty, so an unset filter is left out instead of
        // being sent blank. Every value is sent as a string.
        Map<String, String> map = new HashMap<>();
        map.put("search_type", search_type + "");
        map.put("search_key", search_key + "");
        map.put("sort_type", sort_type + "");
        map.put("page_no", page_no + "");
        map.put("page_size", page_size + "");
        if (StringUtil.isNotEmpty(price_sort_method))
            map.put("price_sort_method", price_sort_method + "");
        if (StringUtil.isNotEmpty(min_price))
            map.put("min_price", min_price + "");
        if (StringUtil.isNotEmpty(max_price))
            map.put("max_price", max_price + "");
        if (StringUtil.isNotEmpty(category_id))
            map.put("category_id", category_id + "");
        if (StringUtil.isNotEmpty(logistics_method))
            map.put("logistics_method", logistics_method + "");

        // The whole map is sent as one form field named "params", encoded by RequestParamsUtil.
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Business and connection failures both install a retry that repeats requestData
                // with the dialog and whatever state is current at that moment.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The "data" member of the reply, read as a string, is parsed into the result
                // bean.
                SearchResultBean searchResult = new Gson().fromJson(resp.optString("data"),
                        SearchResultBean.class);
                fillData(searchResult);


            }
        }).configMethod(CommonHttp.Method.POST).showToast(false)
                .showDialog(flag).sendRequest(Constant.ECOMMERCE_SEARCH, params);
    }

    List<TitleData> titleList;

    /**
     * Fills three parts from one reply: the product list, the merchant summary card and the price
     * range buttons. A null bean changes nothing.
     */
    void fillData(SearchResultBean bean) {
        if (bean != null) {
            dwRefreshLayout.setRefresh(false);
            if (bean.getProducts() != null) {
                SearchResultBean.ProductsData pd = bean.getProducts();
                if (pd.getData() != null && !pd.getData().isEmpty()) {
                    // A non-empty page is always merged; page 0 scrolls back to the top and
                    // replaces the list.
                    total_count = pd.getTotalCount();
                    if (page_no == 0) {
                        sv.scrollTo(0, 0);
                        mlist.clear();
                    }
                    mlist.addAll(pd.getData());
                    adapter.notifyDataSetChanged();

                    // Example: with total_count 45, 20 loaded keeps load-more open and 45 loaded
                    // locks it.
                    if (mlist.size() < total_count) {
                        dwRefreshLayout.lockLoadMore(false);
                    } else {
                        dwRefreshLayout.lockLoadMore(true);
                    }
                    if (mlist.size() > 0) {
                        product_list.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                        hot_layer.setVisibility(View.GONE);
                        isClick = 0;
                        grid.setEnabled(true);
                        get_category.setImageResource(R.drawable.service_list_icn_screening);
                        // The icon shows the filtered state when a category, delivery method or
                        // minimum price is set; a maximum price alone does not count.
                        if (StringUtil.isNotEmpty(category_id) || StringUtil.isNotEmpty(logistics_method) || StringUtil.isNotEmpty(min_price)) {
                            get_category.setImageResource(R.drawable.service_list_icn_screening_c);
                        }
                        // Only a first-page reply rehighlights a column, mapping sort_type back to
                        // grid order: 4 becomes 2, 2 becomes 3, and 0 or 1 stay the same. Other
                        // columns are not unselected here, and every column is re-enabled.
                        if (page_no == 0) {
                            for (int i = 0; i < titleList.size(); i++) {
                                int index;
                                if (sort_type == 4) {
                                    //是价格排序，
                                    index = 2;
                                } else if (sort_type == 2) {
                                    index = 3;
                                } else {
                                    index = sort_type;
                                }
                                if (index == i) {
                                    titleList.get(i).setSelect(true);
                                }
                                titleList.get(i).setEnable(true);
                                itemAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        grid.setEnabled(false);
                        for (int i = 0; i < titleList.size(); i++) {
                            titleList.get(i).setSelect(false);
                            titleList.get(i).setEnable(false);
                            itemAdapter.notifyDataSetChanged();
                        }
                        product_list.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                        hot_layer.setVisibility(View.VISIBLE);
                        empty_view_txt.setText("没有找到合适的商品");

                        // With no filter active the drawer is blocked (isClick 1) and its icon
                        // greyed. With a filter active the drawer stays openable and shows the
                        // filtered state.
                        if (!StringUtil.isNotEmpty(category_id) && !StringUtil.isNotEmpty(logistics_method) && !StringUtil.isNotEmpty(min_price)) {
                            isClick = 1;
                            get_category.setImageResource(R.drawable.service_list_icn_screening_h);
                        } else {
                            isClick = 0;
                            get_category.setImageResource(R.drawable.service_list_icn_screening_c);
                        }
                        // When the merchant count is also "0", the message says that neither
                        // products nor merchants were found.
                        if (TextUtils.equals(bean.getEnterprise().getSearch_size(), "0")) {
                            empty_view_txt.setText("没有找到合适的商品或商家");
                        }
                    }
                } else {
                    // An empty or missing page empties the list only on page 0; every case shows
                    // the empty view with hot keywords and disables the sort columns.
                    if (page_no == 0) {
                        sv.scrollTo(0, 0);
                        mlist.clear();
                    }
                    adapter.notifyDataSetChanged();
                    grid.setEnabled(false);
                    empty_view_txt.setText("没有找到合适的商品");
                    if (TextUtils.equals(bean.getEnterprise().getSearch_size(), "0")) {
                        empty_view_txt.setText("没有找到合适的商品或商家");
                    }
                    product_list.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    hot_layer.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNotEmpty(category_id) && !StringUtil.isNotEmpty(logistics_method) && !StringUtil.isNotEmpty(min_price)) {
                        isClick = 1;
                        get_category.setImageResource(R.drawable.service_list_icn_screening_h);
                    } else {
                        isClick = 0;
                        get_category.setImageResource(R.drawable.service_list_icn_screening_c);
                    }
                    for (int i = 0; i < titleList.size(); i++) {
                        titleList.get(i).setSelect(false);
                        titleList.get(i).setEnable(false);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }
            //商家表
            if (bean.getEnterprise() != null) {
                // The summary card is rebuilt on every reply. It is added only when the merchant
                // count is not "0", and then tagged so the item_view click can open that merchant.
                container.removeAllViews();
                String s1 = bean.getEnterprise().getSearch_size();
                String s2 = bean.getEnterprise().getLogo();
                String s3 = bean.getEnterprise().getName();
                String s4 = bean.getEnterprise().getComment_num();
                if (!TextUtils.equals(s1, "0")) {
                    container.addView(initViews());
                    fillData(s1, s2, s3, s4);
                    if (item_view != null) {
                        item_view.setTag(bean.getEnterprise());
                    }
                }
            }
            //价格区间列表
            if (bean.getPrice_range() != null && !bean.getPrice_range().isEmpty()) {
                // Only the first three ranges are shown, each labeled "min-max" and tagged with
                // its RangeData. With two ranges, for example, name_p1 and name_p2 show and
                // name_p3 hides.
                for (int i = 0; i < bean.getPrice_range().size(); i++) {
                    if (i == 0) {
                        name_p1.setText(bean.getPrice_range().get(0).getMin() + "-" + bean.getPrice_range().get(0).getMax());
                        name_p1.setTag(bean.getPrice_range().get(0));
                    } else if (i == 1) {
                        name_p2.setText(bean.getPrice_range().get(1).getMin() + "-" + bean.getPrice_range().get(1).getMax());
                        name_p2.setTag(bean.getPrice_range().get(1));
                    } else if (i == 2) {
                        name_p3.setText(bean.getPrice_range().get(2).getMin() + "-" + bean.getPrice_range().get(2).getMax());
                        name_p3.setTag(bean.getPrice_range().get(2));
                    }
                }
                if (bean.getPrice_range().size() == 3) {
                    name_p3.setVisibility(View.VISIBLE);
                    name_p2.setVisibility(View.VISIBLE);
                    name_p1.setVisibility(View.VISIBLE);
                } else if (bean.getPrice_range().size() == 2) {
                    name_p3.setVisibility(View.GONE);
                    name_p2.setVisibility(View.VISIBLE);
                    name_p1.setVisibility(View.VISIBLE);
                } else if (bean.getPrice_range().size() == 1) {
                    name_p3.setVisibility(View.GONE);
                    name_p2.setVisibility(View.GONE);
                    name_p1.setVisibility(View.VISIBLE);
                }
                range_area.setVisibility(View.VISIBLE);
            } else {
                range_area.setVisibility(View.GONE);
            }
        }
    }

    /**
     * s1 is a count, s2 an image path, s3 a name and s4 a second figure. The wording follows the
     * mode label: in product mode the card describes merchants with their review count, in
     * merchant mode it describes products with recent sales. Example: s1 "3" and keyword abc give
     * the "found 3 merchants for "abc"" wording.
     */
    void fillData(String s1, String s2, String s3, String s4) {
        if (des != null) {
            String ss = "\"" + search_txt.getText().toString() + "\"";
            String ss1, ss2;
            // The mode comes from switch_tv's text, so the label must be updated before a reply
            // arrives, as every mode switch does.
            if (TextUtils.equals(switch_tv.getText().toString(), "商品")) {
                ss1 = s1 + "家" + ss + "商家";
                ss2 = "获得" + s4 + "条评价";
            } else {
                ss1 = s1 + "件" + ss + "商品";
                ss2 = "最近销量" + s4;
            }

            des.setText("找到" + ss1);
            // Glide will not start a load for a destroyed activity, so a reply that arrives after
            // the screen closed skips the image.
            if (!isDestroyed()) {
                // The server sends a relative path; Config.IMG_URL_PRE is put in front of it.
                Glide.with(this).load(Config.IMG_URL_PRE + s2)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                        .into(icon);
            }
            tv_txt.setText(s3);
            comment.setText(ss2);
        }
    }

    View initViews() {
        // Inflated without a parent, then added to container by the caller. Each call repoints the
        // card fields and sends its two clickable views to this activity's onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.item_search_count, null);
        des = (TextView) view.findViewById(R.id.des);
        item_view = view.findViewById(R.id.item_view);
        to_other = view.findViewById(R.id.to_other);
        icon = (ImageView) view.findViewById(R.id.icon);
        tv_txt = (TextView) view.findViewById(R.id.tv_txt);
        comment = (TextView) view.findViewById(R.id.comment);
        to_other.setOnClickListener(this);
        item_view.setOnClickListener(this);
        return view;
    }

    /**
     * The parameter shadows the dialog field and only controls the progress dialog. The filter
     * icon is greyed and isClick set to 1 because this request carries no drawer filters.
     */
    void requestResource(boolean dialog) {
        isClick = 1;
        dwRefreshLayout.setFocusable(true);
        dwRefreshLayout.requestFocus();
        dwRefreshLayout.lockLoadMore(true);
        get_category.setImageResource(R.drawable.service_list_icn_screening_h);
        search_key = search_txt.getText().toString();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        // Only keyword, sort and paging are sent, so price, category and delivery choices have no
        // effect on the merchant search.
        map.put("search_key", search_key);
        map.put("sort_type", sort_type + "");
        map.put("page_no", page_no + "");
        map.put("page_size", page_size + "");

        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestResource(true);
                    }
                });
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestResource(true);
                    }
                });
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The "data" member of the reply, read as a string, is parsed into the merchant
                // result.
                ResourceEntity resourceResult = new Gson().fromJson(resp.optString("data"),
                        ResourceEntity.class);
                fillResource(resourceResult);


            }
        }).configMethod(CommonHttp.Method.POST).showToast(false)
                .showDialog(dialog).sendRequest(Constant.ECOMMERCE_ENTERPRISE, params);
    }

    /**
     * Mirrors fillData for merchant mode: the product summary card first, then the merchant page
     * merged into resourceList.
     */
    void fillResource(ResourceEntity bean) {
        dwRefreshLayout.setRefresh(false);
        if (bean.getProduct() != null) {
            container.removeAllViews();
            String s1 = bean.getProduct().getSearch_size();
            String s2 = bean.getProduct().getPic();
            String s3 = bean.getProduct().getName();
            String s4 = bean.getProduct().getSel_num();
            // The card appears only when the product count is not "0"; its tag lets the item_view
            // click open that product.
            if (!TextUtils.equals(s1, "0")) {
                container.addView(initViews());
                fillData(s1, s2, s3, s4);
                item_view.setTag(bean.getProduct());
            }

        }
        if (bean.getEnterprises() != null) {
            ResourceEntity.EnterprisesData enterprisesData = bean.getEnterprises();
            // A page is merged like the product list: page 0 replaces and later pages append.
            // Load-more stays open while fewer than total_count merchants are loaded.
            total_count = enterprisesData.getTotalCount();
            if (enterprisesData != null) {
                List<ResourceEntity.ResourceData> list = enterprisesData.getData();
                if (list != null && !list.isEmpty()) {
                    if (page_no == 0)
                        resourceList.clear();
                    resourceList.addAll(list);
                    resourceAdapter.notifyDataSetChanged();
                    if (resourceList.size() < total_count) {
                        dwRefreshLayout.lockLoadMore(false);
                    } else {
                        dwRefreshLayout.lockLoadMore(true);
                    }
                    if (resourceList.size() <= 0) {
                        resource_list.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                        hot_layer.setVisibility(View.VISIBLE);
                        empty_view_txt.setText("没有找到合适的商家");
                        if (TextUtils.equals(bean.getProduct().getSearch_size(), "0")) {
                            empty_view_txt.setText("没有找到合适的商品或商家");
                        }
                        resource_tab.setEnabled(false);
                        resource_rb1.setChecked(false);
                        resource_rb2.setChecked(false);
                        resource_rb3.setChecked(false);
                        resource_rb1.setEnabled(false);
                        resource_rb2.setEnabled(false);
                        resource_rb3.setEnabled(false);
                        resource_tab.setClickable(false);
                    } else {
                        // On the first page with the default sort, the first tab is checked so a
                        // tab is marked.
                        if (page_no == 0) {

                            if (sort_type == 0) {
                                resource_rb1.setChecked(true);
                            }
                        }
                        // The tabs are recolored and re-enabled, since an earlier empty reply may
                        // have disabled them.
                        resource_rb1.setTextColor(resource_rb1.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                        resource_rb2.setTextColor(resource_rb2.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                        resource_rb3.setTextColor(resource_rb3.isChecked() ? getResources().getColor(R.color.color_fe7437) : getResources().getColor(R.color.black));
                        resource_rb1.setEnabled(true);
                        resource_rb2.setEnabled(true);
                        resource_rb3.setEnabled(true);
                        resource_tab.setEnabled(true);
                        resource_tab.setClickable(true);
                        resource_list.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                        hot_layer.setVisibility(View.GONE);
                    }
                } else {
                    // No merchants: on page 0 the list is cleared. The tabs are unchecked and
                    // disabled and the empty view with hot keywords is shown.
                    if (page_no == 0)
                        resourceList.clear();
                    resourceAdapter.notifyDataSetChanged();
                    resource_tab.setEnabled(false);
                    resource_rb1.setChecked(false);
                    resource_rb2.setChecked(false);
                    resource_rb3.setChecked(false);
                    resource_rb3.setEnabled(false);
                    resource_rb2.setEnabled(false);
                    resource_rb1.setEnabled(false);
                    resource_tab.setClickable(false);
                    resource_list.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view_txt.setText("没有找到合适的商家");
                    if (TextUtils.equals(bean.getProduct().getSearch_size(), "0")) {
                        empty_view_txt.setText("没有找到合适的商品或商家");
                    }
                    hot_layer.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only a first page scrolls the screen back to the top; appended pages keep the scroll
        // position.
        if (page_no == 0)
            sv.scrollTo(0, 0);
    }

    /**
     * Loads drawer options with an empty parameter map. Only success is handled here, so a failed
     * call leaves the drawer as it was.
     */
    void getCategory() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap(), false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {


            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    Type listType = new TypeToken<List<SortEntity>>() {
                    }.getType();
                    // The category tree is replaced only when the reply holds a non-empty list, so
                    // an empty reply keeps the earlier categories.
                    List<SortEntity> list = new Gson().fromJson(js.optString("enterprise_category_list"), listType);
                    if (list != null && !list.isEmpty()) {
                        sortEntityList.clear();
                        sortEntityList.addAll(list);
                    }
                    categoryResourceAdapter.notifyDataSetChanged();
                    listType = new TypeToken<List<DeliveryEntity>>() {
                    }.getType();
                    List<DeliveryEntity> list1 = new Gson().fromJson(js.optString("delivery_list"), listType);
                    fillDelivery(list1);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false)
                .showDialog(false).sendRequest(Constant.FILTER_CONDITIONS, params);
    }

    /**
     * A null or empty list leaves the existing chips and deliveryEntityList untouched. Each chip's
     * text view is tagged with its delivery id under the R.id.main_banner_img key.
     */
    void fillDelivery(List<DeliveryEntity> list1) {
        if (list1 != null && !list1.isEmpty()) {
            deliveryEntityList = list1;
            delivery.removeAllViews();
            for (int i = 0; i < list1.size(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_child2, delivery, false);
                TextView tv = (TextView) v.findViewById(R.id.logistics_mode2);
                delivery.addView(v);
                tv.setText(list1.get(i).getText());
                tv.setTag(R.id.main_banner_img, list1.get(i).getId());
                tv.setOnClickListener(deliveryClick);

            }
        }
    }

    /**
     * Single choice: the tapped id is staged and every chip whose entity id matches is selected
     * while the rest are cleared. Tapping the selected chip again keeps it selected.
     */
    View.OnClickListener deliveryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            temp_logistics_method = (String) v.getTag(R.id.main_banner_img);
            LogUtil.e(TAG, "temp_logistics_method=========" + temp_logistics_method);
            for (int i = 0; i < deliveryEntityList.size(); i++) {
                if (TextUtils.equals(temp_logistics_method, deliveryEntityList.get(i).getId())) {
                    // The click arrives on the inner text view, but the selected state is set on
                    // the chip root at the same index.
                    delivery.getChildAt(i).setSelected(true);
                } else {
                    delivery.getChildAt(i).setSelected(false);
                }
            }
        }

    };

    /**
     * One chip per hot keyword; the keyword is also the tag that hotClick reads.
     */
    void fillHotData() {
        if (categoryList != null && categoryList.size() > 0) {
            key_fl.removeAllViews();
            for (int i = 0; i < categoryList.size(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_child1, key_fl, false);
                TextView tv = (TextView) v.findViewById(R.id.name);
                tv.setText(categoryList.get(i).getKeyword());
                key_fl.addView(tv);
                v.setTag(categoryList.get(i).getKeyword());
                v.setOnClickListener(hotClick);
            }
        }
    }

    View.OnClickListener hotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = (String) v.getTag();
            // Set before requesting because both request methods read the keyword from search_txt.
            search_txt.setText(s);
            page_no = 0;
            if (search_type == 0) {
                page_no = 0;
                // The current mode is rerun from page 0 with the progress dialog, and the mode
                // label is set again.
                requestData(true);
                switch_tv.setText("商品");
            } else {
                page_no = 0;
                requestResource(true);
                switch_tv.setText("商家");
            }
        }
    };

    /**
     * Opens the detail screen on the tapped product with its merchant id, the same extras as the
     * product summary card in merchant mode.
     */
    public void productClick(ProductsAndService pas) {
        Intent in = new Intent(this, ResourceDetailV4Act.class);
        in.putExtra("product_id", pas.getId());
        in.putExtra("id", pas.getEnterprise_id());
        startActivity(in);
    }

    /**
     * Called only when the intent brought no hot keywords. The reply replaces categoryList's
     * contents, but with an empty reply the chips are left as they were.
     */
    private void keywordList() {

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap(), false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {


            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                List<Category> list = new Gson().fromJson(resp.optString("data"),
                        new TypeToken<List<Category>>() {
                        }.getType());
                categoryList.clear();
                if (list != null && !list.isEmpty()) {
                    categoryList.addAll(list);
                }
                fillHotData();
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false)
                .showDialog(false).sendRequest(Constant.KEYWORD_LIST, params);
    }


    /**
     * Also finishes the screen and plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_left_to_right_out, R.anim.anim_left_to_right_in);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so the custom exit animation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes this screen when a ProductSearchEvent is delivered.
     */
    public void onEvent(EventNotify.ProductSearchEvent event) {
        finish();
    }

    /**
     * Renders each cell of the sort column grid from titleList, using the shared price_sort_method
     * to choose the price arrows.
     */
    class ItemAdapter extends CommonAdapter<TitleData> {

        public ItemAdapter(Context context, int layoutId, List<TitleData> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder viewHolder, TitleData t) {
            LinearLayout title = viewHolder.getView(R.id.title);
            TextView produc_rb3 = viewHolder.getView(R.id.produc_rb3);
            ImageView up = viewHolder.getView(R.id.up);
            ImageView dowm = viewHolder.getView(R.id.dowm);
            // Each cell gets a quarter of the first value from DensityUtil.parserInfo, so the four
            // columns share it equally, and a height of 40 dp.
            int w = DensityUtil.parserInfo(ProductSearchResultAct.this)[0] / 4;
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams(w, DensityUtil
                    .dip2px(ProductSearchResultAct.this, 40));
            title.setLayoutParams(ll);
            title.setGravity(Gravity.CENTER);
            produc_rb3.setText(t.getName());
            // Position 2 is the price column, the only one with arrows. When it is selected, "asc"
            // lights the up arrow and anything else lights the down arrow.
            if (viewHolder.getPosition() == 2) {
                dowm.setVisibility(View.VISIBLE);
                up.setVisibility(View.VISIBLE);
                if (t.isSelect()) {
                    if (TextUtils.equals(price_sort_method, "asc")) {
                        up.setImageResource(R.drawable.service_list_search_icn_pr);
                        dowm.setImageResource(R.drawable.service_list_search_icn_01);
                    } else {
                        dowm.setImageResource(R.drawable.service_list_search_icn_01_pre);
                        up.setImageResource(R.drawable.service_list_search_icn);
                    }
                } else {
                    dowm.setImageResource(R.drawable.service_list_search_icn_01);
                    up.setImageResource(R.drawable.service_list_search_icn);
                }
            } else {
                dowm.setVisibility(View.GONE);
                up.setVisibility(View.GONE);
            }
            title.setSelected(t.isSelect());
            LogUtil.e(TAG, "sele========" + t.isSelect());
            // Disabled cells, set after an empty search, get grey text and grey arrows whatever
            // their selected state.
            if (t.isEnable()) {
                if (t.isSelect()) {
                    title.setBackgroundResource(R.drawable.img_kj02);
                    produc_rb3.setTextColor(getResources().getColor(R.color.color_fe7437));
                } else {
                    title.setBackgroundResource(R.drawable.tranparent_bg);
                    produc_rb3.setTextColor(getResources().getColor(R.color.black));
                }
            } else {
                produc_rb3.setTextColor(getResources().getColor(R.color.text_999));
                dowm.setImageResource(R.drawable.service_list_search_icn_huise02);
                up.setImageResource(R.drawable.service_list_search_icn_huise01);
            }
        }
    }
}
