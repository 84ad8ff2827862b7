/*
 * Shows a screen listing today's hot-selling products, fetched by one POST request and reloaded by
 * pull-to-refresh or a retry after failure. initData wires the swipe refresh, builds SaleAdapter
 * over the shared mlist, adds the footer and header and then calls getProduct. The success
 * callback replaces mlist's contents in place and notifies the adapter, so the adapter and the
 * click handlers read the same list. Tapping a row, or its buy button, opens ResourceDetailV4Act
 * with the product id and enterprise id of the HotData behind it. HotData is the Gson target for
 * each element of the response's "data" array.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SaleAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.refresh_layout)
    SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.sale_list_view)
    ListViewMore sale_list_view;
    /**
     * Only changed in place (clear and addAll), never reassigned, so the adapter built over it in
     * initData keeps seeing the current rows.
     */
    List<HotData> mlist = new ArrayList<>();
    SaleAdapter saleAdapter;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_sale);

    }

    @Override
    protected void initData() {
        setRequestInit();
        // Registers this activity as the refresh listener, so a pull-down runs onRefresh and
        // reloads the whole list.
        ViewHelper.setRefreshData(refresh_layout, this);
        initLeftIv();
        saleAdapter = new SaleAdapter(this, R.layout.item_sale, mlist);
        sale_list_view.setAdapter(saleAdapter);
        sale_list_view.addFooterView();
        // The header occupies list position 0, which is why the item click handler subtracts the
        // header count before indexing mlist.
        sale_list_view.addHeaderView(addHeader());
        // First load; later loads come only from onRefresh or the failure retry listeners.
        getProduct();//获取数据
    }

    View addHeader() {

        // Inflating with a null parent drops any layout params declared on the layout's root
        // element.
        return LayoutInflater.from(this).inflate(R.layout.item_spacial_sale, null);

    }


    @Override
    protected void initEvent() {
        sale_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views too. With one header, tapping position 1 gives
                // index 0; the header itself gives -1 and a footer position gives an index past
                // the end, and both are ignored by the check below.
                int index = position - sale_list_view.getHeaderViewsCount();
                if (index < 0 || index >= mlist.size()) {
                    return;
                }
                Intent in = new Intent(SaleAct.this, ResourceDetailV4Act.class);
                in.putExtra("product_id", mlist.get(index).getProduct_id());
                in.putExtra("id", mlist.get(index).getEnterprise_id());
                startActivity(in);
            }
        });

    }

    @Override
    public void onRefresh() {
        getProduct();
    }

    /**
     * Sends an empty parameter map through RequestParamsUtil, so the request carries no paging or
     * filter values and each call reloads the full list.
     */
    void getProduct() {
        Map<String, Object> map = new HashMap<>();

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onConnectError(Bundle b) {
                // Every failure path stops the refresh spinner, then registers a retry that simply
                // calls getProduct again.
                super.onConnectError(b);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        getProduct();
                    }
                });

            }

            @Override
            public void onBusinessFail(JSONObject p, Bundle b) {
                // A business failure is handled the same way as a connection error.
                super.onBusinessFail(p, b);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        getProduct();
                    }
                });

            }

            @Override
            public void onBusinessSuccess(JSONObject p, Bundle b) {
                // Stops the spinner before parsing, so it is cleared even if the data turns out
                // empty.
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();
                Type listType = new TypeToken<List<HotData>>() {
                }.getType();
                List<HotData> list = new Gson().fromJson(p.optString("data"),
                        listType);
                // Cleared before the check, so a missing or empty "data" array empties the screen
                // rather than keeping old rows. optString returns an empty string for a missing
                // key, and Gson turns that into null, which the null check below covers.
                mlist.clear();
                if (list != null && !list.isEmpty()) {
                    mlist.addAll(list);
                    // The footer is changed only when at least one row arrives; on an empty result
                    // it is left as it was.
                    sale_list_view.hideFooterView2();
                }
                saleAdapter.notifyDataSetChanged();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.QUERY_TODAY_HOTSELL_PRODUCTLIST, params);

    }


    class SaleAdapter extends CommonAdapter<HotData> {

        /**
         * One listener is shared by every row and its buy button. It reads the HotData stored on
         * the clicked view under the R.id.main_banner_img tag key, which convert sets on both
         * views.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HotData hotData = (HotData) v.getTag(R.id.main_banner_img);
                Intent in = new Intent(SaleAct.this, ResourceDetailV4Act.class);

                in.putExtra("product_id", hotData.getProduct_id());
                in.putExtra("id", hotData.getEnterprise_id());
                startActivity(in);
            }
        };

        public SaleAdapter(Context context, int layoutId, List<HotData> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Rows are recycled, so every view state set here, such as visibility and tags, is set on
         * each bind, not just on the first.
         */
        @Override
        public void convert(ViewHolder holder, HotData s) {
            View item = holder.getView(R.id.item);
            ImageView iv = holder.getView(R.id.icon);
            // Glide rejects a destroyed activity, so the image load is skipped if a bind happens
            // after the screen is gone.
            if (!isDestroyed()) {
                Glide.with(SaleAct.this)
                        .load(Config.IMG_URL_PRE + s.getPic()).error(R.drawable.img_default01)
                        .placeholder(R.drawable.img_default01).into(iv);
            }
            holder.setText(R.id.name, s.getProduct_name());
            // Prices and counts are strings shown as received: a price of "12.50" becomes "￥12.50"
            // and a buy_num of "30" becomes "销量30".
            holder.setText(R.id.price, "￥" + s.getSpecification_price());
            holder.setText(R.id.old_price, s.getSpecification_old_price());
            TextView tv = holder.getView(R.id.old_price);
            Button buy = holder.getView(R.id.buy);
            // setFlags replaces the paint's flags with these two, keeping antialiasing and drawing
            // the old price struck through.
            tv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.count, "销量" + s.getBuy_num());
            View v = holder.getView(R.id.ll);
            // The description row is hidden when the text is empty, and both branches set
            // visibility so a recycled row does not keep the last item's state.
            if (StringUtil.isNotEmpty(s.getDescription())) {
                holder.setText(R.id.des, s.getDescription());
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            // Tags are rewritten on each bind so a recycled row's click opens the item it now
            // shows, not the one it showed before.
            item.setTag(R.id.main_banner_img, s);
            item.setOnClickListener(clickListener);
            buy.setTag(R.id.main_banner_img, s);
            buy.setOnClickListener(clickListener);
        }

    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so renaming a field breaks
     * parsing. Every value, including prices and counts, is kept as a String.
     */
    public class HotData {

        private String buy_num;
        private String product_name;
        private String specification_price;
        private String specification_old_price;

        private String product_id;
        private String description;
        private String pic;
        private String enterprise_name;
        private String enterprise_id;

        public String getBuy_num() {
            return buy_num;
        }

        public void setBuy_num(String buy_num) {
            this.buy_num = buy_num;
        }

        public String getSpecification_price() {
            return specification_price;
        }

        public void setSpecification_price(String specification_price) {
            this.specification_price = specification_price;
        }

        public String getSpecification_old_price() {
            return specification_old_price;
        }

        public void setSpecification_old_price(String specification_old_price) {
            this.specification_old_price = specification_old_price;
        }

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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }
    }

}
