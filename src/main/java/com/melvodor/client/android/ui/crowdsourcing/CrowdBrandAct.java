/*
 * Searches brand entries by keyword and shows them in a list, where tapping a row opens a detail
 * screen for that entry. The screen reads an id and a keyword from its launching intent. It then
 * posts them with a page number, a page size of 20 and the app's stored location to the brand
 * endpoint. The JSON "data" array is parsed into Brandentity objects in mList, the list that the
 * adapter also holds. The search button restarts at page 0, so its results replace the current
 * rows.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Brandentity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.v2.ResourceDetailV2Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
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
 * 品牌设计对方
 * @Class Name CrowdBrandAct
 */
public class CrowdBrandAct extends BaseAct {
	
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.serach)
	Button search;
	BrandAdapter adapter;
	@ViewInject(id =R.id.brand_edit)
	EditText brand_edit;
	/**
	 * id comes from the intent and goes with every request; content is the last keyword that was
	 * searched.
	 */
	String content,id;
	/**
	 * The adapter gets this same list instance, so rows change by editing it in place and then
	 * calling notifyDataSetChanged.
	 */
	List<Brandentity> mList;
	/**
	 * Sent as pageNo; the value 0 also tells the response handler to clear the old rows first.
	 */
	int index;
	User user = App.getInstance().user;
	private DisplayImageOptions options;

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_brand_design);
		brand_edit = (EditText)findViewById(R.id.brand_edit);
		search = (Button)findViewById(R.id.serach);
		mList = new ArrayList<>();
		initLeftIv();
		initTextTitle("卡片设计");
		// Images are cached in memory and on disk, and one default drawable covers empty, failed
		// and loading states; the corner radius is 5dp turned into pixels for this screen.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.img_default01)
		.showImageOnFail(R.drawable.img_default01)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(this,5f)))
		.showImageOnLoading(R.drawable.img_default01)
		.cacheOnDisk(true)
		.build();
		setRequestInit();
	}

	@Override
	protected void initData() {
		setRequestInit();
		// The keyword extra is put into the edit box so that the first request searches for it.
		id = getIntent().getStringExtra("id");
		content = getIntent().getStringExtra("content");
		Log.e(TAG, "content ======="+content);
		brand_edit.setText(content);
		adapter = new BrandAdapter(this, R.layout.item_brand_design, mList);
		listView.setAdapter(adapter);
		requestData();	
	}

	private void requestData(){
		// A blank box keeps the previous keyword, so clearing the field and searching repeats the
		// last search rather than searching for nothing.
		String ct = brand_edit.getText().toString();
		if(!TextUtils.isEmpty(ct)){
			content= ct;
		}
		AjaxParams params = new AjaxParams();
		 Map<String ,String> map = new HashMap<>();
		 map.put("id", id);
		 map.put("keyConent", content);
		 map.put("pageSize", "20");
		 map.put("pageNo",index+"");
		 map.put("lat", App.lat+"");
		 map.put("lng", App.lng+"");
		// The whole map goes out as one "params" form field, encoded by RequestParamsUtil.
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				Log.e(TAG, "s===="+resp.optString("data"));
				// A TypeToken keeps the generic List type, so Gson builds Brandentity elements; a
				// null result is handled by the checks below.
				Type resultType = new TypeToken<List<Brandentity>>() {}.getType();
				List<Brandentity> list =new Gson().fromJson(resp.optString("data"), resultType); 
				LogUtil.e(TAG, "list==========="+(list == null ? 0 : list.size()));
				// Page 0 replaces the rows and later pages append, so a fresh search with no
				// result empties the list.
				if(index==0){
					mList.clear();
				}
				if(list!=null&&list.size()>0){
					mList.addAll(list);
				}
				adapter.notifyDataSetChanged();
			}

		}).configMethod(CommonHttp.Method.POST)
		.showDialog(false).sendRequest(Constant.BRAND, params);
	}
	
	
	/**
	 * One static loader serves every row of every adapter instance.
	 */
	static ImageLoader imageLoader=ImageLoader.getInstance();

	/**
	 * Fills one list row from one Brandentity: its name, category, address, a shortened distance
	 * and an image.
	 */
	public static class BrandAdapter extends CommonAdapter<Brandentity>{

		public BrandAdapter(Context context, int layoutId,
				List<Brandentity> datas) {
			super(context, layoutId, datas);
			
		}

		@Override
		public void convert(com.melvodor.client.android.util.ViewHolder holder,
				Brandentity t) {
			
			holder.setText(R.id.brand_title, t.getName());
			holder.setText(R.id.brand_content, t.getCategory());
			holder.setText(R.id.brand_position, t.getAddress());
			String s = t.getDistance();
			if(!TextUtils.isEmpty(s)){
				// keep one digit after the decimal point
				int end= s.indexOf(".");
				// For example, "3.14159" has its dot at 1, so end is 3 and the text becomes "3.1".
				// "3." gives end 3, which is past its length of 2, so it stays as it is, and text
				// with no dot is also left unchanged.
				if(end >= 0){
					end = end+2;
					if(end <= s.length()){
						s=s.substring(0, end);
					}
				}
			}
			holder.setText(R.id.brand_distance, s+"km");
			ImageView iv = (ImageView) holder.getView(R.id.brand_image);
			// The entry's url is relative, so the configured prefix is added before loading.
			imageLoader.displayImage(Config.IMG_URL_PRE+t.getUrl(),iv, new ImageListener());
			
		}
		
	}
	
	
	@Override
	protected void initEvent() {
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Extra quick taps are ignored, and the page resets to 0 so a new keyword starts a
				// fresh list.
				if(!AppUtil.isFastClick()){
					index=0;
					requestData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int p, long arg3) {
				
				if(!AppUtil.isFastClick()){
					Intent it = new Intent(CrowdBrandAct.this, ResourceDetailV2Act.class);
					// The position p indexes mList directly, since it is the same list the adapter
					// shows.
					it.putExtra("id", mList.get(p).getId());
					startActivity(it);
				}
				
			}
		});
		
	}

}
