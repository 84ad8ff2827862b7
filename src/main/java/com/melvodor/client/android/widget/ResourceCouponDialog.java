/*
 * Lists the coupons an enterprise offers in a centred dialog and lets the user claim them.
 * onCreate binds an empty list to CouponAdapter and then fetches up to 200 coupons by POST. When a
 * claim succeeds, the adapter refetches the whole list, so each row's claimed state always comes
 * from the server's reply. The list, the adapter and the views are created in onCreate and shared
 * by the fetch callback and the inner adapter.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Coupon;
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

public class ResourceCouponDialog extends Dialog {
	private Context mContext;
	/**
	 * This value is sent with the list request. It is not checked here, so a null is sent exactly
	 * as given.
	 */
	private String enterprise_id;

	private ListView dialog_list;
	private TextView dialog_title;
	private TextView list_empty;
	private ImageView btn_close;

	/**
	 * The backing list is owned by the dialog and mutated in place, so the adapter, which holds
	 * the same instance, sees each refresh.
	 */
	private List<Coupon> couponList;
	private CouponAdapter couponAdapter;

	public ResourceCouponDialog(Context context, String enterprise_id) {
		super(context);
		this.mContext = context;
		this.enterprise_id = enterprise_id;
	}

	/**
	 * This overloads Dialog.setTitle with a String parameter. dialog_title is only found in
	 * onCreate, so calling this before the dialog is created fails.
	 */
	public void setTitle(String text) {
		dialog_title.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_currency_list);

		Window window = getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		int screenWidth = App.getInstance().appData.getWidth();
		if (screenWidth == 0) {
			// 异常退出
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			screenWidth = App.getInstance().appData.getWidth();
		}
		// The dialog is 90% of the screen wide: for example, 1080 px gives 972.
		window.setLayout((int) (screenWidth * 0.9), LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);

		dialog_list = (ListView) findViewById(R.id.dialog_list);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		list_empty = (TextView) findViewById(R.id.list_empty);

		btn_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		couponList = new ArrayList<Coupon>();
		couponAdapter = new CouponAdapter(mContext, R.layout.item_coupon, couponList);
		dialog_list.setAdapter(couponAdapter);
		getCouponList();

	}

	/**
	 * 获取企业优惠券列表
	 */
	private void getCouponList() {
		AjaxParams ajaxParams = new AjaxParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", "0");
		params.put("pageSize", "200");
		params.put("enterprise_id", enterprise_id);
		
		ajaxParams.put("params", RequestParamsUtil.getHttpParams(params, false));
		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						JSONObject obj = resp.optJSONObject("data");
						Type listType = new TypeToken<List<Coupon>>() {
						}.getType();

						// The coupons sit in a nested "data" array inside the response's "data"
						// object, and Gson turns them into Coupon objects.
						List<Coupon> list = new Gson().fromJson(obj.optString("data"), listType);
						couponList.clear();
						couponList.addAll(list);
						couponAdapter.notifyDataSetChanged();
						// The empty view is attached only after the first reply, so the "empty"
						// text does not show while the request is still loading.
						dialog_list.setEmptyView(list_empty);
					}
				}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.COUPON_LIST, ajaxParams);
	}

	/**
	 * Binds one coupon per row. It is an inner class so that getCoupon can call the dialog's
	 * getCouponList after a claim.
	 */
	public class CouponAdapter extends CommonAdapter<Coupon> {
		private Context mContext;

		public CouponAdapter(Context context, int layoutId, List<Coupon> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final Coupon t) {
			final TextView btn_get = holder.getView(R.id.btn_get);
			ViewGroup item_layout = holder.getView(R.id.item_layout);
			ViewGroup get_layout = holder.getView(R.id.get_layout);
			// A has_got value of "0" means the coupon is not yet claimed: the row looks usable and
			// a tap claims it. A value of "1" greys the row out and removes the tap handler.
			if (TextUtils.equals("0", t.getHas_got())) {
				item_layout.setBackgroundResource(R.drawable.coupon_bg_usable);
				btn_get.setText(mContext.getResources().getString(R.string.makerstar_coupon_receive));
				get_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						getCoupon(t.getId());
					}
				});
			} else if (TextUtils.equals("1", t.getHas_got())) {
				item_layout.setBackgroundResource(R.drawable.coupon_bg_unavailable);
				btn_get.setText(mContext.getResources().getString(R.string.makerstar_coupon_received));
				get_layout.setOnClickListener(null);
			}

			// A coupon_type of "1" shows a fixed amount with a currency unit, and "2" shows a
			// discount value with a discount label.
			if (TextUtils.equals("1", t.getCoupon_type())) {
				holder.setText(R.id.item_coupon_denomination,t.getCoupon_denomination());
				holder.setText(R.id.item_coupon_type, mContext.getResources().getString(R.string.unit));
			} else if (TextUtils.equals("2", t.getCoupon_type())) {
				holder.setText(R.id.item_coupon_denomination,t.getDiscount());
				holder.setText(R.id.item_coupon_type, mContext.getResources().getString(R.string.makerstar_tab4_member_coupon_discount));
			}

			
			String ss = mContext.getResources().getString(R.string.makerstar_coupon_avaiable1);
			// The minimum-spend amount is put into the format string from resources.
			String ss1 = String.format(ss, t.getFull_use_money());
			
			
			holder.setText(R.id.item_full_use_money,ss1);
			holder.setText(R.id.item_give_end_time, mContext.getResources().getString(R.string.makerstar_coupon_receive_get_date)+"："+t.getGive_end_time());

		}

		
		/**
		 * Claims one coupon by id and then reloads the full list, so the claimed row redraws with
		 * its new state.
		 */
		private void getCoupon(String coupon_id) {
			AjaxParams ajaxParams = new AjaxParams();
			Map<String, String> params = new HashMap<String, String>();
			params.put("coupon_id", coupon_id);
			
			ajaxParams.put("params", RequestParamsUtil.getHttpParams(params, false));
			new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
						public void onBusinessSuccess(JSONObject resp, Bundle extras) {
							ToastUtil.show(mContext, R.string.makerstar_coupon_receive_success);
							getCouponList();
						}
					}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.COUPON_GET, ajaxParams);
		}
	}
}
