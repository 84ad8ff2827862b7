/*
 * Shows sites grouped by city. Cached city and first-page site JSON from SharedPreferences is
 * drawn at once, then the city list is fetched again. Parsing cities builds a row of city tiles in
 * the list header and requests page zero of sites for the first city. Tapping a tile, paging at
 * the list end and pull-to-refresh all call requestData using the shared fields start (page) and
 * index (selected city). The flags get_city_data and get_site_data keep the failure screen from
 * replacing data already shown.
 */
package com.melvodor.client.android.ui.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.melvodor.client.android.widget.VpSwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Tab1SiteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Preferences file holding the raw JSON of the last city response and of the first city's
	 * first site page.
	 */
	private static final String PRE_SITE_NAME = "home_site_data";
	private static final String PRE_DATA_SITE = "site_data";
	private static final String PRE_DATA_CITY = "city_data";
	@ViewInject(id = R.id.refresh_layout)
	private VpSwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.site_list)
	private ListViewMore site_list;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;
	
	private SharedPreferences mPreferences;
	private LayoutInflater inflater;
	
	private LinearLayout grid;
	
	/**
	 * Zero-based page number sent as pageNo. Tile clicks, refresh and city parsing reset it to 0,
	 * loadNextPage raises it, and failed requests lower it again.
	 */
	private int start = 0;
	/**
	 * Position in cityList of the selected city, used by paging, refresh and retry.
	 */
	private int index = 0;
	private boolean once;
	/**
	 * Set once city or site data has been shown, from cache or network, so later failures keep
	 * that content instead of showing the failure view.
	 */
	private boolean get_city_data, get_site_data;
	
	private SiteAdapter mAdapter;
	private List<Site> mList;
	private List<City> cityList;
	
	/**
	 * totalCount from the last site response; paging stops once the adapter holds this many items.
	 */
	private int total_count;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab1_site, container, false);
		
	}

	/**
	 * Inflated without a parent; parseCityResult gives grid its layout params and fills it with
	 * one tile per city.
	 */
	View initHeaderView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tool_header, null);
		grid = (LinearLayout) view.findViewById(R.id.grid);
		return view;
	}
	
	@Override
	protected void initData() {
		setRequestInit();
		
		ViewHelper.setRefreshData(refresh_layout, this);
		
		mPreferences = getActivity().getSharedPreferences(PRE_SITE_NAME, Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(getActivity());
		cityList = new ArrayList<City>();
		mList = new ArrayList<Site>();
		mAdapter = new SiteAdapter(getActivity(), R.layout.item_site, mList);
		site_list.addFooterView();
		// The header is added before setAdapter, which older ListView versions require, and it
		// shifts every site row down by one position.
		site_list.addHeaderView(initHeaderView());
		site_list.setAdapter(mAdapter);
		// Cached responses are parsed before the network call so content appears at once, and the
		// flags are set first so a failing request leaves it in place.
		String cityData = mPreferences.getString(PRE_DATA_CITY, null);
		String siteData = mPreferences.getString(PRE_DATA_SITE, null);
		if(StringUtil.isNotEmpty(cityData)){
			get_city_data = true;
			parseCityResult(JSONUtil.toJsonObject(cityData));
		}
		if(StringUtil.isNotEmpty(siteData)){
			get_site_data = true;
			parseSiteResult(JSONUtil.toJsonObject(siteData));
		}
		// When cached cities exist, parseCityResult has already requested sites for the first
		// city; a successful fetch here parses again and requests again.
		getCityList();
	}
	
	@Override
	protected void initEvent() {
		site_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the city header
				if (position < 1 || position > mList.size()) {
					return;
				}
				Site site = mList.get(position - 1);
				// Type "0" opens the space detail screen, "1" opens the apartment screen with the
				// name as title; any other value does nothing.
				if(TextUtils.equals("0", site.office_space_type)){
					Intent intent = new Intent(getActivity(), SpaceDetailV3Act.class);
					intent.putExtra("id", site.location_id);
					startActivity(intent);
				}else if(TextUtils.equals("1", site.office_space_type)){
					Intent intent = new Intent(getActivity(), ApartmentAct.class);
					intent.putExtra("id", site.location_id);
					intent.putExtra("title", site.location_name);
					startActivity(intent);
				}
			}
		});
		site_list.setLoadListener(new ListViewMore.onLoadListener() {
			
			@Override
			public void loadNextPage() {
				// Compares loaded rows with totalCount from the last response, e.g. 20 loaded of
				// 45 goes on, 45 of 45 stops.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
					return;
				}

				// Incremented before the request; the failure handlers in requestData undo it so
				// the same page is asked for next time. With 20 loaded, start goes from 0 to 1 and
				// pageNo "1" is sent.
				start ++;
				requestData(cityList.get(index).city_id);
			}
			
			@Override
			public void loadCurrentPage() {
				/** 刷新当前页数据，这个方法必须实现，若无需使用，则留空 */
			}
		});
	}
	
	private void getCityList(){
		AjaxParams params=new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The raw response is saved before parsing so the next launch can draw cities
				// without waiting for the network.
				mPreferences.edit().putString(PRE_DATA_CITY, resp.toString()).commit();
				parseCityResult(resp);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				// A retry screen appears only when no cached cities were shown; its retry restarts
				// the whole city fetch.
				if(!get_city_data){
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							getCityList();
						}
					});
				}
			}
			
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				if(!get_city_data){
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							getCityList();
						}
					});
				}
			}

		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.SITE_GET_CITYS, params);
	} 
	
	protected void parseCityResult(JSONObject resp){
		if(resp != null){
			// A TypeToken carries the generic List<City> type that erasure would otherwise lose.
			Type listType = new TypeToken<List<City>>(){}.getType(); 
			List<City> list = new Gson().fromJson(resp.optString("data"), listType);
			// Cleared before the empty check, so an empty or missing "data" array leaves no
			// cities, keeps the old tiles and sends no site request.
			cityList.clear();
			if (list == null || list.isEmpty()) {
				return;
			}
			cityList.addAll(list);
			int size = list.size();
			int w = DensityUtil.dip2px(getActivity(), 100);
			int h = DensityUtil.dip2px(getActivity(), 110);
			int spaceWidht = DensityUtil.dip2px(getActivity(), 8);
			// One gap before each tile plus one trailing, e.g. 3 cities give 3*100 + 4*8 = 332dp,
			// converted to pixels.
			int widht = size*w + (size+1)*spaceWidht; 
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widht, h);
			params.topMargin = DensityUtil.dip2px(getActivity(), 30);
			grid.setLayoutParams(params);
			grid.setPadding(0, 0, DensityUtil.dip2px(getActivity(), 14), 0);
			// Every parse selects the first city and restarts paging, matching the first-page
			// cache written in requestData.
			cityList.get(0).isSelect = true;
			index = 0;
			start = 0;
			grid.removeAllViews();
			for(int i = 0; i < cityList.size(); i++){
				View view = inflater.inflate(R.layout.item_site_type, grid, false);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
				ll.leftMargin = spaceWidht;
				view.setLayoutParams(ll);
				final ImageView img_bg = (ImageView) view.findViewById(R.id.img_bg);
				ImageView mask_bg = (ImageView) view.findViewById(R.id.mask_bg);
				TextView site_zn = (TextView) view.findViewById(R.id.site_zn);
				TextView site_en = (TextView) view.findViewById(R.id.site_en);
				City city = cityList.get(i);
				site_zn.setText(city.name);
				site_en.setText(city.spell_name);
				if (getActivity() != null) {
					Glide.with(getActivity()).load(Config.IMG_URL_PRE + city.image).centerCrop()
						.crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
						.into(new SimpleTarget<GlideDrawable>() {
							@Override
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> glideAnimation) {
								img_bg.setImageDrawable(resource);
							}
						});
				}
				// The selected tile shows its image unmasked; every other tile gets the team_bg
				// overlay.
				if(city.isSelect){
					mask_bg.setVisibility(View.GONE);
				}else{
					mask_bg.setBackgroundResource(R.drawable.team_bg);
					mask_bg.setVisibility(View.VISIBLE);
				}
				
				grid.addView(view, i);
				// The tag holds the tile's position. The click loop reaches masks by grid child
				// index, which matches cityList because each tile is added at index i.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer position = (Integer) v.getTag();
						// Switching city restarts at page zero, so parseSiteResult replaces the
						// list instead of appending.
						start = 0;
						index = position;
						for(int i = 0; i < cityList.size(); i++){
							ImageView v1 = (ImageView) grid.getChildAt(i).findViewById(R.id.mask_bg);
							if(i == position){
								v1.setVisibility(View.GONE);
							}else{
								v1.setBackgroundResource(R.drawable.team_bg);
								v1.setVisibility(View.VISIBLE);
							}
						}
						requestData(cityList.get(index).city_id);
					}
				});
			}
			
			// Loads page zero of the first city, which is the selected one after every parse.
			requestData(cityList.get(0).city_id);
		}	
	}
	
	private void requestData(String city_id){
		AjaxParams params=new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("city_id",city_id);
		// pageNo comes from the shared start field at the moment of sending; page size is fixed at
		// 20.
		map.put("pageNo", start+"");
		map.put("pageSize", "20");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				get_site_data = true;
				// Only the first city's first page is cached, the same page initData shows before
				// the network answers.
				if(index == 0 && start == 0){
					mPreferences.edit().putString(PRE_DATA_SITE, resp.toString()).commit();
				}
				parseSiteResult(resp);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// Rolls back the increment from loadNextPage; the guard keeps start at zero when a
				// first page fails.
				if(start > 0){
					start --;
				}
				// Retry resends for whichever city is selected when the retry runs, using the
				// current start.
				if(!get_site_data){
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							requestData(cityList.get(index).city_id);
						}
					});
				}
			}
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				if(start > 0){
					start --;
				}
				if(!get_site_data){
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							requestData(cityList.get(index).city_id);
						}
					});
				}
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_LOCATION_LIST_BY_CITY, params);
	}

	protected void parseSiteResult(JSONObject resp){
		// Called before the null checks, so a cached or network response always ends the request
		// state, even one without a usable "data" object.
		setRequestSuccess();
		
		if(resp != null){
			JSONObject json = resp.optJSONObject("data");
			if(json != null){
				Type listType = new TypeToken<List<Site>>(){}.getType(); 
				// Items sit in a nested "data" array inside the outer "data" object, next to
				// totalCount.
				List<Site> list = new Gson().fromJson(json.optString("data"), listType);
				total_count = json.optInt("totalCount"); 
				// Page zero replaces the list; later pages append to it.
				if (start == 0) {
					mList.clear();
				}
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// The footer keeps loading while fewer than totalCount rows are loaded; otherwise
				// it is hidden, e.g. 40 of 45 keeps it, 45 of 45 hides it.
				if (mList.size() < total_count) {
					site_list.onLoadingMore();
                } else {
                	site_list.hideFooterView2();
                }
				
				// The empty text is shown only when no rows are loaded after parsing.
				if(mList.size() <= 0){
					list_empty.setVisibility(View.VISIBLE);
				}else{
					list_empty.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onRefresh() {
		// Refresh reloads page zero of the selected city rather than the city list itself.
		start = 0;
		// cities not loaded yet, nothing to refresh
		if (cityList.isEmpty()) {
			ViewHelper.setRefreshing(refresh_layout, false);
			return;
		}
		requestData(cityList.get(index).city_id);
	}

	/**
	 * Binds one Site to an item_site row: picture, name, the three scores and the address.
	 */
	public class SiteAdapter extends CommonAdapter<Site>
	{

		public SiteAdapter(Context context, int layoutId, List<Site> datas)
		{
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Site t)
		{
			ImageView item_site_img = holder.getView(R.id.item_site_img);
			TextView item_site_name = holder.getView(R.id.item_site_name);
			TextView item_site_score = holder.getView(R.id.item_site_score);
			TextView item_site_address = holder.getView(R.id.item_site_address);
			
			// Image loading is skipped when the fragment has no activity, as Glide needs one here.
			if (getActivity() != null) {
				Glide.with(getActivity()).load(Config.IMG_URL_PRE + t.pic)
					.crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.error(R.drawable.img_default01).placeholder(R.drawable.img_default01)
					.into(item_site_img);
			}
			item_site_name.setText(t.location_name);
			// The three scores share one line, labelled environment, service and transport.
			item_site_score.setText("环境:" + t.environment_score + "    服务:" + t.service_score + "    交通:" + t.transportation_score);
			item_site_address.setText(t.address);
		}
	}
	
	/**
	 * Filled by Gson from JSON keys of the same names; every field is kept as a string, scores
	 * included.
	 */
	public class Site{
		public String location_id;
        public String location_name;
        public String pic;
        public String address;
        public String environment_score;
        public String transportation_score;
        public String service_score;
        public String office_space_type;
	}
	
	public class City{
		/**
		 * Not read from the response by the shown code; parseCityResult sets it true only for the
		 * first city, and tile clicks leave it unchanged.
		 */
		public boolean isSelect = false;
		
		public String city_id;
        public String name;
        public String spell_name;
        public String image;
    
	}
}
