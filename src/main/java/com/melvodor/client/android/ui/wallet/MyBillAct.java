/*
 * Shows the user's bill records as a paged list with pull-to-refresh and load-more. requestData
 * posts the page number held in index with a page size of 20. Its success handler replaces mList
 * on page 0, appends on later pages, and uses the server's totalCount to decide whether the footer
 * keeps loading. onRefresh resets index to 0, and the load listener advances it only while mList
 * is shorter than totalCount. BillAdapter renders each BillEntity with a rounded icon, a signed
 * amount in yuan, a description and a time.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的账单
 */
public class MyBillAct extends BaseAct implements OnRefreshListener {

	@ViewInject(id = R.id.listView)
	ListViewMore listView;
	@ViewInject(id = R.id.tv_no_data)
	View tv_no_data;
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	/**
	 * Image options shared by every row, built once in initData.
	 */
	DisplayImageOptions dio;
	/**
	 * Zero-based page number sent as pageNo; onRefresh resets it and loadNextPage raises it.
	 */
	int index = 0;
	/**
	 * Total record count from the last successful response, compared with mList.size() to stop
	 * paging.
	 */
	int totalCount;
	/**
	 * Rows across all loaded pages; handed to BillAdapter, which is notified after each successful
	 * response.
	 */
	ArrayList<BillEntity> mList = new ArrayList<BillEntity>();
	BillAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill);
	}

	/**
	 * 请求接口
	 * @param showDialog
	 */
	void requestData(boolean showDialog) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", "20");
		map.put("pageNo", index + "");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onConnectError(Bundle extras) {
				// Both failure paths stop the spinner and install a retry that resets the request
				// state and reloads the current index without a dialog.
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(false);
					}
				});
				super.onConnectError(extras);
			}
			
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(false);
					}
				});
				super.onBusinessFail(resp, extras);
			}
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				listView.hideFooterView();
				setRequestSuccess();
				Type listType = new TypeToken<List<BillEntity>>() {
				}.getType();
				// Rows come from data.data and the total from data.totalCount in the response.
				List<BillEntity> list = new Gson().fromJson(resp.optJSONObject("data").opt("data").toString(),
						listType);
				totalCount = resp.optJSONObject("data").optInt("totalCount");// 总数量
				// Page 0 replaces the old rows and later pages append; an empty or null page
				// leaves mList as it was.
				if (null != list && !list.isEmpty()) {
					if (index == 0) {
						mList.clear();
					}
					mList.addAll(list);
				}
				// Example: with totalCount 45 and 20 per page, two pages give 20 and then 40 rows,
				// so the footer keeps loading; the third page brings 45 and the footer is hidden.
				if (mList.size() < totalCount) {
					listView.onLoadingMore();
				} else {
					listView.hideFooterView2();
				}

				// With no rows at all the placeholder replaces the refresh layout; any row brings
				// the list back.
				if (mList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				} else {
					tv_no_data.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(showDialog).showToast(false)
				.sendRequest(Constant.MY_BILL, params);
	}

	@Override
	protected void initData() {
		setRequestInit();
		ViewHelper.setRefreshData(refresh_layout, this);
		// 55dp converted to pixels becomes the corner radius for icons, which are cached in memory
		// and on disk with a fallback drawable on failure.
		int roundPixels = AppUtil.dip2px(this, 55);
		dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(roundPixels)).cacheInMemory(true)
				.showImageOnFail(R.drawable.default_img03).cacheOnDisk(true).build();
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_bill));
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// The right title shows the current year from the device calendar.
		initRightTwo2(year + "", R.color.text_666, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The adapter must exist before the first requestData, whose success handler notifies it.
		adapter=new BillAdapter(this, R.layout.item_bill, mList);

		listView.addFooterView();
		listView.setAdapter(adapter);
		// Only this first load passes true to showDialog; refresh, paging and retry load silently.
		requestData(true);
	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		listView.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				// Paging stops once the loaded rows reach totalCount; otherwise index moves to the
				// next page before the request.
				int count = mList.size();
				if (count >= totalCount) {
					LogUtil.i(TAG, "no more data");
				} else {
					index++;
					requestData(false);
				}
			}

			@Override
			public void loadCurrentPage() {
			}

		});
	}

	@Override
	public void onRefresh() {
		// Refresh goes back to page 0, so a non-empty response clears mList before adding the
		// fresh page.
		index = 0;
		requestData(false);
	}

	/**
	 * Gson fills these fields by name from each element of data.data.
	 */
	class BillEntity {
		String amount;
		/**
		 * 1 is shown with a plus sign; 2 or any other value gets a minus sign.
		 */
		int both_ends;
		String create_time;
		String desc;
		String flow_business_type;
		String icon;
		int pay_type;
		// 0微信 1支付宝 2企业钱包 3个人钱包 4其他 7银联

		public int getBoth_ends() {
			return both_ends;
		}

		public void setBoth_ends(int both_ends) {
			this.both_ends = both_ends;
		}

		public int getPay_type() {
			return pay_type;
		}

		public void setPay_type(int pay_type) {
			this.pay_type = pay_type;
		}

		public String getFlow_business_type() {
			return flow_business_type;
		}

		public void setFlow_business_type(String flow_business_type) {
			this.flow_business_type = flow_business_type;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

	}
	
	class BillAdapter extends CommonAdapter<BillEntity>{

		
		public BillAdapter(Context context, int layoutId, List<BillEntity> datas) {
			super(context, layoutId, datas);
		}
		
		@Override
		public void convert(ViewHolder holder, BillEntity t) {
			ImageView img = holder.getView(R.id.img);
			// Icon paths are joined to Config.IMG_URL_PRE before loading.
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getIcon(), img, dio);
			// The amount is formatted by getShowPrice before the sign is prepended and "元"
			// appended, so both_ends 1 gives "+", then the formatted value, then "元".
			String amount = ViewHelper.getShowPrice(t.getAmount());
			if (t.getBoth_ends() == 1) {
				amount = "+" + amount;
			} else if (t.getBoth_ends() == 2) {
				amount = "-" + amount;
			} else {
				amount = "-" + amount;
			}
			holder.setText(R.id.money, amount + "元");
			holder.setText(R.id.desc, t.getDesc());
			holder.setText(R.id.time, ViewHelper.getDisplayTime(t.getCreate_time()));
		}
		
		/**
		 * Maps pay_type to a dash-prefixed label; codes other than 0 to 4 and 7, such as 5, give
		 * an empty string.
		 */
		public String getPayType( int pay_type){
			String label="";
			switch (pay_type) {
			case 0:
				label="-微信";
				break;
			case 1:
				label="-支付宝";
				break;
			case 2:
				label="-企业钱包";
				break;
			case 3:
				label="-个人钱包";
				break;
			case 4:
				label="-其他";
				break;
			case 7:
				label="-银联";
				break;
			default:
				break;
			}
			return label;
		}
		
	}
}
