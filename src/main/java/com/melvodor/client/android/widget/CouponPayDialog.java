/*
 * Lets the user pick one coupon for an order and hands the choice back to the hosting order
 * activity; the list ends with a no-coupon entry. The constructor takes the order total and either
 * a prepared list or none. onCreate shows a non-empty list at once, or fetches the enterprise's
 * coupons from the server when the list is empty. parseReuslt then fixes which row is checked and
 * appends the no-coupon entry, and CouponAdapter draws each row. A click checks only that row. If
 * the coupon applies to the total, the dialog dismisses and calls setCouponData on SubmitOrderAct
 * or OrderConfirmAct.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.ui.retailer.OrderConfirmAct;
import com.melvodor.client.android.ui.v2.SubmitOrderAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择优惠券 pop
 */
public class CouponPayDialog extends Dialog {
    private ListView dialog_list;
    private String enterprise_id;
    private double total_amount;
    private Context mContext;
    private ImageView btn_close;
    /**
     * The adapter is given this same list object, so after onCreate it must be changed in place
     * (clear and addAll), never reassigned.
     */
    private List<Coupon> couponList = new ArrayList<>();
    private CouponAdapter couponAdapter;
    /**
     * Placeholder row meaning no coupon. Every check here recognises it by its name, not by object
     * identity.
     */
    private Coupon emptyCoupon;
    private TextView dialog_title;

    public CouponPayDialog(Context context,String id,double amount,List<Coupon> coupons) {
        super(context);
        mContext = context;
        this.enterprise_id = id;
        emptyCoupon = new Coupon();
        emptyCoupon.setIs_select(true);
        emptyCoupon.setCoupon_name("不使用优惠券");
        total_amount = amount;
        // A non-null list is used as is, so the no-coupon entry appended later also appears in the
        // caller's list.
        couponList = coupons != null ? coupons : new ArrayList<Coupon>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_currency_list);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        // The dialog takes 90% of the cached screen width, re-measuring through the Activity
        // context when the cache is still zero.
        window.setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        dialog_list = (ListView) findViewById(R.id.dialog_list);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        couponAdapter = new CouponAdapter(mContext,R.layout.item_select_coupon,couponList);
        dialog_list.setAdapter(couponAdapter);
        dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Selection is single: every row's flag is rewritten by index, so only the clicked
                // row stays checked.
                for(int i = 0;i<couponList.size();i++){
                    couponList.get(i).setIs_select(i == position);
                }
                // The no-coupon row is handed back without any minimum-spend check.
                if(TextUtils.equals("不使用优惠券",couponList.get(position).getCoupon_name())){
                    dismiss();
                    if(mContext instanceof SubmitOrderAct){
                        ((SubmitOrderAct)mContext).setCouponData(couponList.get(position));
                    }
                    if(mContext instanceof OrderConfirmAct){
                        ((OrderConfirmAct)mContext).setCouponData(couponList.get(position));
                    }
                }else if(total_amount >= Double.parseDouble(couponList.get(position).getFull_use_money())){
                    // Reached only when total_amount is at least the coupon's minimum spend; a
                    // total of 100 passes a minimum of 99. The minimum must be a numeric string,
                    // since Double.parseDouble throws otherwise.
                    dismiss();
                    if(mContext instanceof SubmitOrderAct){
                        ((SubmitOrderAct)mContext).setCouponData(couponList.get(position));
                    }
                    if(mContext instanceof OrderConfirmAct){
                        ((OrderConfirmAct)mContext).setCouponData(couponList.get(position));
                    }
                }else{
                    // Below the minimum spend the dialog stays open and the host activity is not
                    // called.
                    ToastUtil.show(mContext,R.string.makerstar_coupon_not_use);
                }
            }
        });
        // couponList is never null after the constructor, so only emptiness decides whether to
        // fetch.
        if(couponList == null || couponList.isEmpty()){
            getCouponList();
        }else{
            parseReuslt(couponList);
        }

    }

    /**
     * dialog_title is found in onCreate, so this works only after the dialog has been shown.
     */
    public void setTitle(String title){
        dialog_title.setText(title);
    }

    /**
     * Posts a request for page 0 with up to 200 coupons for the enterprise, showing a progress
     * dialog. The response's data object holds a data field with the JSON array of coupons.
     */
    private void getCouponList(){
        AjaxParams params = new AjaxParams();
        Map<String,String> map = new HashMap<>();
        map.put("pageNo","0");
        map.put("pageSize","200");
        map.put("enterprise_id",enterprise_id);
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                Type type = new TypeToken<List<Coupon>>() {
                }.getType();
                List<Coupon> list = new Gson().fromJson(obj.optString("data"), type);
                // The list is cleared and refilled in place because the adapter holds this very
                // list.
                couponList.clear();
                couponList.addAll(list);
                parseReuslt(couponList);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CHOOSE_LIST,params);
    }

    /**
     * Works on couponList, which every caller also passes as the argument. The no-coupon entry is
     * checked only when no other row is checked. For example, two unselected coupons lead to the
     * entry being checked and appended, giving three rows with the last one ticked.
     */
    private void parseReuslt(List<Coupon> list) {
        boolean has_select = false;
        if(couponList.size() > 0){
            for(int i = 0;i<couponList.size();i++){
                if(couponList.get(i).isIs_select()){
                    has_select = true;
                }
            }
            emptyCoupon.setIs_select(!has_select);
            // the "no coupon" entry is kept at the end of the list only once
            if(!TextUtils.equals("不使用优惠券",couponList.get(couponList.size()-1).getCoupon_name())){
                couponList.add(emptyCoupon);
            }
        }else{
            // An empty result still leaves one row, so the user can always decline a coupon.
            couponList.add(emptyCoupon);
        }
        // The adapter shares this list, so one notify redraws every row, including the appended
        // entry.
        couponAdapter.notifyDataSetChanged();
    }

    public class CouponAdapter extends CommonAdapter<Coupon>{
        private Context mContext;
        public CouponAdapter(Context context, int layoutId, List<Coupon> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Coupon coupon) {
            TextView item_money = (TextView) holder.getView(R.id.item_money);
            TextView item_unit = (TextView) holder.getView(R.id.item_unit);
            TextView item_rule = (TextView) holder.getView(R.id.item_rule);
            ImageView item_img = (ImageView) holder.getView(R.id.item_img);
            if(TextUtils.equals("不使用优惠券",coupon.getCoupon_name())){
                item_unit.setVisibility(View.GONE);
                item_rule.setVisibility(View.GONE);
                item_money.setText(coupon.getCoupon_name());
            }else {
                item_unit.setVisibility(View.VISIBLE);
                item_rule.setVisibility(View.VISIBLE);
                if(TextUtils.equals("1",coupon.getCoupon_type())){
                    item_money.setText(coupon.getCoupon_denomination());
                    item_unit.setText(mContext.getResources().getString(R.string.unit));
                }else if(TextUtils.equals("2",coupon.getCoupon_type())){
                    item_money.setText(coupon.getDiscount());
                    item_unit.setText(mContext.getResources().getString(R.string.makerstar_tab4_member_coupon_discount));
                }
                String ss = mContext.getResources().getString(R.string.makerstar_coupon_avaiable1);
                // The resource string is a format pattern whose placeholder receives the minimum
                // spend.
                String ss1 = String.format(ss,coupon.getFull_use_money()+"");
                item_rule.setText(ss1);
            }
            // The image's selected state mirrors is_select, so a row's look follows the flags set
            // on click or in parseReuslt.
            item_img.setSelected(coupon.isIs_select());
        }
    }
}
