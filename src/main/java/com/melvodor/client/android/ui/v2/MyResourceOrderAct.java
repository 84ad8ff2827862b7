/*
 * Lists the user's resource orders in pages of 20, filtered by status through four radio buttons,
 * and lets each row pay, cancel, rebuy or comment. Every reload goes through queryProductOrder,
 * which reads the shared index (page number) and order_status fields. Callers set index to 0 first
 * to replace the list, or increment it to append the next page. Results fill mList, which
 * OrderAdapter renders, and the response's totalCount decides whether the list footer keeps
 * loading. Swipe refresh, a filter change, a successful cancel, the detail screen returning OK and
 * the two onEvent handlers all reload from page 0.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的资源订单
 * 
 */
public class MyResourceOrderAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;

	@ViewInject(id = R.id.order_group)
	private RadioGroup order_group;

	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	@ViewInject(id = R.id.order_listview)
	private ListViewMore order_listview;

	@ViewInject(id = R.id.order_button_1)
	private RadioButton order_button_1;

	@ViewInject(id = R.id.order_button_2)
	private RadioButton order_button_2;

	@ViewInject(id = R.id.order_button_3)
	private RadioButton order_button_3;

	@ViewInject(id = R.id.order_button_4)
	private RadioButton order_button_4;

	/**
	 * Backing list shared with mAdapter; item clicks index into it by position, so it has to stay
	 * in the same order the adapter shows.
	 */
	private List<Order> mList;
	private OrderAdapter mAdapter;
	/**
	 * Server-reported total for the current filter, compared with the loaded count to decide
	 * whether another page exists.
	 */
	private int total_count;
	/**
	 * Filter sent to the server: "-1" means all orders, while "0", "1" and "2" match the labels
	 * the adapter shows (awaiting payment, completed, closed).
	 */
	private String order_status = "-1";
	/**
	 * Zero-based page number for the next request; 0 also tells the success handler to clear the
	 * list before adding.
	 */
	private int index = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_resource_order);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("我的订单");
		mList = new ArrayList<MyResourceOrderAct.Order>();
		mAdapter = new OrderAdapter(this, R.layout.item_resource_order, mList);
		order_listview.addFooterView();
		order_listview.setAdapter(mAdapter);
		ViewHelper.setRefreshData(refresh_layout, this);
		// order_status already starts at "-1", and the change listener skips an unchanged filter,
		// so checking the first button never starts a second query.
		order_button_1.setChecked(true);
		// The first load shows the progress dialog; later reloads pass false.
		queryProductOrder(order_status, true);
	}

	/**
	 * Posts one page request for the current index and filter. The "-1" test reads the field, not
	 * the status argument; every caller passes order_status itself, so the two agree.
	 */
	private void queryProductOrder(String status, boolean isShowDialog) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index + "");
		map.put("pageSize", "20");
		if(TextUtils.equals("-1", order_status)){
			// For "all", the order_status key is put with a null value rather than the "-1"
			// sentinel.
			map.put("order_status", null);
		}else{
			map.put("order_status", status);
		}
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Stops the swipe spinner once a successful response arrives.
				ViewHelper.setRefreshing(refresh_layout, false);
				// The payload nests: data.data holds the order array and data.totalCount holds the
				// total.
				JSONObject obj = resp.optJSONObject("data");
				Type listType = new TypeToken<List<Order>>() {
				}.getType();
				List<Order> list = new Gson().fromJson(obj.optString("data"), listType);

				total_count = obj.optInt("totalCount");
				// Page 0 replaces the list and later pages append. Example: with a total of 45,
				// pages 0, 1 and 2 leave 20, 40 and 45 rows.
				if (index == 0) {
					mList.clear();
				}
				mList.addAll(list);

				mAdapter.notifyDataSetChanged();

				// With a total of 45, the counts 20 and 40 keep the footer loading; at 45 the
				// footer is hidden because no page remains.
				if (mList.size() < total_count) {
					order_listview.onLoadingMore();
				} else {
					order_listview.hideFooterView2();
				}
				// An empty result hides the whole refresh layout and shows list_empty in its
				// place.
				if (mList.size() <= 0) {
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				} else {
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(isShowDialog).sendRequest(Constant.MY_PRODUCT_ORDER, params);
	}

	@Override
	protected void initEvent() {
		order_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.order_button_1) {
					if (!TextUtils.equals("-1", order_status)) {
						order_status = "-1";
						index = 0;
						queryProductOrder(order_status, true);
					}
				} else if (arg1 == R.id.order_button_2) {
					if (!TextUtils.equals("0", order_status)) {
						order_status = "0";
						index = 0;
						queryProductOrder(order_status, true);
					}
				} else if (arg1 == R.id.order_button_3) {
					if (!TextUtils.equals("1", order_status)) {
						order_status = "1";
						index = 0;
						queryProductOrder(order_status, true);
					}
				} else if (arg1 == R.id.order_button_4) {
					if (!TextUtils.equals("2", order_status)) {
						order_status = "2";
						index = 0;
						queryProductOrder(order_status, true);
					}
				}
			}
		});

		order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyResourceOrderAct.this, MyResourceOrderDetailAct.class);
				// The position maps straight to mList because nothing is added above the rows.
				intent.putExtra("order_id", mList.get(position).getOrder_id());
				// Request code 1 is matched in onActivityResult to reload after the detail screen
				// returns RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});
		order_listview.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				// Once the adapter holds totalCount rows, no further page is fetched.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
					return;
				}
				// The index advances before the request so the response appends rather than
				// replaces; no dialog is shown while paging.
				index++;
				queryProductOrder(order_status, false);
			}

			@Override
			public void loadCurrentPage() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only request code 1, the order detail screen, triggers a reload; other codes and
			// non-OK results are ignored.
			switch (requestCode) {
			case 1:
				index = 0;
				queryProductOrder(order_status, false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Called by the adapter after a successful cancel. It reloads the current filter from page 0
	 * and shows no dialog.
	 */
	private void refresh() {
		index = 0;
		queryProductOrder(order_status, false);
	}

	@Override
	public void onRefresh() {
		index = 0;
		queryProductOrder(order_status, false);
	}

	/**
	 * Gson target for each element of the response's order array. Field names match the JSON keys,
	 * and every value, including counts and amounts, is kept as a string.
	 */
	public class Order {
		private String enterprise_id;
		private String product_num;
		private String product_name;
		private String create_time;
		private String company_picture;
		private String favorable_amount;
		private String order_id;
		private String order_status;
		private String enterprise_name;
		/**
		 * An is_comment of "0" together with an order_status of "1" makes the adapter show the
		 * comment button.
		 */
		private String is_comment;

		public String getIs_comment() {
			return is_comment;
		}

		public void setIs_comment(String is_comment) {
			this.is_comment = is_comment;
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

		public String getProduct_num() {
			return product_num;
		}

		public void setProduct_num(String product_num) {
			this.product_num = product_num;
		}

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getCompany_picture() {
			return company_picture;
		}

		public void setCompany_picture(String company_picture) {
			this.company_picture = company_picture;
		}

		public String getFavorable_amount() {
			return favorable_amount;
		}

		public void setFavorable_amount(String favorable_amount) {
			this.favorable_amount = favorable_amount;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getOrder_status() {
			return order_status;
		}

		public void setOrder_status(String order_status) {
			this.order_status = order_status;
		}
	}

	/**
	 * Renders an order row and handles its action buttons through one shared click listener. Each
	 * button carries its Order as a tag, since rows are recycled and the listener has no other
	 * link to the row.
	 */
	public class OrderAdapter extends CommonAdapter<Order> implements View.OnClickListener {
		private Context mContext;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Rounded corners, memory and disk caching, and the same default drawable while loading,
		 * on failure and for an empty URI.
		 */
		private DisplayImageOptions options;

		public OrderAdapter(Context context, int layoutId, List<Order> datas) {
			super(context, layoutId, datas);
			mContext = context;
			int r = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
			options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
					.cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
					.showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01)
					.cacheOnDisk(true).build();
		}

		@Override
		public void convert(ViewHolder holder, Order t) {
			ImageView item_company_picture = (ImageView) holder.getView(R.id.item_company_picture);
			holder.setText(R.id.item_enterprise_name, t.getEnterprise_name());
			holder.setText(R.id.item_create_time, t.getCreate_time());
			// For example, product "A" with product_num "3" reads "A等3件商品".
			holder.setText(R.id.item_product_info, t.getProduct_name() + "等" + t.getProduct_num() + "件商品");
			holder.setText(R.id.item_favorable_amount, ViewHelper.getShowPrice(t.getFavorable_amount()) + "元");
			View item_line = holder.getView(R.id.item_line);
			ViewGroup item_layout = (ViewGroup) holder.getView(R.id.item_layout);
			TextView btn_pay = (TextView) holder.getView(R.id.btn_pay);
			TextView btn_cancel = (TextView) holder.getView(R.id.btn_cancel);
			TextView btn_rebuy = (TextView) holder.getView(R.id.btn_rebuy);
			TextView btn_comment = (TextView) holder.getView(R.id.btn_comment);
			if(TextUtils.equals("0", t.getOrder_status())){
				holder.setText(R.id.item_order_status, "待付款");
			}else if(TextUtils.equals("1", t.getOrder_status())){
				holder.setText(R.id.item_order_status, "已完成");
			}else if(TextUtils.equals("2", t.getOrder_status())){
				holder.setText(R.id.item_order_status, "已关闭");
			}
			// The status decides the buttons: "0" shows pay and cancel; "1" shows rebuy, plus
			// comment if not yet commented; "2" hides the whole button area and its divider line.
			item_line.setVisibility(TextUtils.equals("2", t.getOrder_status()) ? View.GONE : View.VISIBLE);
			item_layout.setVisibility(TextUtils.equals("2", t.getOrder_status()) ? View.GONE : View.VISIBLE);
			btn_pay.setVisibility(TextUtils.equals("0", t.getOrder_status()) ? View.VISIBLE : View.GONE);
			btn_cancel.setVisibility(TextUtils.equals("0", t.getOrder_status()) ? View.VISIBLE : View.GONE);
			btn_comment.setVisibility(TextUtils.equals("1", t.getOrder_status()) && TextUtils.equals("0", t.getIs_comment()) ? View.VISIBLE : View.GONE);
			btn_rebuy.setVisibility(TextUtils.equals("1", t.getOrder_status()) ? View.VISIBLE : View.GONE);
			// Tags are reset on every bind so a recycled row's buttons point at the order now
			// shown.
			btn_pay.setTag(t);
			btn_cancel.setTag(t);
			btn_comment.setTag(t);
			btn_rebuy.setTag(t);
			btn_pay.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			btn_comment.setOnClickListener(this);
			btn_rebuy.setOnClickListener(this);
			// company_picture is a path appended to Config.IMG_URL_PRE.
			imageLoader.displayImage(Config.IMG_URL_PRE + t.getCompany_picture(), item_company_picture, options);
		}

		@Override
		public void onClick(View v) {
			final Order order = (Order) v.getTag();
			Intent intent = null;
			ConfirmDialog dialog = null;
			switch (v.getId()) {
			// Payment opens without a request code, so a reload after paying comes from
			// onEvent(PayResultEvent), not from onActivityResult.
			case R.id.btn_pay:
			    intent = new Intent(mContext,ResourcePayAct.class);
			    intent.putExtra("from_type", "2");
			    intent.putExtra("enterprise_id",order.getEnterprise_id());
			    intent.putExtra("enterprise_name",order.getEnterprise_name());
				intent.putExtra("mPayMoney",order.getFavorable_amount());
				intent.putExtra("order_id",order.getOrder_id());
				startActivity(intent);
				break;
			case R.id.btn_cancel:
				// Cancel asks for confirmation first: only onConfirm sends the request, and
				// onCancel does nothing.
				dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {

					@Override
					public void onConfirm() {
						cancelOrder(order.getOrder_id());
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
				dialog.setContentText("确定要取消订单？");
				break;
			case R.id.btn_rebuy:
				 // Rebuy opens the detail page for the enterprise_id, not for the order.
				 intent = new Intent(mContext, ResourceDetailV4Act.class);
				intent.putExtra("id",order.getEnterprise_id());
				startActivity(intent);
				break;
			case R.id.btn_comment:
				intent = new Intent(mContext, ProductCommentAct.class);				
				intent.putExtra("order_id",order.getOrder_id());
				startActivity(intent);
				break;
			default:
				break;
			}
		}

		/**
		 * Posts the cancel with a progress dialog. On success it shows a toast ("cancelled") and
		 * calls the outer refresh(), which reloads page 0 so the list reflects the server's state.
		 */
		private void cancelOrder(String order_id) {
			AjaxParams params = new AjaxParams();
			Map<String, String> map = new HashMap<String, String>();
			map.put("order_id", order_id);
			params.put("params", RequestParamsUtil.getHttpParams(map));
			new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					ToastUtil.show(mContext, "取消成功");
					refresh();
				}
			}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.PRODUCT_CANCEL_ORDER, params);
		}
	}
	
	/**
	 * Reloads page 0 of the current filter without a dialog when an order-status event arrives.
	 */
	public void onEvent(EventNotify.OrderStatusEvent e){
		index = 0;
		queryProductOrder(order_status, false);
	}
	
	/**
	 * Does the same reload when a payment result event arrives.
	 */
	public void onEvent(PayResultEvent e){
		index = 0;
		queryProductOrder(order_status, false);
	}
}
