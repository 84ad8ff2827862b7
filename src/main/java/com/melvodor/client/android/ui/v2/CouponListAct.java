/*
 * Shows a paged coupon list, filtered by category tab and by a search keyword, where the user can
 * claim a coupon or open the issuer's page. initData registers the login receiver, builds the
 * adapter and calls getType. getType loads the categories, and refreshView builds one tab per
 * category, selects the first and calls getCouponList. getCouponList sends index as the page
 * number and either replaces or appends mList, while total_count decides whether the footer keeps
 * loading. Claiming through the adapter marks the coupon as claimed and redraws only that row
 * through redrawListView.
 */
package com.melvodor.client.android.ui.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.crowdsourcing.ResourceSearchAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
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

public class CouponListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(id = R.id.brand_edit)
	private TextView brand_edit;
	@ViewInject(id = R.id.btn_clean)
	private ImageView btn_clean;
	@ViewInject(id = R.id.resource_status)
	private ViewGroup resource_status;
	@ViewInject(id = R.id.coupon_listview)
	private ListViewMore coupon_listview;
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;


	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	@ViewInject(id = R.id.layer)
	private ViewGroup layer;
	@ViewInject(id = R.id.radio)
	private ViewGroup radio;

	/**
	 * Categories from the last getType response, in the same order as the tab views in
	 * resource_status. mListener relies on child i matching element i.
	 */
	private List<CounponCategory> marketTypelist;

	private CouponAdapter mAdapter;
	private List<Coupon> mList;
	/**
	 * Category id of the selected tab, sent as category_id. It is set to the first category in
	 * refreshView and changed by tab clicks.
	 */
	private String type_id;
	/**
	 * Zero-based page number sent as pageNo. The value 0 means the next response replaces mList
	 * instead of being appended to it.
	 */
	private int index = 0;
	/**
	 * The server's totalCount from the last page. Comparing it with the loaded row count decides
	 * whether another page can be requested.
	 */
	private int total_count;
    /**
     * The "data" object from the last successful category response. It stays null until one
     * arrives, and onRefresh and onEvent use that to choose between reloading categories and
     * reloading coupons.
     */
    private JSONObject jSONObject;

	/**
	 * On the login broadcast, the list is reloaded from page 0, so claim state follows the
	 * signed-in user.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts again from page 0 so the new response replaces the rows built for the
			// previous user.
			index = 0;
			getCouponList(false);
		}
	};


	@Override
	protected void initView() {
		setContentView(R.layout.activity_coupon_list);
	}

	@Override
	protected void initData() {

        initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_coupon));
		// Both stay hidden until the first successful coupon page makes them visible in
		// getCouponList.
		layer.setVisibility(View.GONE);
		radio.setVisibility(View.GONE);

		// 登录成功后，刷新列表
		IntentFilter intentFilter = new IntentFilter("com.melvodor.client.android.login");
		// Paired with unregisterReceiver in onDestroy. Without it the activity would stay
		// registered after it is destroyed.
		registerReceiver(mReceiver, intentFilter);


		ViewHelper.setRefreshData(refresh_layout,this);

		mList = new ArrayList<Coupon>();
		mAdapter = new CouponAdapter(this, R.layout.item_coupon_list, mList);
		coupon_listview.addFooterView();
		coupon_listview.setAdapter(mAdapter);
		setRequestInit();
		getType();

	}

    /**
     * Posts an empty parameter map to the category endpoint. On business or connection failure it
     * installs a retry that reruns setRequestInit and getType. On success it keeps the data and
     * builds the tabs. A response without "data" only stops the refresh spinner.
     */
    void getType(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(CouponListAct.this, new CommonHttp.HttpResultHandlerImpl(){

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getType();
                    }
                });
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getType();
                    }
                });
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if(obj != null){
                    // Kept so that later refreshes know categories have already loaded.
                    jSONObject = obj;
                    refreshView();
                } else {
                    ViewHelper.setRefreshing(refresh_layout, false);
                }

            }

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.COUPON_CATEGORY_LIST, params);

    }

    private void refreshView() {

        mList.clear();
        // Removing the old tabs first means a repeated getType rebuilds the tabs instead of adding
        // duplicates.
        resource_status.removeAllViews();
        Type listType = new TypeToken<List<CounponCategory>>() {}.getType();
        marketTypelist = new Gson().fromJson(jSONObject.optString("category_list"), listType);
        // With no categories, no coupon request is made, so only the spinner is stopped.
        if(marketTypelist == null || marketTypelist.isEmpty()){
            ViewHelper.setRefreshing(refresh_layout, false);
        }else {


            for (int i = 0; i < marketTypelist.size(); i++) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.resource_type_item, resource_status, false);
                TextView tv = (TextView) view.findViewById(R.id.type_name);
                // The id is the position. The tag carries the category id that mListener compares
                // with type_id.
                view.setId(i);

                view.setTag(marketTypelist.get(i).getId());
                tv.setText(marketTypelist.get(i).getName());
                resource_status.addView(view);

                view.setOnClickListener(mListener);
            }

            // The first tab is highlighted here, and type_id is set to its category for the
            // request below.
            for (int j = 0; j < marketTypelist.size(); j++) {
                ViewGroup viewGroup = (ViewGroup) resource_status
                        .getChildAt(j);
                viewGroup.setSelected(j == 0);
            }
            // The first category is the default filter, so the initial coupon request is scoped to
            // it.
            type_id = marketTypelist.get(0).getId();
            getCouponList(false);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * flag only decides whether CommonHttp shows a progress dialog. The keyword comes from
	 * brand_edit's current text. For example, index 2 with keyword "abc" asks for pageNo "2", 20
	 * items, in the selected category.
	 */
	private void getCouponList(boolean flag){
		String str = brand_edit.getText().toString();

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", "" + index);
		map.put("pageSize", "20");
		map.put("category_id", type_id);
		map.put("keywords", str);
		params.put("params", RequestParamsUtil.getHttpParams(map, false));
		new CommonHttp(CouponListAct.this, new CommonHttp.HttpResultHandlerImpl(){

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				layer.setVisibility(View.VISIBLE);
				radio.setVisibility(View.VISIBLE);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestSuccess();
				JSONObject obj = resp.optJSONObject("data");
				Type listType = new TypeToken<List<Coupon>>() { }.getType();
				// The coupons sit in the "data" string nested inside the response's "data" object.
				List<Coupon> list = new Gson().fromJson(obj.optString("data"), listType);
				total_count = obj.optInt("totalCount");

				// Page 0 replaces the list and later pages append to it. For example, with
				// totalCount 45, pages 0 and 1 give 40 rows, which is less than 45, so loading
				// continues. Page 2 adds 5 rows, reaching 45, and the footer is hidden.
				if (index == 0) {
					mList.clear();
				}

				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if (mList.size() < total_count) {
					coupon_listview.onLoadingMore();
				} else {
					coupon_listview.hideFooterView2();
				}


				// An empty result swaps the list out for the empty-state text.
				if (mList.size() <= 0){
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				}else {
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}


			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);


				// The retry requests the same page again, because index is left unchanged.
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {

						setRequestInit();
						getCouponList(false);

					}
				});

				ViewHelper.setRefreshing(refresh_layout,false);
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);

				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {

						setRequestInit();
						getCouponList(false);


					}
				});

				ViewHelper.setRefreshing(refresh_layout,false);


			}

		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag).sendRequest(Constant.COUPON_LIST, params);
	}

	@Override
	protected void initEvent() {

        // Clearing the keyword hides the clear button and reloads page 0 of the current category
        // without a filter.
        btn_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_clean.setVisibility(View.GONE);
				brand_edit.setText("");
				index = 0;
				getCouponList(false);
			}
		});

		// The keyword is not typed here. The search screen is opened with request code 1, and
		// onActivityResult applies the keyword it returns.
		brand_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(CouponListAct.this, ResourceSearchAct.class);
				startActivityForResult(in, 1);
			}
		});

		coupon_listview.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				// Uses the adapter's row count rather than the page number. Once every row the
				// server reported is loaded, only a log line is written. Otherwise the next page
				// is requested and appended.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					getCouponList(false);
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}

	/**
	 * 重绘listview
	 */
	public void redrawListView(int index) {

		// 重绘activity上的数据

		final View childAt = ViewHelper.getListViewItem(coupon_listview, index);
		// When ViewHelper finds no view for this position, nothing is redrawn. convert applies the
		// same state the next time that row is bound.
		if (null != childAt) {

			final ViewGroup item_layout = (ViewGroup) childAt
					.findViewById(R.id.item_layout);
			TextView coupon_get = (TextView) childAt.findViewById(R.id.coupon_get);
			ViewGroup btn_get = (ViewGroup) childAt.findViewById(R.id.btn_get);

			if (mList.get(index) != null) {

				// An unclaimed coupon shows the claim text and orange background. The existing
				// click listener on btn_get is kept.
				if (TextUtils.equals("0", mList.get(index).getHas_got())) {
					item_layout.setBackgroundResource(R.drawable.coupon_bg_orange);
					coupon_get.setText(getResources().getString(R.string.makerstar_coupon_receive));
				}else if(TextUtils.equals("1", mList.get(index).getHas_got())){
					// Uses the same mapping as convert: a claimed and used coupon turns gray with
					// no click action, and a claimed but unused one turns orange and opens the
					// issuer's detail page.
					if(TextUtils.equals("1", mList.get(index).getHas_use())) {
						item_layout.setBackgroundResource(R.drawable.coupon_bg_gray);
						coupon_get.setText(getResources().getString(R.string.makerstar_coupon_use));
						btn_get.setOnClickListener(null);
					}else {
						item_layout.setBackgroundResource(R.drawable.coupon_bg_orange);
						coupon_get.setText(getResources().getString(R.string.makerstar_coupon_go_single));
						btn_get.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent in = new Intent(CouponListAct.this, ResourceDetailV4Act.class);
								// The coupon is read from mList at this position when the button
								// is clicked, not when it is drawn.
								in.putExtra("id", mList.get(index).getEnterprise_id());

								startActivity(in);
							}
						});
					}
				}

			}

		}

	}

	/**
	 * A swipe reloads from page 0. If categories never loaded, it calls getType, which rebuilds
	 * the tabs and loads the first one. Otherwise it reloads coupons for the current tab.
	 */
	@Override
	public void onRefresh() {
		index = 0;
        if(null == jSONObject){
            getType();
        }else {
            getCouponList(false);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the search screen, request code 1, is handled. Its "data"
		// extra is the keyword.
		if(resultCode == RESULT_OK){
			switch (requestCode) {

				case 1:
					if (data != null) {

						String s = data.getStringExtra("data");

						// The clear button appears only for a non-empty keyword, but the field is
						// always set and the list is always reloaded from page 0.
						if (StringUtil.isNotEmpty(s)) {
							btn_clean.setVisibility(View.VISIBLE);
						}
						brand_edit.setText(s);

						index = 0;
						getCouponList(false);
					}
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	/**
	 * Handles tab clicks. A click on the tab that is already selected is ignored. Otherwise only
	 * the clicked tab is highlighted, by matching each child's position in marketTypelist against
	 * the clicked tag.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			String s = (String) view.getTag();

			if (!TextUtils.equals(type_id, s)) {

				int count = resource_status.getChildCount();

				for (int i = 0; i < count; i++) {
					ViewGroup viewGroup = (ViewGroup) resource_status.getChildAt(i);
					if(TextUtils.equals(marketTypelist.get(i).getId(), s)){
						viewGroup.setSelected(true);
					}else{
						viewGroup.setSelected(false);
					}
				}

				// The old category's rows are cleared and the adapter notified at once, so they
				// disappear before the new request returns.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				index = 0;
				type_id = s;

				setRequestInit();
				getCouponList(false);
			}

		}
	};

    /**
     * A PayResultEvent triggers the same reload as a swipe: page 0, and categories first if none
     * have loaded.
     */
    public void onEvent(PayResultEvent e) {
        index = 0;
        if(null == jSONObject){
            getType();
        }else {
            getCouponList(false);
        }
    }

	/**
	 * Filled by Gson from category_list. The id becomes a tab tag and the category_id request
	 * value, and the name is the tab label.
	 */
	public class CounponCategory {

		private String name;
		private String id;
		private String coupon_count;



		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getCoupon_count() {
			return coupon_count;
		}
		public void setCoupon_count(String coupon_count) {
			this.coupon_count = coupon_count;
		}

	}

	/**
	 * Binds coupon rows. Images are shown with rounded corners whose radius comes from
	 * resource_bg_range. The default image appears while loading, for an empty URI and on failure,
	 * and images are cached in memory and on disk.
	 */
	public class CouponAdapter extends CommonAdapter<Coupon> {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		private Context mContext;


		public CouponAdapter(Context context, int layoutId, List<Coupon> datas) {
			super(context, layoutId, datas);

			mContext = context;
			int r = mContext.getResources().getDimensionPixelSize(
					R.dimen.resource_bg_range);
			options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(r))
					.cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.img_default01)
					.showImageOnFail(R.drawable.img_default01)
					.showImageOnLoading(R.drawable.img_default01)
					.cacheOnDisk(true).build();
		}

		@Override
		public void convert(ViewHolder holder, final Coupon t) {
			final ViewGroup item_layout = (ViewGroup) holder.getView(R.id.item_layout);
			ImageView coupon_img = (ImageView) holder.getView(R.id.coupon_img);
			TextView coupon_name = (TextView) holder.getView(R.id.coupon_name);
			TextView coupon_use_money = (TextView) holder.getView(R.id.coupon_use_money);
			TextView coupon_end_time = (TextView) holder.getView(R.id.coupon_end_time);
			TextView coupon_denomination = (TextView) holder.getView(R.id.coupon_denomination);
			TextView coupon_unit = (TextView) holder.getView(R.id.coupon_unit);
			TextView coupon_get = (TextView) holder.getView(R.id.coupon_get);
			ViewGroup btn_get = (ViewGroup) holder.getView(R.id.btn_get);

			if (TextUtils.equals("0", t.getHas_got())) {
				item_layout.setBackgroundResource(R.drawable.coupon_bg_orange);
				coupon_get.setText(getResources().getString(R.string.makerstar_coupon_receive));
				btn_get.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A rapid repeat click, as reported by AppUtil.isFastClick, is dropped. A
						// user who is not logged in is sent to login instead of claiming.
						if (!AppUtil.isFastClick()) {
							if (LoginAction.isLogin(mContext)) {
								// The row position is passed along so that only this row is
								// redrawn after a successful claim.
								getCoupon(t, holder.getPosition());
							} else {
								startActivity(LoginAct.class);
							}
						}
					}
				});
			}else if(TextUtils.equals("1", t.getHas_got())){
				if(TextUtils.equals("1", t.getHas_use())) {
					item_layout.setBackgroundResource(R.drawable.coupon_bg_gray);
					coupon_get.setText(getResources().getString(R.string.makerstar_coupon_use));
					btn_get.setOnClickListener(null);
				}else {
					item_layout.setBackgroundResource(R.drawable.coupon_bg_orange);
					coupon_get.setText(getResources().getString(R.string.makerstar_coupon_go_single));
					btn_get.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

                            Intent in = new Intent(CouponListAct.this, ResourceDetailV4Act.class);
                            in.putExtra("id", t.getEnterprise_id());

                            startActivity(in);
						}
					});
				}
			}


			// The image URL is Config.IMG_URL_PRE followed by the coupon's company_picture.
			imageLoader.displayImage(Config.IMG_URL_PRE + t.getCompany_picture(), coupon_img, options);

			coupon_name.setText(t.getEnterprise_name());
			String ss = getResources().getString(R.string.makerstar_coupon_avaiable1);
			// Puts full_use_money into the "available" format string.
			String ss1 = String.format(ss, t.getFull_use_money()+"");
			coupon_use_money.setText(ss1);
			coupon_end_time.setText(getResources().getString(R.string.makerstar_coupon_receive_get_date) + "：" + t.getGive_end_time());

			// Type "1" shows the face value with a currency unit and type "2" shows the discount
			// with a discount label. Any other type leaves both fields as the recycled row had
			// them.
			if (TextUtils.equals("1", t.getCoupon_type())) {
				coupon_denomination.setText(t.getCoupon_denomination());
				coupon_unit.setText(getResources().getString(R.string.unit));
			} else if (TextUtils.equals("2", t.getCoupon_type())) {
				coupon_denomination.setText(t.getDiscount());
				coupon_unit.setText(getResources().getString(R.string.makerstar_tab4_member_coupon_discount));
			}


		}

		/**
		 * Posts coupon_id to the claim endpoint with a progress dialog shown. Failures fall back
		 * to the default HttpResultHandlerImpl handling.
		 */
		private void getCoupon(final Coupon coupon, final int index) {

			AjaxParams params = new AjaxParams();
			Map<String, String> map = new HashMap<String, String>();
			map.put("coupon_id", coupon.getId());

			params.put("params", RequestParamsUtil.getHttpParams(map, false));

			new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {

					ToastUtil.show(mContext, R.string.makerstar_coupon_receive_success);

                    // The coupon is updated locally instead of reloading the page, so the redraw
                    // at this position switches the button to the go-to-issuer state.
                    coupon.setHas_got("1");
                    redrawListView(index);

				}
			}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.COUPON_GET, params);
		}
	}

}
