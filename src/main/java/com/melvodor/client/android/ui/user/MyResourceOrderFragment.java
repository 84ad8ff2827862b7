/*
 * Shows the user's resource orders in a paged, pull-to-refresh list filtered by a status tab, and
 * lets each row be paid, cancelled, reviewed or bought again. Every load goes through
 * queryProductOrder, which posts pageNo (the shared index field) and pageSize 20, then replaces or
 * extends mList depending on whether index is 0. Tab changes, pull-to-refresh, a successful return
 * from the detail screen, a cancel and the two events all set index to 0 first, while the list
 * footer increments it to fetch the next page. mList is shared by reference with OrderAdapter,
 * which binds each Order to a row and sends every row button to one click handler, using the row's
 * Order stored as the view tag.
 */
package com.melvodor.client.android.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.v2.MyResourceOrderDetailAct;
import com.melvodor.client.android.ui.v2.ProductCommentAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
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

public class MyResourceOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.order_listview)
	private ListViewMore order_listview;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;
	@ViewInject(id = R.id.order_group)
	private RadioGroup order_group;
	@ViewInject(id = R.id.order_button_1)
	private RadioButton order_button_1;
	@ViewInject(id = R.id.order_button_2)
	private RadioButton order_button_2;
	@ViewInject(id = R.id.order_button_3)
	private RadioButton order_button_3;
	@ViewInject(id = R.id.order_button_4)
	private RadioButton order_button_4;
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;

	/**
	 * Backing list handed to the adapter by reference; queryProductOrder clears it and appends to
	 * it, then notifies the adapter.
	 */
	private List<Order> mList;
	private OrderAdapter mAdapter;

	/**
	 * Starts at "-1" to match the first tab, which initData checks; the tab listener compares
	 * against it to skip reloading a tab that is already selected.
	 */
	private String order_status = "-1"; // 订单状态
	/**
	 * Zero-based page number sent as pageNo; 0 also tells the response handler to discard the old
	 * rows before adding new ones.
	 */
	private int index = 0; // 页码
	/**
	 * Server-reported total for the current filter, updated by every successful response and
	 * compared with the row count to decide whether another page exists.
	 */
	private int total_count; // 总条数

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_my_resource_order, container, false);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<>();
		mAdapter = new OrderAdapter(getActivity(), R.layout.item_resource_order, mList);
		order_listview.addFooterView();
		order_listview.setAdapter(mAdapter);

		ViewHelper.setRefreshData(refresh_layout, this);

		// Because order_status already starts at "-1", checking the first tab cannot start a
		// second query through the tab listener, which skips unchanged statuses.
		order_button_1.setChecked(true);
		queryProductOrder(order_status, true);
	}

	@Override
	protected void initEvent() {
		order_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each tab maps to one status code; the query runs only when the status actually
				// changes, and index is reset so the response replaces the rows instead of
				// appending to them.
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
				// Started for a result with request code 1, which onActivityResult watches to
				// reload the list.
				Intent intent = new Intent(getActivity(), MyResourceOrderDetailAct.class);
				intent.putExtra("order_id", mList.get(position).getOrder_id());
				MyResourceOrderFragment.this.startActivityForResult(intent, 1);
			}
		});

		order_listview.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Example: total_count 45 with 20-row pages gives 20, 40, then 45 rows at index 0,
				// 1 and 2; once 45 rows are loaded, the next call only logs.
				int size = mAdapter.getCount();
				if (size >= total_count) { // 没有更多数据
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					queryProductOrder(order_status, false);
				}
			}

			@Override
			public void loadCurrentPage() {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Only RESULT_OK with request code 1 reloads, from the first page and without a dialog;
		// any other result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				index = 0;
				queryProductOrder(order_status, false);
				break;
			}
		}
	}

	/**
	 * Called by OrderAdapter after a cancel; it does the same reset and reload as onRefresh.
	 */
	private void refresh() {
		index = 0;
		queryProductOrder(order_status, false); // 刷新
	}

	/**
	 * 方法说明: 查询订单 orderStatus -1: 全部 0: 待付款 1: 已完成 2: 已关闭
	 */
	private void queryProductOrder(String orderStatus, boolean isShowDialog) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// pageNo is the zero-based index itself, so the first page is requested as "0".
		map.put("pageNo", "" + index);
		map.put("pageSize", "20");

		// For the all tab, the key is still added, but with a null value instead of a status code.
		if (TextUtils.equals("-1", order_status)) {
			map.put("order_status", null);
		} else {
			map.put("order_status", orderStatus);
		}

		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				// The rows arrive as a JSON string under data.data, with data.totalCount beside
				// them; Gson turns the rows into Order objects through the TypeToken for
				// List<Order>.
				JSONObject obj = resp.optJSONObject("data");
				Type listType = new TypeToken<List<Order>>() {
				}.getType();
				List<Order> list = new Gson().<List<Order>>fromJson(obj.optString("data"), listType);
				total_count = obj.optInt("totalCount");
				// Page 0 replaces the rows and any later page is appended, so every reload must
				// reset index before calling.
				if (index == 0) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();

				// While fewer rows are loaded than the server total, the footer stays in its
				// loading state so scrolling can ask for the next page; otherwise it is hidden.
				if (mList.size() < total_count) {
					order_listview.onLoadingMore();
				} else {
					order_listview.hideFooterView2();
				}

				// With no rows, the empty label takes the place of the whole refresh layout.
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

	/**
	 * Row model that Gson fills from the response by field name, so the field names must match the
	 * JSON keys; every value is a string, and order_status uses the same codes as the tabs.
	 */
	public class Order {
		private String order_id;
		private String order_status;
		private String enterprise_id;
		private String enterprise_name;
		private String create_time;
		private String product_num;
		private String product_name;
		private String favorable_amount; // 支付金额
		private String company_picture;
		private String is_comment; // 0:否 1:是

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

	@Override
	public void onRefresh() {
		index = 0;
		queryProductOrder(order_status, false);
	}

	/**
	 * Unlike the other reload paths, it leaves index as it is: at 0 the rows are replaced, while
	 * at a later page that page is fetched again and appended.
	 */
	public void refreshData() {
		queryProductOrder(order_status, false);
	}

	/**
	 * Refetches with the current status from the first page after an order status change.
	 */
	public void onEvent(EventNotify.OrderStatusEvent e) {
		index = 0;
		queryProductOrder(order_status, false);
	}

	/**
	 * Refetches with the current status from the first page after a payment result.
	 */
	public void onEvent(PayResultEvent e) {
		index = 0;
		queryProductOrder(order_status, false);
	}

	/**
	 * Adapter over the fragment's mList; as an inner class, it calls the fragment's startActivity
	 * and refresh directly.
	 */
	public class OrderAdapter extends CommonAdapter<Order> implements View.OnClickListener {
		private Context mContext;
		private ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载类
		private DisplayImageOptions options;

		public OrderAdapter(Context context, int layoutId, List<Order> datas) {
			super(context, layoutId, datas);
			mContext = context;
			// The corner radius for the rounded company picture comes from a dimension resource;
			// one default drawable covers an empty URL, a failure and loading, and images are
			// cached both in memory and on disk.
			int r = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
			options = new DisplayImageOptions.Builder() // 申请圆角图片
					.displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
					.showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01).cacheOnDisk(true)
					.build();
		}

		@Override
		public void convert(ViewHolder holder, Order t) {
			ImageView item_company_picture = holder.getView(R.id.item_company_picture);
			holder.setText(R.id.item_enterprise_name, t.getEnterprise_name());
			holder.setText(R.id.item_create_time, t.getCreate_time());
			// Example: product_name "A" with product_num "3" shows "A等3件商品".
			holder.setText(R.id.item_product_info, t.getProduct_name() + "等" + t.getProduct_num() + "件商品");
			holder.setText(R.id.item_favorable_amount, ViewHelper.getShowPrice(t.getFavorable_amount()) + "元");

			View item_line = holder.getView(R.id.item_line);
			ViewGroup item_layout = holder.getView(R.id.item_layout);

			TextView btn_pay = holder.getView(R.id.btn_pay);
			TextView btn_cancel = holder.getView(R.id.btn_cancel);
			TextView btn_rebuy = holder.getView(R.id.btn_rebuy);
			TextView btn_comment = holder.getView(R.id.btn_comment);

			String order_status = t.getOrder_status(); // 0:待付款 1:已完成 2:已关闭
			// A code other than 0, 1 or 2 sets no status text.
			if (TextUtils.equals("0", order_status)) {
				holder.setText(R.id.item_order_status, "待付款");
			} else if (TextUtils.equals("1", order_status)) {
				holder.setText(R.id.item_order_status, "已完成");
			} else if (TextUtils.equals("2", order_status)) {
				holder.setText(R.id.item_order_status, "已关闭");
			}

			// Each visibility is set for both outcomes on every bind because rows are reused; a
			// closed order hides the divider and the whole button area.
			item_line.setVisibility(TextUtils.equals("2", t.getOrder_status()) ? View.GONE : View.VISIBLE);
			item_layout.setVisibility(TextUtils.equals("2", t.getOrder_status()) ? View.GONE : View.VISIBLE);

			btn_pay.setVisibility(TextUtils.equals("0", t.getOrder_status()) ? View.VISIBLE : View.GONE);
			btn_cancel.setVisibility(TextUtils.equals("0", t.getOrder_status()) ? View.VISIBLE : View.GONE);

			// Review is offered only for a completed order whose is_comment is "0"; buying again
			// is offered for any completed order.
			btn_comment.setVisibility(
					TextUtils.equals("1", t.getOrder_status()) && TextUtils.equals("0", t.getIs_comment()) ? View.VISIBLE : View.GONE);
			btn_rebuy.setVisibility(TextUtils.equals("1", t.getOrder_status()) ? View.VISIBLE : View.GONE);

			// The bound Order is stored on each button as its tag, so the one shared onClick can
			// tell which row was tapped.
			btn_pay.setTag(t);
			btn_cancel.setTag(t);
			btn_comment.setTag(t);
			btn_rebuy.setTag(t);

			btn_pay.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			btn_comment.setOnClickListener(this);
			btn_rebuy.setOnClickListener(this);

			// The picture URL is the configured prefix followed by company_picture.
			imageLoader.displayImage(Config.IMG_URL_PRE + t.getCompany_picture(), item_company_picture, options);
		}

		@Override
		public void onClick(View v) {
			// The cast relies on convert having put an Order on each of the four buttons.
			final Order order = (Order) (v.getTag());

			switch (v.getId()) {
			case R.id.btn_pay: // 支付
				Intent intent = new Intent(mContext, ResourcePayAct.class);
				// The payment screen gets from_type "2" together with the enterprise id and name,
				// the amount and the order id.
				intent.putExtra("from_type", "2");
				intent.putExtra("enterprise_id", order.getEnterprise_id());
				intent.putExtra("enterprise_name", order.getEnterprise_name());
				intent.putExtra("mPayMoney", order.getFavorable_amount());
				intent.putExtra("order_id", order.getOrder_id());
				startActivity(intent);
				break;

			case R.id.btn_cancel: // 取消
				// Cancelling happens only after the user confirms; choosing cancel in the dialog
				// does nothing.
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
					@Override
					public void onConfirm() { // 确认
						cancelOrder(order.getOrder_id());
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
				dialog.setContentText("确定要取消订单？");
				break;

			case R.id.btn_rebuy: // 重新购买
				Intent intent1 = new Intent(mContext, ResourceDetailV4Act.class);
				// Buying again opens the resource detail for the enterprise id, passed under the
				// key "id".
				intent1.putExtra("id", order.getEnterprise_id());
				startActivity(intent1);
				break;

			case R.id.btn_comment: // 评价
				Intent intent2 = new Intent(mContext, ProductCommentAct.class);
				intent2.putExtra("order_id", order.getOrder_id());
				startActivity(intent2);
				break;
			}
		}

		/**
		 * Posts only the order id, with the progress dialog shown; on success a toast appears
		 * before the reload.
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
					// After a successful cancel, the list is reloaded with the current status from
					// the first page.
					refresh();
				}
			}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.PRODUCT_CANCEL_ORDER, params);
		}
	}

}
