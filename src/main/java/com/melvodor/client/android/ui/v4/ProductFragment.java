/*
 * Shows a provider's products in a two-column grid, with a horizontal strip of category tabs and
 * paging by pulling up. refreshView takes the entity, builds the tabs, selects the first category
 * and requests page 0. Tab taps and onTypeClick (the choice from the host activity's category
 * dialog) switch category and request page 0 again, and onLoadMore asks for the next page. getData
 * posts the shared page, enterprise id and category id fields, and its handler drops answers whose
 * inputs no longer match those fields.
 */
package com.melvodor.client.android.ui.v4;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ProductRecyclerAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AboutWe;
import com.melvodor.client.android.entity.ProductCategory;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.DividerGridItemDecoration;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.widget.MyScrollView;
import com.ufo.dwrefresh.view.DWRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 资源详情里面的 产品
 * 
 */
public class ProductFragment extends BaseFragment {
	private ImageView btn_all_type;
	private RecyclerView product_grid;
	private ViewGroup product_type_root;
	private ViewGroup type_layout;
	private MyScrollView product_scroll_view;
	private ViewGroup button_view;
	private ViewGroup list_empty_view;
	private DWRefreshLayout mDwRefreshLayout;
	private View product_top_view;
	private HorizontalScrollView product_type_scrollview;

	private Activity mAct;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, container,
				false);
		product_scroll_view = (MyScrollView) view
				.findViewById(R.id.product_scroll_view);
		button_view = (ViewGroup) view.findViewById(R.id.button_view);
		product_scroll_view.setBottomView(button_view);
		product_top_view = view.findViewById(R.id.product_top_view);
		product_top_view.setFocusable(true);
		product_top_view.setFocusableInTouchMode(true);

		mDwRefreshLayout = (DWRefreshLayout) view
				.findViewById(R.id.dwRefreshLayout);
		list_empty_view = (ViewGroup) view.findViewById(R.id.list_empty_view);
		product_type_scrollview = (HorizontalScrollView) view
				.findViewById(R.id.product_type_scrollview);
		product_grid = (RecyclerView) view.findViewById(R.id.product_grid);
		product_type_root = (ViewGroup) view.findViewById(R.id.product_type_root);
		type_layout = (ViewGroup) view.findViewById(R.id.type_layout);
		btn_all_type = (ImageView) view.findViewById(R.id.btn_all_type);

		// 下拉也用下拉控件，不用特别去初始化了，这里暂时锁定控件不能下拉
		mDwRefreshLayout.lockRefresh(true);
		// Pull-down is locked above, so the header is hidden as well.
		mDwRefreshLayout.hintHeadView();
		mDwRefreshLayout.setOnRefreshListener(new DWRefreshLayout.OnRefreshListener() {
			// Pull-down is locked, so this only stops the indicator if it is ever shown.
			@Override
			public void onRefresh() {
				// 下拉刷新
				mDwRefreshLayout.setRefresh(false);
			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多

				int size = mAdapter.getItemCount();
				// No request once the grid already holds the totalCount from the last accepted
				// answer.
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					// Pages start at 0 with 20 items each, so the next page is the item count
					// divided by 20; for example 40 items loaded of 55 gives page 2.
					page = size / 20;
					getData();
				}

			}

		});
		return view;
	}

	/**
	 * Total from the latest accepted answer; it decides whether pull-up may load more.
	 */
	private int total_count;

	private ProductRecyclerAdapter mAdapter;
	// 请求的产品参数 start
	private int page;
	/**
	 * These fields are read by getData and snapshotted per request, so changing any of them makes
	 * an answer still in flight stale.
	 */
	private String enterprise_id;
	private String enterprise_product_category_id;
	// end -----------
	@Override
	protected void initData() {
		// mList is the adapter's backing list; getData fills it in place so the adapter sees
		// changes after notifyDataSetChanged.
		mList = new ArrayList<>();

		mAdapter = new ProductRecyclerAdapter(getActivity(),
				mList, new ProductRecyclerAdapter.OnProductClickListener() {
					// Product taps are forwarded only when the host is a ResourceDetailV4Act;
					// otherwise they are ignored.
					@Override
					public void onClick(ProductsAndService pas) {
						// 跳到资源详情
						if(mAct instanceof ResourceDetailV4Act) {
							((ResourceDetailV4Act) mAct).productClick(pas);
						}
					}
				});
		product_grid.setLayoutManager(new GridLayoutManager(mAct, 2));
		// Nested scrolling is turned off so the grid does not scroll on its own inside the outer
		// scroll view.
		product_grid.setNestedScrollingEnabled(false);
		product_grid.setHasFixedSize(true);
		product_grid.addItemDecoration(new DividerGridItemDecoration(DensityUtil.dip2px(mAct,0), DensityUtil.dip2px(mAct,15)));//行间距
		product_grid.setAdapter(mAdapter);
	}

	// 先清空后添加
	private List<ProductsAndService> mList;
	/**
	 * Builds the paging query from the current fields and posts it without a toast or dialog.
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("enterprise_id", enterprise_id);
		map.put("enterprise_product_category_id",
				enterprise_product_category_id);
		map.put("pageNo", page + "");
		map.put("pageSize", "20");// 产品分页查询默认是20个
		// The map is turned into one value by RequestParamsUtil and sent as the single "params"
		// field.
		params.put("params", RequestParamsUtil.getHttpParams(map, false));
		// Snapshot of this request's inputs, compared with the live fields when the answer
		// arrives.
		final int reqPage = page;
		final String reqEnterpriseId = enterprise_id;
		final String reqCategoryId = enterprise_product_category_id;

		new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {

			// True only if page, enterprise id and category id are unchanged since sending; for
			// example, tapping another tab while page 1 loads sets page to 0 and changes the
			// category, so the page 1 answer is dropped.
			private boolean isCurrentRequest() {
				return reqPage == page
						&& TextUtils.equals(reqEnterpriseId, enterprise_id)
						&& TextUtils.equals(reqCategoryId, enterprise_product_category_id);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// 下拉刷新
				mDwRefreshLayout.setRefresh(false);
				// The indicator is stopped before the stale check, so even a dropped answer ends
				// the loading state.
				if (!isCurrentRequest()) {
					return;
				}
				JSONObject obj = resp.optJSONObject("data");
				// The response's "data" object holds totalCount and a nested "data" string holding
				// the product array, which Gson parses.
				total_count = obj.optInt("totalCount");
				Type listType = new TypeToken<List<ProductsAndService>>() {
				}.getType();
				List<ProductsAndService> list = new Gson().fromJson(
						obj.optString("data"), listType);
				// Page 0 replaces the list on a first load or a new category; later pages append.
				if (page == 0) {//是第一页，先清空
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// 事实上是没有footview的（永远更多）,如果数量不全，是没有更多的吧，可以锁定上拉控件
				if(mList.size() < total_count){
					mDwRefreshLayout.lockLoadMore(false);
				}else {
					mDwRefreshLayout.lockLoadMore(true);
				}

				// The empty view replaces the grid when the list has no items.
				if (mList.size() > 0) {
					product_grid.setVisibility(View.VISIBLE);
					list_empty_view.setVisibility(View.GONE);
				} else {
					product_grid.setVisibility(View.GONE);
					list_empty_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// Failures keep the base handling and only end the loading indicator; the list
				// stays as it was.
				super.onBusinessFail(resp, extras);
				mDwRefreshLayout.setRefresh(false);
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				mDwRefreshLayout.setRefresh(false);
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false)
				.showDialog(false)
				.sendRequest(Constant.CUSTOM_CATEGORY_PAGE_PRODUCT_LIST, params);
	}

	/**
	 * Categories shown as tabs; the selection is held in each item's select flag. In refreshView
	 * this is the same list object the entity returns.
	 */
	private List<ProductCategory> typeList;

	/** 重置类型 */
	private void refreshType() {
		// Tabs are rebuilt from scratch each time, colored by each item's select flag, with the
		// divider hidden after the last tab.
		product_type_root.removeAllViews();

		for (int i = 0; i < typeList.size(); i++) {
			View view = LayoutInflater.from(mAct).inflate(
					R.layout.product_type_item, product_type_root, false);
			TextView item_type_name = (TextView) view
					.findViewById(R.id.item_type_name);

			item_type_name.setText(typeList.get(i).getName());

			item_type_name.setTextColor(getResources().getColor(
					typeList.get(i).isSelect() ? R.color.color_fe7437
							: R.color.text_333));
			View item_type_line = view.findViewById(R.id.item_type_line);
			if (i == typeList.size() - 1) {
				// 最后一个类型
				item_type_line.setVisibility(View.GONE);
			} else {
				item_type_line.setVisibility(View.VISIBLE);
			}

			// The tag carries the tab index so the listener knows which category was tapped.
			item_type_name.setTag(i);
			item_type_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了哪个类型
					int index = (int) v.getTag();
					// Scrolls first, then marks only the tapped item selected and rebuilds the
					// tabs so the new color shows.
					setCurrentTab(index);
					for (int i = 0; i < typeList.size(); i++) {
						if (index == i) {
							typeList.get(i).setSelect(true);
						} else {
							typeList.get(i).setSelect(false);
						}
					}
					refreshType();
					// A tap switches the category and reloads from page 0; aboutWe is already set
					// because refreshView stores it before building tabs.
					enterprise_id = aboutWe.getId();
					enterprise_product_category_id = typeList.get(index).getId();
					// 请求数据
					page = 0;
					getData();

				}
			});

			product_type_root.addView(view);
		}

	}


	/** 重置类型 */
	private void refreshType(int index) {
		// Same as refreshType() but first scrolls to the index, measured against the tabs present
		// before the rebuild.
		setCurrentTab(index);
		product_type_root.removeAllViews();

		for (int i = 0; i < typeList.size(); i++) {
			View view = LayoutInflater.from(mAct).inflate(
					R.layout.product_type_item, product_type_root, false);
			TextView item_type_name = (TextView) view
					.findViewById(R.id.item_type_name);
			item_type_name.setText(typeList.get(i).getName());
			item_type_name.setTextColor(getResources().getColor(
					typeList.get(i).isSelect() ? R.color.color_fe7437
							: R.color.text_333));
			item_type_name.setTag(i);
			View item_type_line = view.findViewById(R.id.item_type_line);
			if (i == typeList.size() - 1) {
				// 最后一个类型
				item_type_line.setVisibility(View.GONE);
			} else {
				item_type_line.setVisibility(View.VISIBLE);
			}

			item_type_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击了哪个类型
					int index = (int) v.getTag();
					setCurrentTab(index);
					for (int i = 0; i < typeList.size(); i++) {
						if (index == i) {
							typeList.get(i).setSelect(true);
						} else {
							typeList.get(i).setSelect(false);
						}
					}
					refreshType();
					enterprise_id = aboutWe.getId();
					enterprise_product_category_id = typeList.get(index).getId();
					// 请求数据
					page = 0;
					getData();

				}
			});

			product_type_root.addView(view);
		}

	}

	/** 产品类型个数变化，如果更新之后还是原来的位置，即使滚动位置是不对的，所以还是要重置一下 */
	public void setCurrentTab(int position) {
		// Scrolls the strip so the tab at position sits near the middle. Example: screen 1080 px,
		// tab 200 px, 10 dp as 30 px gives (1080-200-30)/2 = 425, so a tab whose left edge is at
		// 900 scrolls by 475.
		View view = product_type_root.getChildAt(position);//当前点击的子view
		//获取左边距
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int middleLeftPosition = (screenWidth - view.getWidth() - AppUtil.dip2px(mAct, 10)) / 2; //离左边的距离
		int offset = view.getLeft() - middleLeftPosition; //子view偏移量
		product_type_scrollview.smoothScrollTo(offset, 0);
	}

	/** 点击了全部，弹窗选择类型，选择后生效 */
	public void onTypeClick(List<ProductCategory> list, int index) {
		// The incoming list replaces typeList's contents in place; index picks the category to
		// load.
		typeList.clear();
		if (list != null && !list.isEmpty()) {
			typeList.addAll(list);
		}
		// 更新选择，index为选择的id
		refreshType(index);
		enterprise_id = aboutWe.getId();
		enterprise_product_category_id = typeList.get(index).getId();
		// 请求数据
		page = 0;
		getData();

	}

	@Override
	protected void initEvent() {
		// The category list goes to the host activity's dialog, and the choice comes back through
		// onTypeClick.
		btn_all_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出弹窗
				if(mAct instanceof ResourceDetailV4Act) {
					((ResourceDetailV4Act) mAct).showTypeDialog(typeList);
				}
			}
		});
	}

	public void refreshView(AboutWe aboutWe) {
		this.aboutWe = aboutWe;
		if (aboutWe != null) {
			// Categories come from the entity; with none, the category id is empty and the tab
			// strip is hidden.
			typeList = aboutWe.getEnterprise_product_category_list();
			if (typeList == null || typeList.isEmpty()) {
				// 没有分类，直接请求所有产品
				enterprise_product_category_id = "";
				type_layout.setVisibility(View.GONE);

			} else {
				type_layout.setVisibility(View.VISIBLE);
				// 有分类之后默认选择第一个分类，请求第一个分类的数据
				typeList.get(0).setSelect(true);
				refreshType();
				enterprise_product_category_id = typeList.get(0).getId();
			}

			// 请求第一个分类数据
			enterprise_id = aboutWe.getId();
			page = 0;
			getData();
		}
	}

	/**
	 * Entity from the latest refreshView, read by tab taps and onTypeClick for the enterprise id.
	 */
	private AboutWe aboutWe;

}
