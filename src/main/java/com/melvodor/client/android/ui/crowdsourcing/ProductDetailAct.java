/*
 * Shows one product's detail page and, from it, opens either a benefit-activity web page or the
 * payment screen. The product id, resource id and resource name come from the launching Intent,
 * and the id is posted to the product-detail endpoint. The JSON "data" reply is parsed into the
 * inner ProductDetail, which fills the image, name, price and description views. The title bar
 * changes background as the scroll view passes the title height. The activity finishes itself when
 * a PayResultEvent reaches onEvent.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.app.ProduceWebView;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 商品详情，业务范本
 */
public class ProductDetailAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.product_service)
	private TextView product_service;// 增值服务
	@ViewInject(id = R.id.titleBar)
	private ViewGroup titleBar;// 标题栏
	@ViewInject(id = R.id.btn_pay)
	private Button btn_pay;
	@ViewInject(id = R.id.sv_product_detail)
	private ObservableScrollView sv_product_detail;

	@ViewInject(id = R.id.product_img)
	private ImageView product_img;// 图片
	@ViewInject(id = R.id.product_name)
	private TextView product_name;// 标题
	@ViewInject(id = R.id.product_price)
	private TextView product_price;// 价格
	@ViewInject(id = R.id.product_description)
	private TextView product_description;// 描述

	/**
	 * Only product_id goes into the detail request; resource_id and resource_name are not shown on
	 * screen and are only forwarded to PayAct when the pay button is tapped.
	 */
	private String product_id;
	private String resource_id;
	private String resource_name;

	/**
	 * Scroll offset in pixels, read from top_title_height, past which the title bar switches from
	 * transparent to the navbar background.
	 */
	private int scroll_y;

	/**
	 * Loaded images are cached in memory and on disk; img_default01 is shown if loading fails.
	 */
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.img_default01).build();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_detail);
	}

	@Override
	protected void initData() {
		initLeftIv();
		scroll_y = getResources().getDimensionPixelSize(
				R.dimen.top_title_height);
		// Starting background before any scroll; the scroll listener replaces it with transparent
		// or navbar_bg on the first scroll callback.
		titleBar.setBackgroundResource(R.color.translucence_9);
		product_id = getIntent().getStringExtra("id");
		resource_id = getIntent().getStringExtra("resource_id");
		resource_name = getIntent().getStringExtra("resource_name");
		getProductDetail();
	}

	/**
	 * Wraps product_id in the common "params" field built by RequestParamsUtil and POSTs it with a
	 * progress dialog; all view updates happen inside onBusinessSuccess.
	 */
	private void getProductDetail() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", product_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ProductDetail productDetail = new Gson().fromJson(
						resp.optString("data"), ProductDetail.class);
				// A missing or null "data" field gives a null result here, so the user gets a
				// toast and the page closes instead of showing empty views.
				if (productDetail == null) {
					LogUtil.i(TAG, "productDetail is null");
					ToastUtil.show(ProductDetailAct.this, "获取信息失败");
					ProductDetailAct.this.finish();
				} else {
					ImageLoader.getInstance().displayImage(
							Config.IMG_URL_PRE + productDetail.getPic(),
							product_img, dio, new ImageListener());
					product_name.setText(productDetail.getName());
					// For example, with price "99" and pay_type 1 the text is "价格：99积分" (length
					// 7); the span runs from 3, just past the three-character label, to 7 - 2 = 5,
					// so it covers only "99" and uses main_btn_nor. An unknown pay_type gives an
					// empty unit and the span runs to the end.
					String s = "价格："
							+ productDetail.getPrice()
							+ getUnit(productDetail.getPay_type());
					product_price.setText(StringUtil.setSpan(
							ProductDetailAct.this, s, 3,
							s.length() - getUnit(productDetail.getPay_type()).length(), R.color.main_btn_nor));
					product_description.setText(productDetail.getDescription());
					// The service row is shown, and the whole ProductDetail is stored as its tag,
					// only when there is benefit content; onClick reads the title and URL back
					// from that tag.
					if (StringUtil.isNotEmpty(productDetail.getBenefit_activities_content())) {
						product_service.setVisibility(View.VISIBLE);
						product_service.setText(productDetail.getBenefit_activities_name());
						product_service.setTag(productDetail);
					}
				}
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.PRODUCT_DETAIL, params);
	}

	@Override
	protected void initEvent() {
		btn_pay.setOnClickListener(this);
		product_service.setOnClickListener(this);
		// 监听滚动位置改变titlebar的显示
		sv_product_detail
				.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(ObservableScrollView scrollView,
												int x, int y, int oldx, int oldy) {
						// Any offset greater than scroll_y gives the solid navbar background; an
						// offset equal to it or smaller makes the bar transparent.
						if (y > scroll_y) {
							titleBar.setBackgroundResource(R.drawable.navbar_bg);
						} else {
							titleBar.setBackgroundResource(R.color.transparent);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.product_service:
				// The tag is set only in onBusinessSuccess, so this cast relies on the detail
				// having loaded with benefit content.
				ProductDetail productDetail = (ProductDetail) v.getTag();
				Intent in = new Intent(this, ProduceWebView.class);
				in.putExtra("title", productDetail.getBenefit_activities_name());
				in.putExtra("url", productDetail.getBenefit_activities_content());
				startActivity(in);
				break;
			case R.id.btn_pay: {
				// Repeated fast taps are ignored. A user who is not logged in is sent to LoginAct
				// and does not reach PayAct.
				if (!AppUtil.isFastClick()) {
					if (!LoginAction.isLogin(this)) {
						startActivity(LoginAct.class);
						return;
					}
					Intent intent = new Intent(this, PayAct.class);
					intent.putExtra("id", resource_id);
					intent.putExtra("name", resource_name);
					// Forwards whatever text the service row holds: the benefit activity name when
					// one was loaded, otherwise the layout's own text.
					intent.putExtra("product_service",
							product_service.getText().toString());
					startActivity(intent);
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Closes the detail page once a payment result event is delivered, whatever the event
	 * contains.
	 */
	public void onEvent(PayResultEvent e) {
		finish();
	}

	/**
	 * Gson target for the detail reply's "data" object; field names must match the JSON keys.
	 * pay_type selects the price unit through getUnit.
	 */
	public class ProductDetail {
		private String id;
		private String name;
		private String description;
		private String price;
		private int pay_type;
		private String pic;
		private String create_date;

		private String benefit_activities_id;// 公益活动Id
		private String benefit_activities_name;// 公益活动名称
		private String benefit_activities_content;// 公益活动内容

		public String getBenefit_activities_id() {
			return benefit_activities_id;
		}

		public void setBenefit_activities_id(String benefit_activities_id) {
			this.benefit_activities_id = benefit_activities_id;
		}

		public String getBenefit_activities_name() {
			return benefit_activities_name;
		}

		public void setBenefit_activities_name(String benefit_activities_name) {
			this.benefit_activities_name = benefit_activities_name;
		}

		public String getBenefit_activities_content() {
			return benefit_activities_content;
		}

		public void setBenefit_activities_content(
				String benefit_activities_content) {
			this.benefit_activities_content = benefit_activities_content;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getPay_type() {
			return pay_type;
		}

		public void setPay_type(int pay_type) {
			this.pay_type = pay_type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getCreate_date() {
			return create_date;
		}

		public void setCreate_date(String create_date) {
			this.create_date = create_date;
		}

	}

	/**
	 * Maps pay_type 3, 2 and 1 to the cash, startup-fund and points labels; any other value gives
	 * an empty string.
	 */
	private String getUnit(int type) {
		String unit = "";
		switch (type) {
			case 3:// 现金
				unit = "现金";
				break;
			case 2:// 创业基金
				unit = "创业基金";
				break;
			case 1:// 积分
				unit = "积分";
				break;
		}
		return unit;
	}
}
