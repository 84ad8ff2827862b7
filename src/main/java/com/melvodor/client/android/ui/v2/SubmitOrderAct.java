/*
 * Runs an order-confirmation screen. It reads a product list and enterprise details from the
 * launching Intent, draws one row per product and adds up a pre-discount total. It then asks the
 * server for the receiving address (only when some product needs one), the coupon list and the
 * points-deduction rule. The coupon-list success starts the rule request, and both responses
 * recompute the payable amount in getPayAmount, which applies the chosen coupon and then optional
 * points on top of total_amount. submitOrder posts these shared values and opens either the
 * payment screen or the result screen; the screen closes on a payment-result or product-count
 * event.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ContactAddress;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CouponPayDialog;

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

/**
 * 提交订单
 */
public class SubmitOrderAct extends BaseAct implements View.OnClickListener {
	/**
	 * Each view field is bound to its layout id through the ViewInject annotation.
	 */
	@ViewInject(id = R.id.btn_submit)
	private ViewGroup	btn_submit;
	@ViewInject(id = R.id.product_layout)
	private ViewGroup	product_layout;									// 商品layout
	@ViewInject(id = R.id.tv_coupon_name)
	private TextView	tv_coupon_name;									// 优惠券信息
	@ViewInject(id = R.id.tv_submit)
	private TextView	tv_submit;

	@ViewInject(id = R.id.amount_all)
	private TextView	amount_all;										// 消费金额
	@ViewInject(id = R.id.amount_benefit)
	private TextView	amount_benefit;									// 优惠金额
	@ViewInject(id = R.id.amount_need)
	private TextView	amount_need;									// 支付金额
	@ViewInject(id = R.id.et_remark)
	private EditText	et_remark;
	@ViewInject(id = R.id.iv_point)
	private ImageView	iv_point;

	@ViewInject(id = R.id.amount_point)
	private TextView	amount_point;
	@ViewInject(id = R.id.point_info)
	private TextView	point_info;
	@ViewInject(id = R.id.point_line)
	private View		point_line;
	@ViewInject(id = R.id.ll_point)
	private ViewGroup	ll_point;

	@ViewInject(id = R.id.ll_coupon)
	private ViewGroup	ll_coupon;
	@ViewInject(id = R.id.address_add_layout)
	private ViewGroup	address_add_layout;
	@ViewInject(id = R.id.address_layout)
	private ViewGroup	address_layout;
	@ViewInject(id = R.id.tv_user_name)
	private TextView	tv_user_name;

	@ViewInject(id = R.id.amount_benefit_line)
	private TextView	amount_benefit_line;
	@ViewInject(id = R.id.amount_point_line)
	private TextView	amount_point_line;

	@ViewInject(id = R.id.tv_user_address)
	private TextView	tv_user_address;								// 客户地址

	/**
	 * Filled from the coupon response with a computed discount per coupon, then sorted; the last
	 * element becomes the default choice, and the list is passed to CouponPayDialog.
	 */
	private List<Coupon>	couponList;										// 优惠券列表

	private List<ProductsAndService>	productList;									// 资源列表

	private String	is_support_delivery;
	private String	coupon_id;											// 优惠券id
	private String	enterprise_id;
	private String	enterprise_name;

	private ContactAddress mAddress;
	private boolean canSubmit;										// 能否提交订单，没有收货信息时不能提交
	/**
	 * Taken from the create-order response and forwarded to the payment or result screen.
	 */
	String	order_id;
	/**
	 * 开启优惠券之前的优惠金额
	 */
	private double	total_amount;

	/**
	 * 折扣以后的金额
	 */
	private double	favorable_amount;
	/**
	 * Points to spend, computed in getPayAmount; it is sent with the order only while iv_point is
	 * selected.
	 */
	private int	usePoint =0;
	/**
	 * Cash value of usePoint, rounded with getShowPrice2; it is subtracted from the payable amount
	 * only while the points toggle is selected.
	 */
	private double deduction_amount;
	/**
	 * Becomes true as soon as any product has is_need_receiving_address equal to "1"; it decides
	 * whether an address is fetched, required and submitted.
	 */
	private boolean	need_edit_address= false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_submit_order);
	}

	/**
	 * Reads the extras, builds the product rows and total, then starts the requests. The coupon
	 * request runs last, because its discounts are measured against the finished total_amount.
	 */
	@Override
	protected void initData() {
		setRequestInit();
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_sure));
		enterprise_id = getIntent().getStringExtra("enterprise_id");
		enterprise_name = getIntent().getStringExtra("enterprise_name");
		// The caller must supply product_list, because the loop below dereferences it without a
		// null check.
		productList = (List<ProductsAndService>) getIntent().getSerializableExtra("product_list");
		is_support_delivery = getIntent().getStringExtra("is_support_delivery");
		couponList = new ArrayList<>();
		if (StringUtil.isNotEmpty(is_support_delivery) && TextUtils.equals("0", is_support_delivery)) {
		}
		for (int i = 0; i < productList.size(); i++) {
			// Inflated with attachToRoot false so that the row is attached only by the explicit
			// addView at the end of the loop.
			View view = LayoutInflater.from(this).inflate(R.layout.item_product, product_layout, false);

			TextView product_name = (TextView) view.findViewById(R.id.product_name);
			TextView product_count = (TextView) view.findViewById(R.id.product_count);
			TextView product_price = (TextView) view.findViewById(R.id.product_price);

			if(TextUtils.equals("1",productList.get(i).getIs_need_receiving_address())){
				need_edit_address = true;
				Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_need_address);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first; without them the icon would not be sized.
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				product_name.setCompoundDrawables(null, null, rightDrawable, null);
			}
			product_name.setText(productList.get(i).getName());
			product_count.setText("x" + productList.get(i).getSelect_count());
			// A negative specification price shows as 0.00 and is left out of total_amount.
			// Otherwise the row shows price times count, e.g. 12.5 x 2 adds 25 to the total.
			if(productList.get(i).getSpecification().getSpecification_price()<0){
				product_price.setText("0.00"+ getResources().getString(R.string.unit));
			}else{
				product_price.setText(ViewHelper.getShowPrice(productList.get(i).getSpecification().getSpecification_price() * productList.get(i).getSelect_count()) + getResources()
						.getString(R.string.unit));
				total_amount += productList.get(i).getSpecification().getSpecification_price() * productList.get(i).getSelect_count();
			}

			product_layout.addView(view);
		}

		// With no address needed, both address views are hidden and submission is allowed at once;
		// otherwise canSubmit stays false until an address arrives.
		if(need_edit_address){
			getReceivingAddress();
		}else{
			address_add_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			canSubmit=true;
		}
		getCouponList();
	}

	/**
	 * Posts an empty parameter map. On success the parsed address goes to refreshView; failures
	 * fall back to the default handler, so canSubmit keeps its value.
	 */
	private void getReceivingAddress() {
		AjaxParams params = new AjaxParams();

		Map<String, String> map = new HashMap<>();
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				if (resp.optString("data") != null) {
					mAddress = new Gson().fromJson(resp.optString("data"),ContactAddress.class);
					refreshView(mAddress);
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
		}).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.GET_RECEIVING_ADDRESS, params);
	}

	/**
	 * Gson target for the points rule. is_limit 1 caps the deductible amount at
	 * deduction_amount_percentage percent of the payable amount. deduction_cash_ratio is the
	 * number of points per unit of money, and points is the balance that can be spent.
	 */
	public class PointInfo {
		private int is_limit;
		private String deduction_amount_percentage;
		private String deduction_cash_ratio;
		private int points;

		public int getIs_limit() {
			return is_limit;
		}

		public void setIs_limit(int is_limit) {
			this.is_limit = is_limit;
		}

		public String getDeduction_amount_percentage() {
			return deduction_amount_percentage;
		}

		public void setDeduction_amount_percentage(String deduction_amount_percentage) {
			this.deduction_amount_percentage = deduction_amount_percentage;
		}

		public String getDeduction_cash_ratio() {
			return deduction_cash_ratio;
		}

		public void setDeduction_cash_ratio(String deduction_cash_ratio) {
			this.deduction_cash_ratio = deduction_cash_ratio;
		}

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}
	}

	/**
	 * Null until the rule request succeeds; while null, getPayAmount hides the points row.
	 */
	private PointInfo pointInfo;

	/**
	 * A non-null address shows its name, number and detail and allows submission. Null shows the
	 * add-address entry and blocks submission.
	 */
	private void refreshView(ContactAddress address) {
		if (address != null) {
			address_add_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.VISIBLE);
			tv_user_name.setText(address.getContact_name() + "      " + address.getContact_number());
			tv_user_address.setText(address.getContact_detail_address());
			canSubmit = true;

		} else {
			address_add_layout.setVisibility(View.VISIBLE);
			address_layout.setVisibility(View.GONE);
			canSubmit = false;
		}

	}

	/**
	 * Called only from the coupon-list success. On success it stores the rule and recomputes the
	 * amounts; on either kind of failure the retry re-requests only this rule.
	 */
	private void getPointsDeductionRule() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("enterprise_id", enterprise_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				if (resp.optString("data") != null) {
					pointInfo = new Gson().fromJson(resp.optString("data"), PointInfo.class);
					getPayAmount();
				}

			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getPointsDeductionRule();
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
						getPointsDeductionRule();
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.POINTS_DEDUCTION_RULE, params);
	}

	/**
	 * Requests page 0 with up to 200 coupons for the enterprise. On success it starts the
	 * points-rule request and then prices each coupon against total_amount: 0 below the threshold,
	 * the fixed denomination for type 1, and for type 2 the discount read in tenths, e.g. total
	 * 200 with discount "8" gives 200 x (1 - 0.8) = 40.
	 */
	private void getCouponList() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("pageNo", 0 + "");
		map.put("pageSize", 200 + "");
		map.put("enterprise_id", enterprise_id);
		params.put("params", RequestParamsUtil.getHttpParams(map, false));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				getPointsDeductionRule();
				JSONObject obj = resp.optJSONObject("data");
				Type listType = new TypeToken<List<Coupon>>() {
				}.getType();
				List<Coupon> list = new Gson().fromJson(obj.optString("data"), listType);

				for (int i = 0; i < list.size(); i++) {
					Coupon coupon = list.get(i);

					double needCost = Double.parseDouble(coupon.getFull_use_money());
					double discountPrice = 0;
					if (needCost > total_amount) { // 没有达到可使用的金额
						discountPrice = 0;
					} else {
						if (TextUtils.equals("1", coupon.getCoupon_type())) {// 1:抵扣券
							discountPrice = Double.parseDouble(coupon.getCoupon_denomination());
						} else if (TextUtils.equals("2", coupon.getCoupon_type())) { // 2:折扣券
							discountPrice = Double.parseDouble(ViewHelper.getShowPrice(total_amount * (1 - Double.parseDouble(coupon.getDiscount()) / 10)));
						}
					}
					list.get(i).setDiscountMoney(discountPrice);
				}
				// Ordering comes from Coupon's own comparison. Whatever it puts last is taken as
				// the default coupon below.
				Collections.sort(list);
				couponList.clear();
				couponList.addAll(list);

				// An empty list leaves mCoupon unset and skips the recompute here; the points-rule
				// response still recomputes later.
				if (couponList != null && !couponList.isEmpty()) {

					mCoupon = couponList.get(couponList.size() - 1);

					// If the default coupon saves nothing (favorable equals total), every coupon
					// is marked unselected; otherwise only the last one is marked selected.
					favorable_amount = total_amount - mCoupon.getDiscountMoney();

					for (int i = 0; i < couponList.size(); i++) {
						if (favorable_amount == total_amount) { // 满足的金额以后没有可用的优惠券
							couponList.get(i).setIs_select(false); // 都未选择
						} else {
							couponList.get(i).setIs_select(i == couponList.size() - 1); // 最后一个为默认值
						}
					}
					getPayAmount();
				}

			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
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
	 * 计算并显示应付金额（优惠券与积分抵扣）
	 *
	 */
	private void getPayAmount() {
		// Starts again from total_amount on every call so that repeated calls, such as toggling
		// points, never stack deductions. The no-coupon texts are set first and overwritten when a
		// coupon applies.
		favorable_amount = total_amount;
		tv_coupon_name.setText(getResources().getString(R.string.makerstar_resource_nonuse));
		amount_benefit_line.setVisibility(View.GONE);

		amount_benefit.setVisibility(View.GONE);
		String s = getResources().getString(R.string.makerstar_meeting_order_price);
		String s1 = String.format(s, ViewHelper.getShowPrice(total_amount));
		amount_all.setText(s1);

		String s2 = getResources().getString(R.string.makerstar_resource_discount);
		String s3 = String.format(s2, "0");
		amount_benefit.setText(s3);
		amount_need.setText(ViewHelper.getShowPrice(favorable_amount) + getResources().getString(R.string.unit));

		if (mCoupon != null) {
			// Both sides are rounded through getShowPrice before comparing. If they are equal the
			// coupon saves nothing, so coupon_id is cleared and no coupon is submitted.
			favorable_amount = Double.parseDouble(ViewHelper.getShowPrice(total_amount - mCoupon.getDiscountMoney()));
			if (favorable_amount == Double.parseDouble(ViewHelper.getShowPrice(total_amount))) {
				tv_coupon_name.setText(getResources().getString(R.string.makerstar_resource_nonuse));
				coupon_id = null;
			} else {
				coupon_id = mCoupon.getId();
				if (TextUtils.equals("1", mCoupon.getCoupon_type())) {
					String s11 = getResources().getString(R.string.makerstar_resource_full_cut);
					String s111 = String.format(s11, "" + mCoupon.getFull_use_money(),""+mCoupon.getCoupon_denomination());
					tv_coupon_name.setText(s111);
				} else if (TextUtils.equals("2", mCoupon.getCoupon_type())) {
					String s22 = getResources().getString(R.string.makerstar_resource_full_discout);
					String s222 = String.format(s22, "" + mCoupon.getFull_use_money(),""+mCoupon.getDiscount());
					tv_coupon_name.setText(s222);
				}
				String s33 = getResources().getString(R.string.makerstar_resource_discount);
				String s333 = String.format(s33, ViewHelper.getShowPrice(mCoupon.getDiscountMoney()));
				amount_benefit.setText(s333);
				amount_need.setText(ViewHelper.getShowPrice(favorable_amount) + getResources().getString(R.string.unit));
				amount_benefit_line.setVisibility(View.VISIBLE);
				amount_benefit.setVisibility(View.VISIBLE);
			}

		}

		// Points section. Example: payable 100, is_limit 1, percentage "20", ratio "10" gives
		// amountPoint 20 and 200 points needed. With a balance of 500, usePoint is 200 and the
		// deduction is 20.
		if(pointInfo !=null){
			if(pointInfo.getPoints()>0){
				ll_point.setVisibility(View.VISIBLE);
				point_line.setVisibility(View.VISIBLE);
				double amountPoint;
				if(pointInfo.getIs_limit()==1){
					amountPoint = Double.parseDouble(ViewHelper.getShowPrice2(favorable_amount * Double.parseDouble(pointInfo.getDeduction_amount_percentage())/100));
				}else{
					amountPoint = favorable_amount ;
				}

				double a = amountPoint*Double.parseDouble(pointInfo.getDeduction_cash_ratio());

				double currentPrice = Double.parseDouble(ViewHelper.getShowPrice2(a));

				int currentP;

				// A need between 0 and 1 point rounds up to 1; larger values are rounded up with
				// ceil after two-decimal formatting.
				if(0<currentPrice&&currentPrice<1.0){
					currentP = 1;
				}else{
					currentP = (int) Math.ceil(Double.parseDouble(ViewHelper.getShowPrice2(currentPrice)));
				}
				// If no points are needed, the whole points row is hidden and the toggle is
				// cleared, so no points are sent.
				if(currentP ==0){
					ll_point.setVisibility(View.GONE);
					point_line.setVisibility(View.GONE);
					iv_point.setSelected(false);
					amount_point_line.setVisibility(View.GONE);
					amount_point.setVisibility(View.GONE);
				}else {
					if(currentP<=pointInfo.getPoints()){
						usePoint = currentP;
						deduction_amount =Double.parseDouble(ViewHelper.getShowPrice2(amountPoint));
					}else{
						usePoint = pointInfo.getPoints();
						currentPrice = usePoint/Double.parseDouble(pointInfo.getDeduction_cash_ratio());
						deduction_amount = Double.parseDouble(ViewHelper.getShowPrice2(currentPrice));
						usePoint = Math.min(pointInfo.getPoints(), (int) Math.ceil(Double.parseDouble(ViewHelper.getShowPrice2(deduction_amount*Double.parseDouble(pointInfo.getDeduction_cash_ratio())))));
						if(usePoint ==0){
							ll_point.setVisibility(View.GONE);
							point_line.setVisibility(View.GONE);
						}
					}
					String s44 = getResources().getString(R.string.makerstar_resource_full_integral);
					String s444 = String.format(s44, ""+usePoint, ""+ViewHelper.getShowPrice2(deduction_amount) );
					point_info.setText(s444);
					// Only a selected toggle subtracts the deduction from favorable_amount, which
					// is the value submitted with the order.
					if(iv_point.isSelected()){
						amount_point_line.setVisibility(View.VISIBLE);
						amount_point.setVisibility(View.VISIBLE);

						String s55 = getResources().getString(R.string.makerstar_resource_integral);
						String s555 = String.format(s55, ViewHelper.getShowPrice2(deduction_amount));
						amount_point.setText(s555);
						favorable_amount -= deduction_amount;
						amount_need.setText(ViewHelper.getShowPrice2(favorable_amount) + getResources().getString(R.string.unit));
					}else{
						amount_need.setText(ViewHelper.getShowPrice2(favorable_amount) + getResources().getString(R.string.unit));
						amount_point_line.setVisibility(View.GONE);
						amount_point.setVisibility(View.GONE);
					}

				}
			}else{
				ll_point.setVisibility(View.GONE);
				point_line.setVisibility(View.GONE);
			}
		}else {
			ll_point.setVisibility(View.GONE);
			point_line.setVisibility(View.GONE);
		}


	}

	/**
	 * Sends the clicks of the coupon, points, address and submit areas to onClick.
	 */
	@Override
	protected void initEvent() {
		ll_coupon.setOnClickListener(this);
		ll_point.setOnClickListener(this);
		address_add_layout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * The coupon currently applied, set either as the default in getCouponList or through
	 * setCouponData; null means no coupon is applied.
	 */
	private Coupon mCoupon;

	/**
	 * Each branch except the points toggle is skipped while AppUtil.isFastClick reports a rapid
	 * repeat tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (!AppUtil.isFastClick()) {
				// Submission is refused with a toast until an address has been loaded, unless no
				// product needs one.
				if (canSubmit) {
					submitOrder();
				} else {
					ToastUtil.show(this, "您还未填写收货地址");
				}
			}
			break;
		case R.id.address_layout:
		case R.id.address_add_layout:
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(this, ReceiveAddressAct.class);
				intent.putExtra("mAddress", mAddress);
				// Request code 1 is matched in onActivityResult to take back the chosen address.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.ll_coupon:
			if (!AppUtil.isFastClick()) {
				CouponPayDialog cpDialog = new CouponPayDialog(this, enterprise_id, total_amount, couponList);
				cpDialog.show();
				cpDialog.setTitle(getResources().getString(R.string.makerstar_resource_select_cpoun));
			}
			break;
		case R.id.ll_point:
			// Flips the points toggle and recomputes, so the payable amount and the points rows
			// follow the new state.
			iv_point.setSelected(!iv_point.isSelected() ? true : false);
			getPayAmount();
			break;
		}
	}

	/**
	 * Applies a coupon picked from outside this class. A coupon whose name equals the "nonuse"
	 * string counts as no discount; otherwise it is priced by the same threshold and type rules as
	 * getCouponList. A null argument only clears coupon_id before recomputing.
	 */
	public void setCouponData(Coupon coupon) {
		if (coupon != null) {

			double needCost = 0;
			double discountPrice = 0;
			if (TextUtils.equals(getResources().getString(R.string.makerstar_resource_nonuse), coupon.getCoupon_name())) {
				needCost = 0; // 不可优惠
				discountPrice = 0;
			} else {
				needCost = Double.parseDouble(coupon.getFull_use_money());

				if (needCost > total_amount) { // 没有达到可使用的金额
					discountPrice = 0;
				} else {
					if (TextUtils.equals("1", coupon.getCoupon_type())) {// 1:抵扣券
						discountPrice = Double.parseDouble(coupon.getCoupon_denomination());

					} else if (TextUtils.equals("2", coupon.getCoupon_type())) { // 2:折扣券
						discountPrice = Double.parseDouble(ViewHelper.getShowPrice(total_amount * (1 - Double.parseDouble(coupon.getDiscount()) / 10)));
					}
				}
			}

			coupon.setDiscountMoney(discountPrice);
			mCoupon = coupon;
		} else {
			coupon_id = null;
		}
		getPayAmount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mAddress = (ContactAddress) data.getSerializableExtra("mAddress");
				refreshView(mAddress);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交订单
	 *
	 */
	private void submitOrder() {
		String remarks = et_remark.getText().toString().trim();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < productList.size(); i++) {
			JSONObject obj = new JSONObject();
			JSONUtil.putJsonString(obj, "product_id", productList.get(i).getId());
			JSONUtil.putJsonString(obj, "price", productList.get(i).getPrice());
			JSONUtil.putJsonString(obj, "buy_num", "" + productList.get(i).getSelect_count());
			jsonArray.put(obj);
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("enterprise_id", enterprise_id);
		map.put("remarks", remarks);
		map.put("coupon_id", coupon_id);
		map.put("total_amount", ViewHelper.getShowPrice2(total_amount) );
		map.put("favorable_amount", ViewHelper.getShowPrice2(favorable_amount));
		map.put("product_list", jsonArray.toString());
		if(need_edit_address) {
			if (mAddress != null) {
				map.put("member_receiving_address_id", mAddress.getMember_receiving_address_id());
				map.put("contact_name", mAddress.getContact_name());
				map.put("contact_number", mAddress.getContact_number());
				map.put("contact_detail_address", mAddress.getContact_detail_address());
			}
		}
		if (iv_point.isSelected()) {
			map.put("use_points", ""+usePoint);
			map.put("deduction_amount", ViewHelper.getShowPrice2(deduction_amount));
		}
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {

				// Acts only when the response has a data object. It posts SubmitResourceOrder and
				// then branches on the server's favorable_amount, a local that hides the field:
				// above 0 opens the payment screen, anything else goes straight to the result
				// screen.
				if(resp.optJSONObject("data")!=null){
					App.EVENTBUS_ACTIVITY.post(new EventNotify.SubmitResourceOrder());

					LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"),LuckDrawEntity.class);
					double favorable_amount = resp.optJSONObject("data").optDouble("favorable_amount");
					order_id = resp.optJSONObject("data").optString("order_id");
					if(favorable_amount>0){

						Intent intent = new Intent(SubmitOrderAct.this,ResourcePayAct.class);
						intent.putExtra("from_type","2");
						intent.putExtra("enterprise_id", enterprise_id);
						intent.putExtra("enterprise_name",enterprise_name);
						intent.putExtra("mPayMoney","" + favorable_amount);
						intent.putExtra("order_id",order_id);
						startActivity(intent);
					}else {
						success(entity);
					}
				}

			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.PRODUCT_CREATE_ORDER,params);
	}

	/**
	 * Opens the result screen with trade_type "2" and the lucky-draw entity parsed from the order
	 * response.
	 */
	private void success(LuckDrawEntity entity) {
		Intent intentpay = new Intent(SubmitOrderAct.this, ResourcePayResultAct.class);
		intentpay.putExtra("order_id", order_id);
		intentpay.putExtra("trade_type","2");
		intentpay.putExtra("enterprise_id",enterprise_id);
		intentpay.putExtra("enterprise_name",enterprise_name);
		intentpay.putExtra("entity",entity);
		startActivity(intentpay);
	}

	/**
	 * Event-bus handler: a payment result closes this screen, because submitting does not finish
	 * it on its own.
	 */
	public  void onEvent(PayResultEvent e){
		finish();
	}

	/**
	 * Event-bus handler: a product-count event also closes this screen.
	 */
	public  void onEvent(EventNotify.ProductCountEvent e){
		finish();
	}

	/**
	 * Runs the default back handling, then hides the soft keyboard.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ViewHelper.hideSoftInputFromWindow(this);
	}
}
