/*
 * Shows a full-width product detail dialog for one ProductsAndService item and lets a logged-in
 * user add it. onCreate binds the views, sets the sold-out or add state from the item, and then
 * posts a detail request by product id. The success callback fills in the name, description, price
 * and image. Pressing add_product sends a user who is not logged in to LoginAct; otherwise it
 * hands the loaded ProductDetail to the listener, refreshes the buy controls and dismisses the
 * dialog. The close button only dismisses.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ProductDetail;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ProductDetailDialog extends Dialog implements View.OnClickListener {

	private TextView dialog_name, dialog_price1, dialog_price2;
	private TextView dialog_price3, dialog_down;
	private ImageView dialog_pic, btn_close;
	private TextView dialog_description;
	private ViewGroup operate;
	private ImageView item_plus, item_add;
	private TextView item_count;
	private TextView item_sold; // 售罄
	private TextView add_product;

	private ProductDetail product;

	private Context mContext;
	private OnCountChangeEvent mListener;
	/**
	 * Image options used for the picture load: memory and disk caching, with img_default01 shown
	 * while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions dio;

	private ProductsAndService productsAndService;
	private String product_id;

	public ProductDetailDialog(Context context, ProductsAndService productsAndService,
			OnCountChangeEvent listener) {
		super(context);
		this.mContext = context;
		this.productsAndService = productsAndService;
		// productsAndService must be non-null, since its id is read here.
		this.product_id = productsAndService.getId();
		this.mListener = listener;
		dio = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.img_default01)
				.showImageOnFail(R.drawable.img_default01)
				.showImageOnLoading(R.drawable.img_default01).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_detail);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;

		// A zero stored width triggers a screen size lookup that casts the context to Activity, so
		// a context that is not an Activity throws there.
		int width = App.getInstance().appData.getWidth();
		if (width == 0) {
	        LogUtil.i("app", "app force close...");
	        AppUtil.getScreenSize((Activity)mContext);
	        width = App.getInstance().appData.getWidth();
		}
		// Uses the full stored width, and the height follows the content.
		w.setLayout((width * 1), LayoutParams.WRAP_CONTENT);
		w.setBackgroundDrawableResource(R.color.transparent);

		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);

		dialog_pic = (ImageView) findViewById(R.id.dialog_pic);
		dialog_name = (TextView) findViewById(R.id.dialog_name);
		dialog_price1 = (TextView) findViewById(R.id.dialog_price1);
		dialog_price2 = (TextView) findViewById(R.id.dialog_price2);
		dialog_price3 = (TextView) findViewById(R.id.dialog_price3);
		dialog_down = (TextView) findViewById(R.id.dialog_down);
		dialog_description = (TextView) findViewById(R.id.dialog_description);
		operate = (ViewGroup) findViewById(R.id.operate);
		item_plus = (ImageView) findViewById(R.id.item_plus);
		item_count = (TextView) findViewById(R.id.item_count);
		item_add = (ImageView) findViewById(R.id.item_add);
		add_product = (TextView) findViewById(R.id.add_product);
		item_sold = (TextView) findViewById(R.id.item_sold);
		
		// The views are bound before these calls because refreshView and the request callback both
		// write to them. refreshView sets the buy state from the passed item without waiting for
		// the network reply.
		refreshView();
		initEvent();
		getProductDetail();
		
	}

	private void initEvent() {
		add_product.setOnClickListener(this);
		item_plus.setOnClickListener(this);
		item_add.setOnClickListener(this);
	}

	private void getProductDetail() {

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", product_id);
		// The id goes into a map that RequestParamsUtil turns into the single "params" field of
		// the POST.
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle bundle) {

				// product stays null until this callback runs, so an add_product click before then
				// is ignored.
				product = new Gson().fromJson(resp.optString("data"),
						ProductDetail.class);

				dialog_name.setText(product.getProduct_name());
				dialog_description.setText(product.getDescription());

				// The price text depends on pay_type: "1" shows points, "3" and "5" show the price
				// formatted by ViewHelper with 元, and "4" always shows 免费 (free). A zero point or
				// price also shows 免费, and other pay types leave dialog_price1 as laid out. For
				// example, pay_type "1" with point "20" shows 20积分.
				if (productsAndService != null) {
					if (TextUtils.equals("1", productsAndService.getPay_type())) {
						if (TextUtils.equals(productsAndService.getPoint(), "0")) {
							dialog_price1.setText("免费");
						} else {
							dialog_price1.setText(productsAndService.getPoint() + "积分"); 
						}
					} else if (TextUtils.equals("3", productsAndService
							.getPay_type())) {
						if (TextUtils.equals(productsAndService.getPrice(), "0")) {
							dialog_price1.setText("免费");
						} else {
							dialog_price1.setText(ViewHelper.getShowPrice(productsAndService
									.getPrice()) + "元");
						}
					} else if(TextUtils.equals("4", productsAndService
							.getPay_type())){
						dialog_price1.setText("免费");
					} else if (TextUtils.equals("5", productsAndService
							.getPay_type())) {
						if (TextUtils.equals(productsAndService.getPrice(), "0")) {
							dialog_price1.setText("免费");
						} else {
							dialog_price1.setText(ViewHelper.getShowPrice(productsAndService
									.getPrice()) + "元");
						}
					}
				} else {
					dialog_price1.setText(ViewHelper.getShowPrice(product.getPrice()) + "元");
				}
				// Status 0 shows the price, and any other status hides it and shows dialog_down in
				// its place.
				if (product.getStatus() == 0) {
					dialog_price1.setVisibility(View.VISIBLE);
					dialog_down.setVisibility(View.GONE);
				} else {
					dialog_price1.setVisibility(View.GONE);
					dialog_down.setVisibility(View.VISIBLE);
				}

				// The picture path from the reply is appended to Config.IMG_URL_PRE.
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE + product.getPic(), dialog_pic, dio);
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.PRODUCT_DETAIL_V102, params);
	}

	private void refreshView(){
		// An item marked not allowed to buy ("0"), or with inventory at or below zero, shows the
		// sold-out label and hides the buy controls. Otherwise add_product is shown.
		if(TextUtils.equals("0", productsAndService.getIs_allow_buy())){
			item_sold.setVisibility(View.VISIBLE);
			operate.setVisibility(View.GONE);
			add_product.setVisibility(View.GONE);
		} else if(productsAndService.getPro_inventory()<=0){
			item_sold.setVisibility(View.VISIBLE);
			operate.setVisibility(View.GONE);
			add_product.setVisibility(View.GONE);
		} else {
			item_sold.setVisibility(View.GONE);
			// A positive select count is written into item_count, while zero or a negative count
			// leaves its text unchanged.
			int count = productsAndService.getSelect_count();
			if(count<=0){
				operate.setVisibility(View.GONE);
				add_product.setVisibility(View.VISIBLE);
			} else {
				operate.setVisibility(View.GONE);
				add_product.setVisibility(View.VISIBLE);
				item_count.setText(""+count);
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.add_product:
			// Without a login, the dialog stays open and LoginAct starts with type "1".
			if(!LoginAction.isLogin(mContext)){
				Intent intent = new Intent(mContext,LoginAct.class);
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			} else {
				// Refresh and dismiss happen only when a listener is set and the detail has loaded.
				if(mListener != null && product != null){
					// refreshView runs after the listener, so it reads productsAndService as the
					// listener left it.
					mListener.OnCountChange(product);
					refreshView();
					dismiss();
				}
			}
			break;
		}
	}

	public interface OnCountChangeEvent {
		/**
		 * Receives the loaded detail when a logged-in user taps add_product.
		 */
		void OnCountChange(ProductDetail productDetail);
	}
}
