/*
 * Shows an order confirmation page for the products passed in the launching Intent, totals their
 * price, and submits the order to the server. The delivery-mode extra decides whether an address
 * block is shown. It also decides which object must be filled before canSubmit allows submission:
 * AddressDetail for mailing, ContactAddress for pickup. For ordinary orders the coupon list is
 * fetched and each coupon's discount is computed against total_amount. getPayAmount then turns the
 * applied mCoupon into favorable_amount and coupon_id, while group-buy orders skip coupons. After
 * submission, the payable amount the server returns decides between the payment screen and the
 * result screen.
 */
package com.melvodor.client.android.ui.retailer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvodor.client.android.entity.AddressDetail;
import com.melvodor.client.android.entity.ContactAddress;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.address.AddressListAct;
import com.melvodor.client.android.ui.address.EditAddressAct;
import com.melvodor.client.android.ui.address.PickUpInfoAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.ui.v2.ResourcePayResultAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.CouponPayDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConfirmAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.btn_submit)
    private TextView btn_submit;
    @ViewInject(id = R.id.need_pay_amount)
    private TextView need_pay_amount;
    @ViewInject(id = R.id.order_remark)
    private EditText order_remark;
    @ViewInject(id = R.id.amount_benefit)
    private TextView amount_benefit;
    @ViewInject(id = R.id.product_total_price)
    private TextView product_total_price;
    @ViewInject(id = R.id.product_count)
    private TextView product_count;
    @ViewInject(id = R.id.product_layout)
    private ViewGroup product_layout;
    @ViewInject(id = R.id.coupon_layout)
    private ViewGroup coupon_layout;
    @ViewInject(id = R.id.user_address)
    private TextView user_address;
    @ViewInject(id = R.id.user_name)
    private TextView user_name;
    @ViewInject(id = R.id.user_phone)
    private TextView user_phone;
    @ViewInject(id = R.id.product_coupon)
    private TextView product_coupon;
    @ViewInject(id = R.id.address_layout)
    private ViewGroup address_layout;
    @ViewInject(id = R.id.address_empty_layout)
    private ViewGroup address_empty_layout;
    @ViewInject(id = R.id.address_info_layout)
    private ViewGroup address_info_layout;
    @ViewInject(id = R.id.tv_group_buy)
    private TextView tv_group_buy;
    @ViewInject(id = R.id.tv_add_address)
    private TextView tv_add_address;

    /**
     * Products to order, read from the "product_list" extra. Each entry's selected count and
     * specification price feed both the inflated rows and the totals, and submitOrder serializes
     * the list again.
     */
    public List<ProductsAndService> carList;
    /**
     * Sum of count × specification price over carList, accumulated once in initData, and the base
     * for every discount and for the submitted total. Example: 2 × 49.5 plus 1 × 20 gives 119.0.
     */
    private double total_amount;
    /**
     * Amount after the coupon. getPayAmount rounds it through getShowPrice, it equals total_amount
     * when no coupon applies, and it is sent as the order's favorable_amount.
     */
    private double favorable_amount;
    private String enterprise_id, enterprise_name;
    /**
     * Coupon currently applied, with its discountMoney already computed. It is null for group-buy
     * orders and while the coupon list is empty.
     */
    private Coupon mCoupon;
    /**
     * Id sent with the order. It is set only when mCoupon actually lowers the rounded price,
     * otherwise it is null.
     */
    private String coupon_id;
    private int total_count;
    private String order_id;
    /**
     * Coupons from the last list request, sorted and carrying computed discounts and selection
     * flags. The same instance is handed to CouponPayDialog.
     */
    private List<Coupon> couponList;
    private String new_is_delivery;//配送方式：0线下自取 1邮寄 2线上自取
    /**
     * Group-buy id from the Intent. When it is non-empty, coupons are hidden and never fetched.
     */
    private String product_fight_id;
    private ContactAddress mContactAddress;
    private AddressDetail mAddressDetail;
    /**
     * Gate for submitting. It is true at once for mode 0; otherwise only refreshView sets it true,
     * and only when the matching address object is present. For any other mode value it keeps its
     * default false, so such orders cannot be submitted.
     */
    private boolean canSubmit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_confirm);
    }

    @Override
    protected void initData() {
        // The title bar's left icon goes through onBackPressed, so leaving this way also asks for
        // confirmation.
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle("确认订单");
        couponList = new ArrayList<>();
        product_fight_id = getIntent().getStringExtra("product_fight_id");
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        enterprise_name = getIntent().getStringExtra("enterprise_name");
        new_is_delivery = getIntent().getStringExtra("new_is_delivery");
        carList = (List<ProductsAndService>) getIntent().getSerializableExtra("product_list");
        // Mode 0 needs no address. Mode 1 requests the default mailing address and stays blocked
        // until one arrives. Mode 2 starts with mContactAddress null, so refreshView(1) shows the
        // pickup-info prompt.
        if (TextUtils.equals(new_is_delivery, "0")) {//配送方式：0线下自取 1邮寄 2线上自取
            address_layout.setVisibility(View.GONE);
            canSubmit = true;
        } else if (TextUtils.equals(new_is_delivery, "1")) {
            address_layout.setVisibility(View.VISIBLE);
            canSubmit = false;
            getDefaultReceivingAddress();
        } else if (TextUtils.equals(new_is_delivery, "2")) {
            address_layout.setVisibility(View.VISIBLE);
            canSubmit = false;
            refreshView(1);
        }
        // With a null or empty product list, nothing is inflated, both totals stay zero, and
        // neither coupons nor the pay amount are loaded.
        if (carList != null && !carList.isEmpty()) {
            DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).showImageForEmptyUri(R.drawable.img_default01)
                    .showImageOnFail(R.drawable.img_default01)
                    .showImageOnLoading(R.drawable.img_default01).build();
            for (int i = 0; i < carList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_product_order, product_layout, false);
                ImageView product_photo = (ImageView) view.findViewById(R.id.product_photo);
                TextView product_name = (TextView) view.findViewById(R.id.product_name);
                TextView product_spec = (TextView) view.findViewById(R.id.product_spec);
                // This local shadows the product_count field, so inside the loop it is the row's
                // own counter. The summary field is written after the loop.
                TextView product_count = (TextView) view.findViewById(R.id.product_count);
                TextView product_amount = (TextView) view.findViewById(R.id.product_amount);
                ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + carList.get(i).getPic(),
                        product_photo, dio, new ImageListener());
                product_name.setText(carList.get(i).getName());
                product_spec.setText(carList.get(i).getSpecification().getSpecification_name());
                product_count.setText(carList.get(i).getSelect_count()
                        + "件");
                // Widened to double for the row price, e.g. 3 items at 12.5 give a row amount of
                // 37.5 before formatting.
                double count = carList.get(i).getSelect_count();
                product_amount.setText(ViewHelper.getShowPrice(carList.get(i).getSpecification()
                        .getSpecification_price()
                        * count));
                // Both totals only become complete once the loop ends, which is why coupon
                // discounts are computed after this point.
                total_count = total_count + carList.get(i).getSelect_count();
                total_amount = total_amount + carList.get(i).getSelect_count()
                        * carList.get(i).getSpecification().getSpecification_price();
                product_layout.addView(view);
            }
            product_count.setText(total_count + "件");
            product_total_price.setText(ViewHelper.getShowPrice(total_amount));
            // Group buys show the group-buy tag and call getPayAmount with mCoupon still null,
            // which displays the full price. Other orders fetch coupons, and that request's
            // handler calls getPayAmount itself.
            if (StringUtil.isNotEmpty(product_fight_id)) {//拼团下单
                coupon_layout.setVisibility(View.GONE);
                tv_group_buy.setVisibility(View.VISIBLE);
                getPayAmount();
            } else {
                tv_group_buy.setVisibility(View.GONE);
                coupon_layout.setVisibility(View.VISIBLE);
                getCouponList();
            }

        }
    }

    /**
     * Fetches the user's default mailing address with an empty parameter map and no dialog or
     * toast. The data string is parsed into mAddressDetail, and refreshView(2) displays it and
     * enables submission. If the request fails, canSubmit stays false.
     */
    private void getDefaultReceivingAddress() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("data") != null) {
                    mAddressDetail = new Gson().fromJson(resp.optString("data"), AddressDetail.class);
                    refreshView(2);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.GET_DEFAULT_RECEIVING_ADDRESS, params);
    }


    private void getReceivingAddress() {
        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("data") != null) {
                    mContactAddress = new Gson().fromJson(resp.optString("data"), ContactAddress.class);
                    refreshView(1);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.GET_RECEIVING_ADDRESS, params);
    }

    /**
     * Redraws the address block from one of two sources. Type 1 uses mContactAddress (pickup info)
     * and type 2 uses mAddressDetail (mailing address). Each branch also sets canSubmit, so this
     * is where submission is unlocked or locked again for modes 1 and 2. Any other type value
     * changes nothing.
     */
    private void refreshView(int type) {
        switch (type) {
            case 1:
                if (mContactAddress != null) {
                    address_empty_layout.setVisibility(View.GONE);
                    address_info_layout.setVisibility(View.VISIBLE);
                    // Name and phone share one line, separated by a run of spaces.
                    user_name.setText(mContactAddress.getContact_name() + "      " + mContactAddress.getContact_number());
                    user_address.setText(mContactAddress.getContact_detail_address());
                    canSubmit = true;
                } else {
                    address_empty_layout.setVisibility(View.VISIBLE);
                    tv_add_address.setText("填写自提信息");
                    address_info_layout.setVisibility(View.GONE);
                    canSubmit = false;
                }
                break;
            case 2:
                if (mAddressDetail != null) {
                    address_empty_layout.setVisibility(View.GONE);
                    address_info_layout.setVisibility(View.VISIBLE);
                    user_name.setText(mAddressDetail.getContact_name() + "      " + mAddressDetail.getContact_number());
                    // Province, city, district and street are appended only when non-empty, then
                    // the detail part is added unconditionally. submitOrder builds the same string
                    // for contact_detail_address.
                    StringBuilder sb = new StringBuilder("");
                    if (StringUtil.isNotEmpty(mAddressDetail.getAddress_province())) {
                        sb.append(mAddressDetail.getAddress_province());
                    }
                    if (StringUtil.isNotEmpty(mAddressDetail.getAddress_city())) {
                        sb.append(mAddressDetail.getAddress_city());
                    }
                    if (StringUtil.isNotEmpty(mAddressDetail.getAddress_district())) {
                        sb.append(mAddressDetail.getAddress_district());
                    }
                    if (StringUtil.isNotEmpty(mAddressDetail.getAddress_street())) {
                        sb.append(mAddressDetail.getAddress_street());
                    }
                    user_address.setText(sb.toString() + mAddressDetail.getAddress_detail());
                    canSubmit = true;
                } else {
                    address_empty_layout.setVisibility(View.VISIBLE);
                    address_info_layout.setVisibility(View.GONE);
                    tv_add_address.setText("填写收货地址");
                    canSubmit = false;
                }
                break;
        }
    }

    /**
     * 获取优惠券列表排序
     */
    private void getCouponList() {
        // Requests up to 200 coupons for this enterprise in one page. It computes each coupon's
        // discount against total_amount, sorts the list, picks a default coupon, and then calls
        // getPayAmount.
        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "0");
        map.put("pageSize", "200");
        map.put("enterprise_id", enterprise_id);
        params.put("params", RequestParamsUtil.getHttpParams(map, false));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The coupons are nested: the response's data object holds its own data string,
                // which contains the JSON array.
                JSONObject obj = resp.optJSONObject("data");
                Type listType = new TypeToken<List<Coupon>>() {
                }.getType();
                List<Coupon> list = new Gson().fromJson(obj.optString("data"),
                        listType);
                double discountMoney;
                for (int i = 0; i < list.size(); i++) {
                    Coupon coupon = list.get(i);

                    // Discount rules. Below the coupon's full_use_money threshold it saves
                    // nothing. Type 1 saves its fixed denomination, e.g. threshold 100 and
                    // denomination 10 on 119.0 saves 10. Type 2 applies a discount in tenths, so
                    // 8.5 on 119.0 saves 119.0 × (1 − 0.85) = 17.85. Any other type saves nothing.
                    if (Double.parseDouble(coupon.getFull_use_money()) > total_amount) {
                        discountMoney = 0;
                    } else if (TextUtils.equals("1", coupon.getCoupon_type())) {
                        discountMoney = Double.parseDouble(coupon.getCoupon_denomination());
                    } else if (TextUtils.equals("2", coupon.getCoupon_type())) {
                        discountMoney = Double.parseDouble(ViewHelper.getShowPrice(total_amount * (1 - (Double.parseDouble(coupon.getDiscount())) / 10.0)));
                    } else {
                        discountMoney = 0;
                    }

                    list.get(i).setDiscountMoney(discountMoney);
                }

                // Sorting uses Coupon's own ordering, and the code then treats the last element as
                // the default choice.
                Collections.sort(list);
                couponList.clear();
                couponList.addAll(list);
                if (couponList != null && !couponList.isEmpty()) {
                    mCoupon = couponList.get(couponList.size() - 1);// 最大优惠券
                    // This unrounded value only drives the selection flags below; getPayAmount
                    // recomputes and rounds favorable_amount right afterwards.
                    favorable_amount = total_amount - mCoupon.getDiscountMoney();
                    for (int i = 0; i < couponList.size(); i++) {
                        // If the default coupon saves nothing, no coupon is marked selected;
                        // otherwise only the last one is.
                        if (favorable_amount == total_amount) {
                            couponList.get(i).setIs_select(false);
                        } else {
                            couponList.get(i).setIs_select(i == couponList.size() - 1);
                        }
                    }
                }
                // Runs even for an empty list, so the page still shows the full price with no
                // coupon.
                getPayAmount();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Registers a refresh callback through setRequestFailure that resets the request
                // state and repeats this same request. The connection-error branch below does the
                // same.
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCouponList();

                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCouponList();
                    }
                });
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.CHOOSE_LIST, params);
    }

    /**
     * 获取支付金额
     */

    private void getPayAmount() {
        // Starts from the no-coupon state (full price, the "not used" label, benefit hidden) and
        // only then applies mCoupon, so text from an earlier coupon does not remain when the new
        // one saves nothing.
        favorable_amount = total_amount;
        product_coupon.setText(getResources().getString(R.string.makerstar_resource_nonuse));
        amount_benefit.setVisibility(View.GONE);
        need_pay_amount.setText(ViewHelper.getShowPrice(favorable_amount));
        if (mCoupon != null) {
            // Both sides are rounded through getShowPrice before comparing, so a saving that
            // rounds away counts as none. Example: 119.0 − 10 gives 109.0, which differs from
            // 119.0, so coupon_id takes the coupon's id.
            favorable_amount = Double.parseDouble(ViewHelper.getShowPrice(total_amount - mCoupon.getDiscountMoney()));//实际支付的金额
            if (favorable_amount == Double.parseDouble(ViewHelper.getShowPrice(total_amount))) {
                product_coupon.setText(getResources().getString(R.string.makerstar_resource_nonuse));
                // A coupon that saves nothing is not sent with the order.
                coupon_id = null;
            } else {
                coupon_id = mCoupon.getId();
                if (TextUtils.equals("1", mCoupon.getCoupon_type())) {
                    String fullCutFormat = getResources().getString(R.string.makerstar_resource_full_cut);
                    // The threshold and denomination fill the full-cut string resource; the
                    // discount branch below fills its resource with the threshold and the discount
                    // instead.
                    String fullCutText = String.format(fullCutFormat, mCoupon.getFull_use_money() + "", mCoupon.getCoupon_denomination() + "");
                    product_coupon.setText(fullCutText);
                } else if (TextUtils.equals("2", mCoupon.getCoupon_type())) {
                    String discountFormat = getResources().getString(R.string.makerstar_resource_full_discout);
                    String discountText = String.format(discountFormat, mCoupon.getFull_use_money() + "", mCoupon.getDiscount() + "");
                    product_coupon.setText(discountText);
                }
                // The saving is shown with a leading minus sign in front of the formatted
                // discount.
                amount_benefit.setText("-"+ViewHelper.getShowPrice(mCoupon.getDiscountMoney()));
                need_pay_amount.setText(ViewHelper.getShowPrice(favorable_amount));
                amount_benefit.setVisibility(View.VISIBLE);
            }
        } else {
            amount_benefit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        coupon_layout.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        address_empty_layout.setOnClickListener(this);
        address_info_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Each branch is guarded by AppUtil.isFastClick, so a tap it reports as too fast
                // does nothing.
                if (!AppUtil.isFastClick()) {
                    if (canSubmit) {
                        submitOrder();
                    } else {
                        ToastUtil.show(this, "您还未填写收货地址");
                    }
                }
                break;
            case R.id.coupon_layout:
                if (!AppUtil.isFastClick()) {
                    // The dialog receives the enterprise, total_amount and the same couponList
                    // instance built by getCouponList.
                    CouponPayDialog cpDialog = new CouponPayDialog(this, enterprise_id, total_amount, couponList);
                    cpDialog.show();
                    cpDialog.setTitle(getResources().getString(R.string.makerstar_resource_select_cpoun));
                }
                break;
            case R.id.address_empty_layout:
                if (!AppUtil.isFastClick()) {
                    // Request code 1 always means pickup info (ContactAddress) and 2 a mailing
                    // address (AddressDetail), and onActivityResult relies on this pairing. With
                    // no address yet, mode 1 opens the address editor and mode 2 the pickup form.
                    if (TextUtils.equals(new_is_delivery, "0")) {
                        return;
                    } else if (TextUtils.equals(new_is_delivery, "1")) {
                        Intent intent = new Intent(this, EditAddressAct.class);
                        intent.putExtra("count", 0);
                        startActivityForResult(intent, 2);
                    } else if (TextUtils.equals(new_is_delivery, "2")) {
                        Intent intent = new Intent(this, PickUpInfoAct.class);
                        intent.putExtra("enterprise_id", enterprise_id);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case R.id.address_info_layout:
                if (!AppUtil.isFastClick()) {
                    if (TextUtils.equals(new_is_delivery, "0")) {
                        return;
                    } else if (TextUtils.equals(new_is_delivery, "1")) {
                        // With an address already shown, mode 1 opens the address list to pick
                        // another, and mode 2 reopens the pickup form pre-filled with
                        // mContactAddress.
                        Intent intent = new Intent(this, AddressListAct.class);
                        startActivityForResult(intent, 2);
                    } else if (TextUtils.equals(new_is_delivery, "2")) {
                        Intent intent = new Intent(this, PickUpInfoAct.class);
                        intent.putExtra("mAddress", mContactAddress);
                        intent.putExtra("enterprise_id", enterprise_id);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // 产品名称，规格，id，价格1，总价，数量,优惠之后支付总金额
        String remarks = order_remark.getText().toString().trim();

        // Builds one JSON object per cart line through JSONUtil.putJsonString, holding the
        // specification id, both names, the product id, the unit price formatted by getShowPrice,
        // and the buy count as a string.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < carList.size(); i++) {
            JSONObject obj = new JSONObject();
            JSONUtil.putJsonString(obj, "product_specification_id", carList.get(i)
                    .getSpecification().getId());
            JSONUtil.putJsonString(obj, "product_name", carList.get(i).getName());
            JSONUtil.putJsonString(obj, "specification_name", carList.get(i)
                    .getSpecification().getSpecification_name());
            JSONUtil.putJsonString(obj, "product_id", carList.get(i).getId());
            JSONUtil.putJsonString(
                    obj,
                    "price",
                    ViewHelper.getShowPrice(carList.get(i).getSpecification()
                            .getSpecification_price()));
            JSONUtil.putJsonString(obj, "buy_num", carList.get(i).getSelect_count()
                    + "");
            jsonArray.put(obj);
        }

        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<>();
        map.put("enterprise_id", enterprise_id);
        map.put("remarks", remarks);
        map.put("coupon_id", coupon_id);//无优惠券传null
        // Totals are formatted with getShowPrice2 rather than getShowPrice. favorable_amount is
        // whatever getPayAmount last computed.
        map.put("total_amount", ViewHelper.getShowPrice2(total_amount));
        map.put("favorable_amount", ViewHelper.getShowPrice2(favorable_amount));
        map.put("product_fight_id", product_fight_id);//非拼团购物product_fight_id传null
        map.put("product_list", jsonArray.toString());
        // Contact fields are added only for modes 1 and 2. Because canSubmit is true in those
        // modes only after refreshView saw the matching object non-null, the object read here is
        // present.
        if (!TextUtils.equals(new_is_delivery, "0")) {//配送方式：0线下自取 1邮寄 2线上自取
            if (TextUtils.equals(new_is_delivery, "1")) {
                map.put("contact_name", mAddressDetail.getContact_name());
                map.put("contact_number", mAddressDetail.getContact_number());
                StringBuilder sb = new StringBuilder("");
                if (StringUtil.isNotEmpty(mAddressDetail.getAddress_province())) {
                    sb.append(mAddressDetail.getAddress_province());
                }
                if (StringUtil.isNotEmpty(mAddressDetail.getAddress_city())) {
                    sb.append(mAddressDetail.getAddress_city());
                }
                if (StringUtil.isNotEmpty(mAddressDetail.getAddress_district())) {
                    sb.append(mAddressDetail.getAddress_district());
                }
                if (StringUtil.isNotEmpty(mAddressDetail.getAddress_street())) {
                    sb.append(mAddressDetail.getAddress_street());
                }
                // Same concatenation as refreshView type 2, so the submitted address matches what
                // was displayed.
                map.put("contact_detail_address", sb.toString() + mAddressDetail.getAddress_detail());
            } else if (TextUtils.equals(new_is_delivery, "2")) {
                map.put("contact_name", mContactAddress.getContact_name());
                map.put("contact_number", mContactAddress.getContact_number());
                map.put("contact_detail_address", mContactAddress.getContact_detail_address());
            }
        }

        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Only a response carrying a data object is acted on. SubmitResourceOrder is
                // posted on the activity event bus before choosing the next screen.
                if (resp.optJSONObject("data") != null) {
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.SubmitResourceOrder());
                    // The lucky-draw coupon is read from the top level of the response, not from
                    // data.
                    LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
                    // This local holds the server's payable amount and shadows the field. Above
                    // zero it opens ResourcePayAct with the amount as mPayMoney; otherwise it
                    // opens the result screen. A missing value gives NaN, which fails the test and
                    // also leads to the result screen.
                    double favorable_amount = resp.optJSONObject("data").optDouble("favorable_amount");
                    order_id = resp.optJSONObject("data").optString("order_id");
                    if (favorable_amount > 0) {
                        Intent intent = new Intent(OrderConfirmAct.this, ResourcePayAct.class);
                        intent.putExtra("from_type", "2");
                        intent.putExtra("enterprise_id", enterprise_id);
                        intent.putExtra("enterprise_name", enterprise_name);
                        intent.putExtra("mPayMoney", favorable_amount + "");
                        intent.putExtra("order_id", order_id);
                        OrderConfirmAct.this.startActivity(intent);
                    } else {
                        success(entity);
                    }
                }
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.PRODUCT_CREATE_ORDER, params);
    }

    /**
     * 支付金额为0，提交订单成功提示
     */

    private void success(LuckDrawEntity entity) {
        // Opens ResourcePayResultAct with trade type "2", the new order_id and the lucky-draw
        // entity, which is null when the response had none.
        Intent intent = new Intent(OrderConfirmAct.this, ResourcePayResultAct.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("trade_type", "2");
        intent.putExtra("enterprise_id", enterprise_id);
        intent.putExtra("enterprise_name", enterprise_name);
        intent.putExtra("entity", entity);
        startActivity(intent);
    }

    /**
     * Public entry for applying a coupon after the list has loaded, using the same discount rules
     * as getCouponList with one addition. A coupon whose name equals the "not used" string
     * resource saves nothing, so getPayAmount then clears coupon_id and shows the full price.
     * Passing null clears coupon_id before recalculating.
     */
    public void setCouponData(Coupon coupon) {
        double discountMoney;
        if (coupon != null) {
            if (TextUtils.equals(getResources().getString(R.string.makerstar_resource_nonuse), coupon.getCoupon_name())) {
                discountMoney = 0;
            } else if (Double.parseDouble(coupon.getFull_use_money()) > total_amount) {
                discountMoney = 0;
            } else if (TextUtils.equals("1", coupon.getCoupon_type())) {
                discountMoney = Double.parseDouble(coupon.getCoupon_denomination());
            } else if (TextUtils.equals("2", coupon.getCoupon_type())) {
                discountMoney = Double.parseDouble(ViewHelper.getShowPrice(total_amount * (1 - (Double.parseDouble(coupon.getDiscount())) / 10.0)));
            } else {
                discountMoney = 0;
            }
            coupon.setDiscountMoney(discountMoney);
            mCoupon = coupon;
        } else {
            coupon_id = null;
        }
        getPayAmount();
    }

    /**
     * Only RESULT_OK results are applied. Request 1 stores a ContactAddress and request 2 an
     * AddressDetail, both from the "mAddress" extra, and refreshView re-evaluates canSubmit. A
     * cancelled result keeps the current address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    mContactAddress = (ContactAddress) data.getSerializableExtra("mAddress");
                    refreshView(1);
                    break;
                case 2:
                    mAddressDetail = (AddressDetail) data.getSerializableExtra("mAddress");
                    refreshView(2);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText("您确定要离开此页面？");
    }

    /**
     * When a payment-result event or a product-timeout event is delivered, this page is closed.
     */
    public void onEvent(PayResultEvent e) {
        this.finish();
    }

    public void onEvent(EventNotify.ProductTimeoutEvent e) {
        this.finish();
    }

}
