/*
 * Runs a product search screen: the typed keyword is POSTed to a search endpoint and the matching
 * enterprises come back in pages of 20, which are shown in a load-more list. A search from the
 * keyboard's search key or the right-hand button always restarts at page 0, and scrolling to the
 * footer asks for the next page until the list holds as many rows as the server's totalCount. The
 * fields index, search_words, total_count and mList are shared by the input listeners, the
 * pagination listener and the HTTP callbacks, so a failed page request rolls index back to keep
 * the page counter and the list in step. Each row shows up to two products at first, with keyword
 * highlighting, and can expand to the full product list and collapse again.
 */
package com.melvodor.client.android.ui.v3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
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

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SerivceSearchAct extends BaseAct implements View.OnClickListener {

    /**
     * Load-more list whose footer drives paging through loadNextPage; it is hidden when a search
     * yields no rows.
     */
    @ViewInject(id=R.id.service_list_view)
    private ListViewMore service_list_view;

    /**
     * Shown in place of the list when the last successful response leaves mList empty.
     */
    @ViewInject(id=R.id.list_empty)
    private ViewGroup list_empty;

    @ViewInject(id=R.id.search_delete)
    private ImageView search_delete;
    @ViewInject(id=R.id.search_edit)
    private EditText search_edit;
    @ViewInject(id=R.id.btn_cancel)
    private TextView btn_cancel;

    /**
     * Rows backing the adapter; page 0 replaces its contents and later pages append to it.
     */
    private List<ResourceProduct> mList;
    private ResourceProductAdapter mAdapter;

    /**
     * Keyword of the current search; also read by getColorString while rows are drawn, so it must
     * be set before the first search result is bound.
     */
    private String search_words;
    /**
     * Page number sent as pageNo, starting at 0; incremented by loadNextPage and reset to 0 by
     * every new search.
     */
    private int index = 0;
    /**
     * Total matches reported by the server in the last successful response; compared with the row
     * count to decide whether more pages exist.
     */
    private int total_count;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_serivce_search);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new ResourceProductAdapter(this,R.layout.item_resource_product_search,mList);
        // The footer is added before setAdapter so the list can show its loading footer below the
        // rows.
        service_list_view.addFooterView();
        service_list_view.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        search_delete.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        service_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SerivceSearchAct.this, ResourceDetailV4Act.class);
                // Opens the detail screen for the tapped enterprise without a product id, unlike
                // the product rows inside an item.
                intent.putExtra("id",mList.get(position).getEnterprise_id());
                startActivity(intent);
            }
        });

        service_list_view.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // Stops paging once the adapter already holds totalCount rows; for example 40 rows
                // with totalCount 40 only logs, while 20 rows with totalCount 45 requests page
                // index+1 with the same keyword.
                int current_size = mAdapter.getCount();
                if (current_size >= total_count) {
                    LogUtil.i(TAG,"no more data...");
                }else {
                    index++;
                    search(search_words);
                }
            }

            // Left empty, so this listener only ever moves forward one page.
            @Override
            public void loadCurrentPage() {

            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The right-hand button doubles as search and cancel: with text present it reads
                // as search and shows the clear icon, and when the field is empty it reads as
                // cancel and hides the clear icon.
                if(s.length() > 0){
                    search_delete.setVisibility(View.VISIBLE);
                    btn_cancel.setText("搜索");
                }
                else{
                    search_delete.setVisibility(View.GONE);
                    btn_cancel.setText("取消");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action is handled; any other action returns false so
                // the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    search_words = search_edit.getText().toString();
                    // An empty keyword shows a toast instead of sending a request, and the
                    // previous results stay on screen.
                    if(search_words.length() > 0) {
                        // a new search starts again from the first page
                        index = 0;
                        search(search_words);
                    }
                    else
                        ToastUtil.show(SerivceSearchAct.this,"搜索内容不能为空");
                    // Returning true consumes the search action even when the keyword was empty.
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Builds one page request from the keyword, the current index, a fixed page size of 20 and the
     * location held in App, and sends it as a POST with a toast and a progress dialog.
     */
    private void search(String search_words){
        AjaxParams params = new AjaxParams();
        Map<String,String> map = new HashMap<>();
        map.put("product_name",search_words);
        map.put("pageNo",index+"");
        // Captures the page this request asks for, so the failure handlers can tell whether index
        // still points at it when the callback arrives.
        final int pageNo = index;
        map.put("pageSize", "20");
        map.put("lat", App.lat + "");
        map.put("lng",App.lng+"");
        // All query values travel inside a single "params" field built by RequestParamsUtil from
        // the map.
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Hides the keyboard on every successful response, including later pages.
                ViewHelper.hideSoftInputFromWindow(SerivceSearchAct.this);
                JSONObject obj = resp.optJSONObject("data");
                Type type = new TypeToken<List<ResourceProduct>>() {
                }.getType();
                // The response nests the rows as a JSON string under data.data and the total under
                // data.totalCount; Gson maps each row's keys onto ResourceProduct's field names.
                List<ResourceProduct> list = new Gson().fromJson(obj.optString("data"), type);
                total_count = obj.optInt("totalCount");

                // Uses the current index: a page-0 response replaces the old rows, so a new
                // keyword never mixes with the previous results.
                if(index == 0) mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The footer stays in loading mode while fewer rows than totalCount are held; for
                // example 20 rows of 45 keep it, and 45 of 45 hides it.
                if(mList.size() < total_count)
                    service_list_view.onLoadingMore();
                else
                    service_list_view.hideFooterView2();

                // Switches between the empty view and the list after every successful page, based
                // on the total rows held rather than the size of this page.
                if(mList.size() <= 0){
                    list_empty.setVisibility(View.VISIBLE);
                    service_list_view.setVisibility(View.GONE);
                }else{
                    list_empty.setVisibility(View.GONE);
                    service_list_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // step back so the next load requests this page again
                if (pageNo > 0 && index == pageNo) index = pageNo - 1;
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                // step back so the next load requests this page again
                if (pageNo > 0 && index == pageNo) index = pageNo - 1;
            }
        }).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(true).sendRequest(Constant.FIND_SERVICES,params);

    }

    @Override
    public void onClick(View v) {
        // The clear icon only empties the field; the text watcher then hides it and relabels the
        // button, and the current results stay.
        switch (v.getId()){
            case R.id.search_delete:
                search_edit.setText("");
                break;
            case R.id.btn_cancel:
                // Taps that AppUtil.isFastClick reports as too quick are ignored, so one tap
                // cannot send two page-0 requests.
                if(!AppUtil.isFastClick()) {
                    search_words = search_edit.getText().toString();
                    // Same choice the button label shows: a non-empty keyword starts a new search
                    // from page 0, an empty field closes the screen.
                    if (search_words.length() > 0) {
                        index = 0;
                        search(search_words);
                    }
                    else
                        finish();
                }
                break;
        }
    }

    /**
     * Binds one ResourceProduct per row through CommonAdapter's convert callback; being an inner
     * class, it reaches the activity's startActivity, getResources and getColorString.
     */
    public class ResourceProductAdapter extends CommonAdapter<ResourceProduct>{
        private Context mContext;

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public ResourceProductAdapter(Context context, int layoutId, List<ResourceProduct> datas) {
            super(context, layoutId, datas);
            mContext = context;
            // Rounded-corner options built once per adapter: the same default image covers
            // loading, failure and an empty URI, and images are cached in memory and on disk.
            int roundPixels = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
            options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(roundPixels))
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
                    .showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01)
                    .cacheOnDisk(true).build();
        }

        /**
         * Fills a possibly reused row, so every view that a previous item may have changed is set
         * again here, including visibility and the product children.
         */
        @Override
        public void convert(ViewHolder holder, final ResourceProduct resourceProduct) {
            final ImageView enterprise_icon = (ImageView) holder.getView(R.id.enterprise_icon);
            final TextView enterprise_name = (TextView) holder.getView(R.id.enterprise_name);
            final TextView enterprise_discount_coupon = (TextView) holder.getView(R.id.enterprise_discount_coupon);
            final TextView enterprise_rebate_coupon = (TextView) holder.getView(R.id.enterprise_rebate_coupon);
            final TextView enterprise_distance = (TextView)holder.getView(R.id.enterprise_distance);
            final ViewGroup product_layout = (ViewGroup) holder.getView(R.id.product_layout);
            final View more_product_line = holder.getView(R.id.more_product_line);
            final ViewGroup more_product_layout = (ViewGroup) holder.getView(R.id.more_product_layout);
            final TextView more_product_count = (TextView) holder.getView(R.id.more_product_count);
            final ImageView more_product_icon = (ImageView) holder.getView(R.id.more_product_icon);

            // The picture path from the server is appended to Config.IMG_URL_PRE to form the full
            // image URL.
            imageLoader.displayImage(Config.IMG_URL_PRE+resourceProduct.getCompany_picture(), enterprise_icon, options, new ImageListener());
            enterprise_name.setText(resourceProduct.getEnterprise_name());
            enterprise_discount_coupon.setText(resourceProduct.getDiscount_coupon());
            enterprise_rebate_coupon.setText(resourceProduct.getInstant_rebate_coupon());
            // INVISIBLE rather than GONE keeps the coupon slot's space, so rows with and without
            // coupons stay aligned.
            enterprise_discount_coupon.setVisibility(StringUtil.isEmpty(resourceProduct.getDiscount_coupon())?View.INVISIBLE:View.VISIBLE);
            enterprise_rebate_coupon.setVisibility(StringUtil.isEmpty(resourceProduct.getInstant_rebate_coupon()) ? View.INVISIBLE : View.VISIBLE);
            enterprise_distance.setText(getShowDistance(resourceProduct.getDistance()));

            final List<ResourceProduct.Product> list = resourceProduct.getProducts();
            // Clears product views left over from the item this reused row showed before.
            product_layout.removeAllViews();
            if(list != null && list.size()>0) {
                // More than two products shows only the first two plus an expand bar carrying the
                // total count; two or fewer show all of them and hide the bar.
                if (list.size() > 2) {
                    for (int i = 0; i < 2; i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_product, product_layout, false);
                        TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
                        TextView item_product_price = (TextView) view.findViewById(R.id.item_product_price);
                        TextView item_product_count = (TextView) view.findViewById(R.id.item_product_count);

                        item_product_name.setText(getColorString(list.get(i).getProduct_name()));
                        item_product_price.setText(ViewHelper.getShowPrice(list.get(i).getPrice())+"元");
                        item_product_count.setText("已售" + list.get(i).getTotal_buy_num());

                        product_layout.addView(view);
                        // The product is stored as the view's tag, and the click listener reads it
                        // back to send its product_id along with the enterprise id.
                        view.setTag(list.get(i));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ResourceProduct.Product product = (ResourceProduct.Product)v.getTag();
                                Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                                intent.putExtra("id", resourceProduct.getEnterprise_id());
                                intent.putExtra("product_id", product.getProduct_id());
                                startActivity(intent);
                            }
                        });
                    }

                    more_product_count.setText("展开更多商品 " + list.size() + "件");
                    more_product_icon.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrow_down));
                    more_product_line.setVisibility(View.VISIBLE);
                    more_product_layout.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_product, product_layout, false);
                        TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
                        TextView item_product_price = (TextView) view.findViewById(R.id.item_product_price);
                        TextView item_product_count = (TextView) view.findViewById(R.id.item_product_count);

                        item_product_name.setText(getColorString(list.get(i).getProduct_name()));
                        item_product_price.setText(ViewHelper.getShowPrice(list.get(i).getPrice())+"元");
                        item_product_count.setText("已售" + list.get(i).getTotal_buy_num());

                        product_layout.addView(view);
                        view.setTag(list.get(i));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ResourceProduct.Product product = (ResourceProduct.Product)v.getTag();
                                Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                                intent.putExtra("id", resourceProduct.getEnterprise_id());
                                intent.putExtra("product_id", product.getProduct_id());
                                startActivity(intent);
                            }
                        });
                    }

                    more_product_line.setVisibility(View.GONE);
                    more_product_layout.setVisibility(View.GONE);
                }
            }else{
                more_product_line.setVisibility(View.GONE);
                more_product_layout.setVisibility(View.GONE);
            }

            // Toggles the product block; since the bar is only visible when the list has more than
            // two products, the child count is 2 when collapsed and list.size() when expanded.
            more_product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read before the views are removed; for example with 5 products,
                    // a collapsed block has 2 children and expands to 5, and an expanded block has
                    // 5 and collapses back to 2.
                    int size = product_layout.getChildCount();
                    product_layout.removeAllViews();
                    if(size>2) {
                        for (int i = 0; i < 2; i++) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_product, product_layout, false);
                            TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
                            TextView item_product_price = (TextView) view.findViewById(R.id.item_product_price);
                            TextView item_product_count = (TextView) view.findViewById(R.id.item_product_count);

                            item_product_name.setText(getColorString(list.get(i).getProduct_name()));
                            item_product_price.setText(ViewHelper.getShowPrice(list.get(i).getPrice())+"元");
                            item_product_count.setText("已售" + list.get(i).getTotal_buy_num());

                            product_layout.addView(view);
                            view.setTag(list.get(i));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ResourceProduct.Product product = (ResourceProduct.Product) v.getTag();
                                    Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                                    intent.putExtra("id", resourceProduct.getEnterprise_id());
                                    intent.putExtra("product_id", product.getProduct_id());
                                    startActivity(intent);
                                }
                            });
                        }

                        more_product_count.setText("展开更多商品 " + list.size() + "件");
                        more_product_icon.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrow_down));
                    }else{
                        // Expanded state shows every product and turns the bar into a collapse
                        // control with an up arrow.
                        for (int i = 0; i < list.size(); i++) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_product, product_layout, false);
                            TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
                            TextView item_product_price = (TextView) view.findViewById(R.id.item_product_price);
                            TextView item_product_count = (TextView) view.findViewById(R.id.item_product_count);

                            item_product_name.setText(getColorString(list.get(i).getProduct_name()));
                            item_product_price.setText(ViewHelper.getShowPrice(list.get(i).getPrice())+"元");
                            item_product_count.setText("已售" + list.get(i).getTotal_buy_num());

                            product_layout.addView(view);
                            view.setTag(list.get(i));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ResourceProduct.Product product = (ResourceProduct.Product)v.getTag();
                                    Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                                    intent.putExtra("id", resourceProduct.getEnterprise_id());
                                    intent.putExtra("product_id", product.getProduct_id());
                                    startActivity(intent);
                                }
                            });
                        }

                        more_product_count.setText("收起");
                        more_product_icon.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrow_up));
                    }
                }
            });
        }
    }

    /**
     * Returns the product name with the first occurrence of the current keyword coloured; for
     * example "fresh milk" with keyword "milk" finds position 6 and colours characters 6 to 9.
     * Empty names give an empty string, and names without the keyword stay uncoloured.
     */
    private SpannableString getColorString(String str){
        SpannableString spannableString;
        if(StringUtil.isEmpty(str)) {
            spannableString = new SpannableString("");
        }
        else
        {
            spannableString = new SpannableString(str);
            int pos = str.indexOf(search_words);
            if(pos != -1){
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fe7437")),pos,(pos+search_words.length()),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return  spannableString;
    }

    /**
     * Formats a distance string for display; an empty value or "0" shows nothing.
     */
    private static String getShowDistance(String dis){
        String show_dis ="";
        if(StringUtil.isEmpty(dis)){
            show_dis = "";
        }else if(TextUtils.equals(dis,"0")){
            show_dis = "";
        }else{
            // Strings shorter than four characters are shown as metres unchanged, for example
            // "850" becomes "850m".
            if(dis.length() < 4){
                show_dis = dis + "m";
            }else {
                BigDecimal bd = new BigDecimal(dis);
                // Longer values are turned into kilometres rounded half-up to two places, for
                // example "12345" gives 12.345 and shows "12.35km", and "1500" shows "1.50km";
                // dividing by 1000 always ends, so divide needs no rounding mode.
                BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
                show_dis = result.toString()+"km";
            }
        }
        return show_dis;
    }

    /**
     * Gson model of one search result; its field names are the JSON keys read from data.data.
     */
    public class ResourceProduct {
        private String company_picture;
        private String distance;
        private String enterprise_id;
        private String enterprise_name;
        private String discount_coupon;
        private String instant_rebate_coupon;
        /**
         * May be null or empty, in which case convert shows no products and hides the expand bar.
         */
        private List<Product> products;

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getDiscount_coupon() {
            return discount_coupon;
        }

        public void setDiscount_coupon(String discount_coupon) {
            this.discount_coupon = discount_coupon;
        }

        public String getInstant_rebate_coupon() {
            return instant_rebate_coupon;
        }

        public void setInstant_rebate_coupon(String instant_rebate_coupon) {
            this.instant_rebate_coupon = instant_rebate_coupon;
        }

        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        /**
         * One product inside a result; price goes through ViewHelper.getShowPrice, and
         * total_buy_num is shown as a sold count.
         */
        public class Product {
            private String product_id;
            private String product_name;
            private String total_buy_num;
            private String price;

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public String getTotal_buy_num() {
                return total_buy_num;
            }

            public void setTotal_buy_num(String total_buy_num) {
                this.total_buy_num = total_buy_num;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}
