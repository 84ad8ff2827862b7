/*
 * Shows the details of one retailer order. It reads an order id from the launching intent, or from
 * the helper's JSON in onStart, and posts it to the order-detail endpoint. Gson turns the reply's
 * "data" object into an OrderDetail, and parseResult fills every section of the screen from it.
 * The loaded orderDetail is the state that all click handlers and the confirm, cancel and
 * delete-comment requests read, so those actions assume a load has succeeded. Each successful
 * action, and each order status event, calls getOrderDetail again so the screen is rebuilt from
 * fresh server data.
 */
package com.melvodor.client.android.ui.retailer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.OrderDetail;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.v2.ProductCommentAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as its own click listener: initEvent routes every action view to onClick, which picks the
 * action by view id.
 */
public class RetailerOrderDetailAct extends BaseAct implements View.OnClickListener {

    /**
     * Id of the order shown, set from the intent extra in initData and replaced by the helper's
     * JSON in onStart. Only getOrderDetail sends this value; the action requests use the id inside
     * orderDetail.
     */
    private String order_id;
    @ViewInject(id = R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(id = R.id.iv_status_img)
    private ImageView iv_status_img;

    @ViewInject(id = R.id.iv_enterprise_name)
    private ImageView iv_enterprise_name;

    @ViewInject(id = R.id.tv_enterprise_name)
    private TextView tv_enterprise_name;
    @ViewInject(id = R.id.iv_call_enterprise)
    private ImageView iv_call_enterprise;
    @ViewInject(id = R.id.tv_call_enterprise)
    private TextView tv_call_enterprise;
    //地址
    @ViewInject(id = R.id.tv_address_type)
    private TextView tv_address_type;
    @ViewInject(id = R.id.tv_address_name)
    private TextView tv_address_name;
    @ViewInject(id = R.id.tv_address_detail)
    private TextView tv_address_detail;

    //产品列表
    @ViewInject(id = R.id.product_list)
    private ViewGroup product_list;
    //优惠劵
    @ViewInject(id = R.id.coupon_layout)
    private ViewGroup coupon_layout;
    @ViewInject(id = R.id.coupon_name)
    private TextView coupon_name;
    @ViewInject(id = R.id.coupon_amount)
    private TextView coupon_amount;
    //配送
    @ViewInject(id = R.id.logistics_layout)
    private ViewGroup logistics_layout;

    @ViewInject(id = R.id.tv_total_amount)
    private TextView tv_total_amount;
    /**
     * Last order returned by the server, or null before the first successful load. Every click
     * handler and action request reads it.
     */
    private OrderDetail orderDetail;
    @ViewInject(id = R.id.title_total_amount)
    private TextView title_total_amount;
    @ViewInject(id = R.id.tv_product_count)
    private TextView tv_product_count;
    @ViewInject(id = R.id.tv_product_price)
    private TextView tv_product_price;

    @ViewInject(id = R.id.remark_layout)
    private ViewGroup remark_layout;
    @ViewInject(id = R.id.tv_remark_content)
    private TextView tv_remark_content;

    //下单信息
    @ViewInject(id = R.id.tv_order_no)
    private TextView tv_order_no;
    @ViewInject(id = R.id.tv_order_time)
    private TextView tv_order_time;

    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.tv_surplus_time)
    private TextView tv_surplus_time;
    @ViewInject(id = R.id.top_view_layout)
    private ViewGroup top_view_layout;
    @ViewInject(id = R.id.item_photo)
    private ImageView item_photo;
    @ViewInject(id = R.id.item_name)
    private TextView item_name;
    @ViewInject(id = R.id.item_rating)
    private RatingBar item_rating;
    @ViewInject(id = R.id.item_date)
    private TextView item_date;
    @ViewInject(id = R.id.item_image)
    private GridViewForScrollView item_image;
    @ViewInject(id = R.id.item_content)
    private TextView item_content;
    @ViewInject(id = R.id.item_spec)
    private TextView item_spec;

    @ViewInject(id = R.id.reply_layout)
    private ViewGroup reply_layout;
    @ViewInject(id = R.id.item_reply_content)
    private TextView item_reply_content;

    @ViewInject(id = R.id.btn_confirm)
    private TextView btn_confirm;
    @ViewInject(id = R.id.btn_comment)
    private TextView btn_comment;
    @ViewInject(id = R.id.btn_rebuy)
    private TextView btn_rebuy;
    @ViewInject(id = R.id.btn_call)
    private TextView btn_call;
    @ViewInject(id = R.id.btn_delete_comment)
    private TextView btn_delete_comment;
    @ViewInject(id = R.id.order_tool)
    private ViewGroup order_tool;
    @ViewInject(id = R.id.comment_root)
    private ViewGroup comment_root;
    @ViewInject(id = R.id.fight_group)
    private TextView fight_group;
    @ViewInject(id = R.id.tv_order_pay_type)
    private TextView tv_order_pay_type;
    @ViewInject(id = R.id.address_layout)
    private ViewGroup address_layout;

    /**
     * Created in initData and then used by onStart, onStop and onBackPressed, so those calls rely
     * on initData having run first.
     */
    private XGViewHelper xgViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_retailer_order_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("订单详情");
        // Lets the top layout hold focus, including in touch mode.
        top_view_layout.setFocusable(true);
        top_view_layout.setFocusableInTouchMode(true);
        xgViewHelper = new XGViewHelper(this);
        order_id = getIntent().getStringExtra("order_id");
        // With no order_id in the intent, nothing is requested here; onStart may still supply one.
        if (StringUtil.isNotEmpty(order_id)) {
            setRequestInit();
            getOrderDetail();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the helper returns a JSON object, its order_id replaces the current one and the
        // detail is loaded again. A null result leaves the screen as it is. optString gives an
        // empty string if the key is absent, and that empty id is still sent.
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            order_id = jo.optString("order_id");
            setRequestInit();
            getOrderDetail();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when the helper returns true; otherwise the press is
        // consumed here.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Posts the order id to the detail endpoint, wrapped by RequestParamsUtil into a single
     * "params" field, with no toast and no progress dialog. On success it marks the request done,
     * parses "data" into orderDetail and redraws. On a business failure or a connection error it
     * shows the base activity's failure state with a retry listener, which resets to the loading
     * state and calls this method again.
     */
    private void getOrderDetail() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // optString returns an empty string when "data" is missing. A null result from
                // Gson makes parseResult close the screen.
                orderDetail = new Gson().fromJson(resp.optString("data"), OrderDetail.class);
                parseResult();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Retry repeats the request with the current order_id, so an id changed by onStart
                // is picked up.
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getOrderDetail();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getOrderDetail();
                    }
                });
            }

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.ENTERPRISE_ORDER_DETAIL_V101, params);
    }

    private void parseResult() {
        // Without an order there is nothing to show, so the screen closes rather than showing
        // empty sections.
        if (orderDetail == null) {
            finish();
            return;
        }
        // Distribution type decides which address and logistics sections show: 1 shows both, 2
        // shows only the address under a different heading, and 0 hides both. Any other value
        // leaves the earlier visibility. Order statuses 1 and 4 below override the logistics
        // section again.
        switch (orderDetail.getDistribution_type()) {
            case 0:
                address_layout.setVisibility(View.GONE);
                logistics_layout.setVisibility(View.GONE);
                break;
            case 1://物流配货
                address_layout.setVisibility(View.VISIBLE);
                logistics_layout.setVisibility(View.VISIBLE);
                tv_address_type.setText("收货信息");
                tv_address_name.setText(orderDetail.getContact_name() + "    " + orderDetail.getContact_number());
                tv_address_detail.setText(orderDetail.getContact_detail_address());
                break;
            case 2://自提
                address_layout.setVisibility(View.VISIBLE);
                logistics_layout.setVisibility(View.GONE);
                tv_address_type.setText("自提信息");
                tv_address_name.setText(orderDetail.getContact_name() + "    " + orderDetail.getContact_number());
                tv_address_detail.setText(orderDetail.getContact_detail_address());
                break;
            default:
                break;
        }
        // Only order_type "1" shows the group-buy label. Its text is the string resource formatted
        // with full-width parentheses as the two arguments.
        if(StringUtil.isNotEmpty(orderDetail.getOrder_type())&& TextUtils.equals(orderDetail.getOrder_type(),"1")){
            fight_group.setVisibility(View.VISIBLE);
            String s = String.format(getResources().getString(R.string.makerstar_resource_group_buy_info),"（","）");
            fight_group.setText(s);
        }else{
            fight_group.setVisibility(View.GONE);
        }
        tv_enterprise_name.setText(orderDetail.getEnterprise_name());

        // The product list must be non-null, because size() is called on it without a check.
        final List<OrderDetail.Product> list = orderDetail.getProduct_list();
        // One options object is shared by all rows. Images are cached in memory and on disk, and
        // the same default drawable stands in while loading, on failure and for an empty URI.
        DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01).build();
        int total_count = 0;
        // Clearing first stops rows from a previous load from piling up when the detail is
        // reloaded.
        product_list.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_product_order, product_list, false);
            ImageView product_photo = (ImageView) view.findViewById(R.id.product_photo);
            TextView product_name = (TextView) view.findViewById(R.id.product_name);
            TextView product_spec = (TextView) view.findViewById(R.id.product_spec);
            TextView product_count = (TextView) view.findViewById(R.id.product_count);
            TextView product_amount = (TextView) view.findViewById(R.id.product_amount);
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + list.get(i).getPic(), product_photo, dio, new ImageListener());
            product_name.setText(list.get(i).getProduct_name());
            product_spec.setText(list.get(i).getSpecification_name());
            product_count.setText(list.get(i).getBuy_num() + "件");
            // Row amount is quantity times unit price: 3 × "12.5" gives 37.5 before formatting.
            // The price string must parse as a double, or parseDouble throws.
            product_amount.setText(ViewHelper.getShowPrice(list.get(i).getBuy_num() * Double.parseDouble(list.get(i).getPrice())));
            // Running sum of quantities: rows of 2 and 3 show "5件" in the count below.
            total_count += list.get(i).getBuy_num();
            product_list.addView(view);
        }
        tv_product_count.setText(total_count + "件");
        // The goods total comes from the server's total_amount, not from the row amounts computed
        // above.
        tv_product_price.setText(ViewHelper.getShowPrice(orderDetail.getTotal_amount()));
        if (orderDetail.getCoupon() == null) {
            coupon_layout.setVisibility(View.GONE);
        } else {
            coupon_layout.setVisibility(View.VISIBLE);
            // Discount shown is total minus favorable amount, with a leading minus: "100.00" −
            // "85.50" gives 14.5. Both strings must be numeric.
            coupon_amount.setText("-" + ViewHelper.getShowPrice(Double.parseDouble(orderDetail.getTotal_amount()) - Double.parseDouble(orderDetail.getFavorable_amount())));
        }
        // The payable amount is the favorable amount, and the pay button passes the same value on.
        tv_total_amount.setText(ViewHelper.getShowPrice(orderDetail.getFavorable_amount()));
        if (StringUtil.isEmpty(orderDetail.getRemarks())) {
            remark_layout.setVisibility(View.GONE);
        } else {
            remark_layout.setVisibility(View.VISIBLE);
            tv_remark_content.setText(orderDetail.getRemarks());
        }
        // Only pay types 0, 1, 3 and 7 set text; any other value leaves the label as it was from
        // the layout or a previous load.
        switch (orderDetail.getPay_type()){
            case 0:
                tv_order_pay_type.setText("支付方式：微信");
                break;
            case 1:
                tv_order_pay_type.setText("支付方式：支付宝");
                break;
            case 3:
                tv_order_pay_type.setText("支付方式：个人钱包");
                break;
            case 7:
                tv_order_pay_type.setText("支付方式：银联");
                break;
        }
        tv_order_no.setText("订单编号：" + orderDetail.getOrder_no());
        // getDisplayTime3 formats the create time before the label prefix is added.
        tv_order_time.setText("下单时间：" + ViewHelper.getDisplayTime3(orderDetail.getCreate_time()));


        final List<OrderDetail.Logistics> logistics = orderDetail.getLogistics();
        // Order status decides the status text, the amount label, and whether the status image,
        // countdown and pay type rows show. For statuses 0, 1 and 4 it also sets which buttons in
        // order_tool appear. Statuses 2 and 3 hide order_tool as a whole and leave the button
        // visibility untouched. Unknown statuses change nothing.
        switch (orderDetail.getOrder_status()) {
            case 0: // 待支付
                iv_status_img.setVisibility(View.VISIBLE);
                tv_surplus_time.setVisibility(View.VISIBLE);
                tv_order_status.setText("待支付");
                tv_order_pay_type.setVisibility(View.GONE);
                title_total_amount.setText("实付： ");
                // The countdown text is the server's ready-made description, and nothing here
                // updates it while the screen stays open.
                tv_surplus_time.setText("剩余" + orderDetail.getCount_down_time_desc() + "自动关闭");
                order_tool.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_pay.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.GONE);
                btn_rebuy.setVisibility(View.GONE);
                btn_comment.setVisibility(View.GONE);

                break;
            case 1: // 已完成
                iv_status_img.setVisibility(View.GONE);
                tv_surplus_time.setVisibility(View.GONE);
                tv_order_status.setText("已完成");
                tv_order_pay_type.setVisibility(View.VISIBLE);
                order_tool.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                btn_pay.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.GONE);
                btn_rebuy.setVisibility(View.VISIBLE);
                title_total_amount.setText("实付： ");
                // In statuses 1 and 4 the logistics section follows the logistics list rather than
                // the distribution type. A null or empty list hides it; otherwise it is cleared
                // and rebuilt, one row per entry.
                if (logistics == null || logistics.isEmpty()) {
                    logistics_layout.setVisibility(View.GONE);

                } else {
                    logistics_layout.setVisibility(View.VISIBLE);
                    logistics_layout.removeAllViews();
                    for (int i = 0; i < logistics.size(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.item_logistics, logistics_layout, false);
                        TextView item_logistics_name = (TextView) view.findViewById(R.id.item_logistics_name);
                        item_logistics_name.setText(logistics.get(i).getLogistics_company_name() + "：" + logistics.get(i).getLogistics_num());
                        ImageView order_logistics_icon = (ImageView) view.findViewById(R.id.order_logistics_icon);
                        // Only the first row shows the icon. Later rows use INVISIBLE, which keeps
                        // the icon's space so the names line up.
                        if (i == 0) {
                            order_logistics_icon.setVisibility(View.VISIBLE);
                        } else {
                            order_logistics_icon.setVisibility(View.INVISIBLE);
                        }
                        logistics_layout.addView(view);
                    }
                }
                // is_comment "1" hides the review button; any other value, null included, shows
                // it.
                if (TextUtils.equals(orderDetail.getIs_comment(), "1")) {
                    btn_comment.setVisibility(View.GONE);
                } else {
                    btn_comment.setVisibility(View.VISIBLE);
                }
                break;
            case 2://已关闭
                iv_status_img.setVisibility(View.GONE);
                tv_surplus_time.setVisibility(View.GONE);
                tv_order_status.setText("已关闭");
                order_tool.setVisibility(View.GONE);
                tv_order_pay_type.setVisibility(View.GONE);
                // Closed orders use a different amount label and hide the pay type row.
                title_total_amount.setText("订单金额： ");
                break;
            case 3://待发货
                iv_status_img.setVisibility(View.VISIBLE);
                tv_surplus_time.setVisibility(View.GONE);
                tv_order_status.setText("待发货");
                order_tool.setVisibility(View.GONE);
                tv_order_pay_type.setVisibility(View.VISIBLE);
                title_total_amount.setText("实付： ");
                break;
            case 4://待收货
                iv_status_img.setVisibility(View.VISIBLE);
                tv_surplus_time.setVisibility(View.GONE);
                tv_order_status.setText("待收货");
                tv_order_pay_type.setVisibility(View.VISIBLE);
                title_total_amount.setText("实付： ");
                order_tool.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                btn_pay.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.VISIBLE);
                btn_rebuy.setVisibility(View.GONE);
                btn_comment.setVisibility(View.GONE);
                // Same rebuild as in status 1, so a change to the row layout has to be made in
                // both places.
                if (logistics == null || logistics.isEmpty()) {
                    logistics_layout.setVisibility(View.GONE);
                } else {
                    logistics_layout.setVisibility(View.VISIBLE);
                    logistics_layout.removeAllViews();
                    for (int i = 0; i < logistics.size(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.item_logistics, logistics_layout, false);
                        TextView item_logistics_name = (TextView) view.findViewById(R.id.item_logistics_name);
                        item_logistics_name.setText(logistics.get(i).getLogistics_company_name() + "：" + logistics.get(i).getLogistics_num());
                        ImageView order_logistics_icon = (ImageView) view.findViewById(R.id.order_logistics_icon);
                        if (i == 0) {
                            order_logistics_icon.setVisibility(View.VISIBLE);
                        } else {
                            order_logistics_icon.setVisibility(View.INVISIBLE);
                        }
                        logistics_layout.addView(view);
                    }
                }
                break;
            default:
                break;
        }

        // The comment section shows only when the order carries a comment; otherwise it is hidden
        // as a whole.
        if (orderDetail.getComment() != null) {
            comment_root.setVisibility(View.VISIBLE);
            final OrderDetail.Comment productComment = orderDetail.getComment();
            item_name.setText(ViewHelper.getShowName(productComment.getNick_name()));
            item_date.setText(productComment.getCreate_time());
            if (StringUtil.isEmpty(productComment.getContent())) {
                item_content.setVisibility(View.GONE);
            } else {
                item_content.setVisibility(View.VISIBLE);
                item_content.setText(productComment.getContent());
            }

            if (StringUtil.isNotEmpty(productComment.getImgs())) {
                // Image names are comma separated, and each gets the image base URL as a prefix,
                // so "a.jpg,b.jpg" gives two full URLs in the same order.
                final String[] mImgs = productComment.getImgs().split(",");
                if (mImgs != null && mImgs.length > 0) {
                    final List<String> imgList = new ArrayList<>();
                    for (int i = 0; i < mImgs.length; i++) {
                        imgList.add(Config.IMG_URL_PRE + mImgs[i]);
                    }
                    FeedImageGridAdapter imgAdapter = new FeedImageGridAdapter(this, R.layout.image_grid_item, imgList, true, 3, true);
                    item_image.setAdapter(imgAdapter);
                    item_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Quick repeat taps are ignored, so a burst of taps opens only one
                            // viewer dialog.
                            if (AppUtil.isFastClick()) {
                                return;
                            }
                            ViewHelper.hideSoftInputFromWindow(RetailerOrderDetailAct.this);
                            // The viewer takes an array, so the URL list is copied into one and
                            // opened at the tapped position.
                            String[] newlist = new String[imgList.size()];
                            for (int i = 0; i < imgList.size(); i++) {
                                newlist[i] = imgList.get(i);
                            }
                            ImageScrollDialog imageScrollDialog = new ImageScrollDialog(RetailerOrderDetailAct.this, newlist, position);
                            imageScrollDialog.show();
                        }
                    });
                }
            }
            if (StringUtil.isEmpty(productComment.getEnterprise_reply())) {
                reply_layout.setVisibility(View.GONE);
            } else {
                reply_layout.setVisibility(View.VISIBLE);
                item_reply_content.setText(productComment.getEnterprise_reply());
            }
            // Glide.with throws for a destroyed activity, and this code can run from a network
            // callback after the screen is gone, so the avatar load is skipped then.
            if (!this.isDestroyed()) {
                Glide.with(this).load(Config.IMG_URL_PRE + productComment.getPhoto())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .crossFade(100)
                        .into(item_photo);
            }
            // The comment level goes straight to the rating bar as its star value.
            item_rating.setRating(productComment.getComment_level());
            // Spec names are joined with four spaces and then trimmed, which drops the trailing
            // separator: "Red" and "L" give "Red    L". No specs give an empty string.
            StringBuilder sb = new StringBuilder();
            if (productComment.getProduct_specification_list() != null && !productComment.getProduct_specification_list().isEmpty()) {
                for (int i = 0; i < productComment.getProduct_specification_list().size(); i++) {
                    sb.append(productComment.getProduct_specification_list().get(i).getPro_specification_name());
                    sb.append("    ");
                }
            }
            item_spec.setText(sb.toString().trim());
        } else {
            comment_root.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        // Registers this activity for each action view. parseResult never shows or hides btn_call
        // or btn_delete_comment, so their visibility comes from the layout.
        tv_enterprise_name.setOnClickListener(this);
        iv_enterprise_name.setOnClickListener(this);
        iv_call_enterprise.setOnClickListener(this);
        tv_call_enterprise.setOnClickListener(this);
        btn_delete_comment.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_rebuy.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case returns early on a fast repeat click. The handlers read orderDetail, so they
        // assume a detail has already loaded.
        Intent i = null;
        switch (v.getId()) {
            case R.id.btn_pay://确认支付
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Opens the payment screen for this order with the payable favorable amount. A
                // PayResultEvent received later closes this screen.
                i = new Intent(this, ResourcePayAct.class);
                i.putExtra("from_type", "2");
                i.putExtra("from_order", true);
                i.putExtra("enterprise_id", orderDetail.getEnterprise_id());
                i.putExtra("enterprise_name", orderDetail.getEnterprise_name());
                i.putExtra("mPayMoney", orderDetail.getFavorable_amount());
                i.putExtra("order_id", orderDetail.getOrder_id());
                startActivity(i);
                break;
            case R.id.btn_cancel://取消订单
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Cancelling only happens after the user confirms; dismissing the dialog does
                // nothing.
                ConfirmDialog cancelDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        cancelOrder();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                cancelDialog.show();
                cancelDialog.setContentText("您确定要取消此订单？");
                break;
            case R.id.btn_call://联系客服
                if (AppUtil.isFastClick()) {
                    return;
                }
                ViewHelper.toDialView(this, "400-0000-000");
                break;
            case R.id.btn_delete_comment://删除评论
                if (AppUtil.isFastClick()) {
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        delComment();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                dialog.setContentText(getResources().getString(R.string.makerstar_circle_del_comment) + "?");
                break;
            case R.id.btn_rebuy://再次购买
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Buying again opens the enterprise detail page with the enterprise id, the same
                // target as tapping the enterprise name.
                i = new Intent(this, ResourceDetailV4Act.class);
                i.putExtra("id", orderDetail.getEnterprise_id());
                startActivity(i);
                break;
            case R.id.btn_comment://评价
                if (AppUtil.isFastClick()) {
                    return;
                }
                i = new Intent(this, ProductCommentAct.class);
                i.putExtra("order_id", orderDetail.getOrder_id());
                startActivity(i);
                break;
            case R.id.tv_enterprise_name://企业详情
            case R.id.iv_enterprise_name:
                if (AppUtil.isFastClick()) {
                    return;
                }
                i = new Intent(this, ResourceDetailV4Act.class);
                i.putExtra("id", orderDetail.getEnterprise_id());
                startActivity(i);
                break;
            case R.id.iv_call_enterprise://联系企业
            case R.id.tv_call_enterprise:
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Dialing is skipped when the order has no phone number.
                if (StringUtil.isNotEmpty(orderDetail.getPhone())) {
                    ViewHelper.toDialView(this, orderDetail.getPhone());
                }
                break;
            case R.id.btn_confirm://确认收货
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Receipt is confirmed straight away, with no confirm dialog, unlike cancel and
                // delete.
                confirmGoodsReceipt();
                break;
            default:
                break;
        }
    }

    /**
     * 确认收货
     */
    private void confirmGoodsReceipt() {
        // Posts the order id with the progress dialog and toasts enabled. On success it toasts and
        // calls refresh, so the screen reloads showing the order's new status. Failures go to the
        // default handler.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderDetail.getOrder_id());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(RetailerOrderDetailAct.this, "您已确认收货");
                refresh();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).showToast(true).sendRequest(Constant.CONFIRM_GOODS_RECEIPT, params);
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Same request shape as confirmGoodsReceipt, sent to the cancel endpoint. Success reloads,
        // so the displayed status updates.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderDetail.getOrder_id());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(RetailerOrderDetailAct.this, R.string.resource_need_pay_order_cancle_success);
                refresh();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).showToast(true).sendRequest(Constant.PRODUCT_CANCEL_ORDER, params);
    }

    /**
     * 删除评论
     */
    private void delComment() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // Needs a comment on the loaded order, because getComment() is used directly without a
        // null check.
        map.put("comment_id", orderDetail.getComment().getComment_id());
        // Unlike the other requests, this uses the two-argument getHttpParams with false.
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(RetailerOrderDetailAct.this, R.string.makerstar_circle_del_success);
                refresh();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).showToast(true).sendRequest(Constant.DEL_COMMENT, params);
    }

    private void refresh() {
        // RESULT_OK tells a caller that started this screen for a result that the order changed;
        // then the detail is reloaded.
        setResult(RESULT_OK);
        getOrderDetail();
    }

    /**
     * event
     */
    public void onEvent(EventNotify.OrderStatusEvent e) {
        // Every order status event reloads the current order; the event's contents are not
        // checked.
        getOrderDetail();
    }

    /**
     * Timeout and payment result events close the screen instead of reloading it.
     */
    public void onEvent(EventNotify.ProductTimeoutEvent e) {
        finish();
    }
    public void onEvent(PayResultEvent e) {
        finish();
    }

}
