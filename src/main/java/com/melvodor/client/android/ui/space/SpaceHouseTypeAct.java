/*
 * Shows the house types offered at one location and sends a tap on a type's button to the matching
 * booking screen. initData reads the location_id and fromOrderReserveUrl extras, binds an empty
 * list to the adapter and posts one request. On business success the list is replaced with the
 * response's data.houseTypeList and the adapter redraws. On a business failure or connection
 * error, a retry listener is registered that resets the request state and repeats the same
 * request. The adapter's click handler reads the activity's location_id and fromOrderReserveUrl
 * when the tap happens, not when the row is drawn.
 */
package com.melvodor.client.android.ui.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.SpaceHouseType;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewForScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SpaceHouseTypeAct extends BaseAct {

	@ViewInject(id = R.id.house_list)
	private ListViewForScrollView house_list;
	
	/**
	 * Taken from the launching intent, or null if the extra is absent. It is sent as the only
	 * request parameter and passed on to both booking screens.
	 */
	private String location_id;
	/**
	 * Path segment placed between Config.REQ_URL_REQ and the query string of the reservation URL
	 * built in the adapter; it is also forwarded unchanged as an extra.
	 */
	private String fromOrderReserveUrl;
	/**
	 * Backing list shared with mAdapter. It is only changed in place and never reassigned after
	 * initData, so the adapter always renders this same instance.
	 */
	private List<SpaceHouseType> mList;
	private SpaceHouseAdapter mAdapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_space_house_type);
	}
	
	@Override
	protected void initData() {
		initLeftIv();
		
		// The list and adapter exist before the request is sent, so the success callback always
		// has a list to fill and an adapter to notify.
		mList = new ArrayList<SpaceHouseType>();
		mAdapter = new SpaceHouseAdapter(this, R.layout.item_house_type, mList);
		house_list.setAdapter(mAdapter);
		
		location_id = getIntent().getStringExtra("location_id");
		fromOrderReserveUrl = getIntent().getStringExtra("fromOrderReserveUrl");
		getHouseTypeList();
	}
	
	/**
	 * Wraps location_id in a map, encodes it through RequestParamsUtil into a single "params"
	 * field and POSTs it to GET_HOUSE_TYPE_LIST with no progress dialog and no toast.
	 */
	private void getHouseTypeList(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("location_id", location_id);
		
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            	setRequestSuccess();
            	// A response without a data object leaves the current rows unchanged. If parsing
            	// houseTypeList yields null, the list is still cleared and ends up empty.
            	JSONObject json = resp.optJSONObject("data");
				if(json != null){
					Type listType = new TypeToken<List<SpaceHouseType>>(){}.getType();
					List<SpaceHouseType> list = new Gson().fromJson(json.optString("houseTypeList"), listType);
					// Clearing before adding replaces the rows instead of appending, so a retried
					// request never duplicates entries.
					mList.clear();
					if(list != null){
						mList.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
				}
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
            	// Each retry calls setRequestInit before resending, and it reuses the current
            	// location_id.
            	setRequestFailure(new BaseAct.RefreshListener() {
            		@Override
            		public void onRefresh() {
            			setRequestInit();
            			getHouseTypeList();
            		}
            	});
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                    	setRequestInit();
                    	getHouseTypeList();
                    }
                });
                super.onConnectError(extras);
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.GET_HOUSE_TYPE_LIST, params);
		
	}

	@Override
	protected void initEvent() {	
		
	}
	
	public class SpaceHouseAdapter extends CommonAdapter<SpaceHouseType> {
		private Context mContext;

		public SpaceHouseAdapter(Context context, int layoutId, List<SpaceHouseType> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final SpaceHouseType spaceHouseType) {
			ImageView house_image = (ImageView)holder.getView(R.id.house_image);
			TextView house_name = (TextView)holder.getView(R.id.house_name);
			TextView house_count = (TextView)holder.getView(R.id.house_count);
			TextView house_price = (TextView)holder.getView(R.id.house_price);
			ImageView btn_go= (ImageView)holder.getView(R.id.btn_go);
			View item_line = holder.getView(R.id.item_line);
			
			// The divider view is hidden on every row, whatever its type.
			item_line.setVisibility(View.INVISIBLE);
			house_name.setText(spaceHouseType.getTypename());
			
			// Type codes "0" to "3" choose the icon; any other code sets no image on this call.
			if(TextUtils.equals(spaceHouseType.getType(), "0")){
				house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type0));
			}else if(TextUtils.equals(spaceHouseType.getType(), "1")){
				house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type1));
			}else if(TextUtils.equals(spaceHouseType.getType(), "2")){
				house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type2));
			}else if(TextUtils.equals(spaceHouseType.getType(), "3")){
				house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type3));
			}
			
			// Type "3" shows no count and shows the first price with the suffix "起". Type "0"
			// shows "剩余N个" plus the same suffixed price. Every other type shows the count and the
			// price without the suffix. For example, price "100" and unit "元/天" give "100元/天起" for
			// type "3" and "100元/天" for type "1". Only the first entry of prices is used; if
			// prices is null or empty, the price text is not set.
			if(TextUtils.equals(spaceHouseType.getType(), "3")){
				house_count.setText("");
				if(spaceHouseType.getPrices()!=null && !spaceHouseType.getPrices().isEmpty()){
					house_price.setText(spaceHouseType.getPrices().get(0).getPrice() + spaceHouseType.getPrices().get(0).getUnit() + "起");
				}
			}else if(TextUtils.equals(spaceHouseType.getType(), "0")){
				house_count.setText("剩余"+spaceHouseType.getTotalUsable()+"个");
				if(spaceHouseType.getPrices()!=null && !spaceHouseType.getPrices().isEmpty()){
					house_price.setText(spaceHouseType.getPrices().get(0).getPrice() + spaceHouseType.getPrices().get(0).getUnit() + "起");
				}
			}else{
				house_count.setText("剩余"+spaceHouseType.getTotalUsable()+"个");
				if(spaceHouseType.getPrices()!=null && !spaceHouseType.getPrices().isEmpty()){
					house_price.setText(spaceHouseType.getPrices().get(0).getPrice() + spaceHouseType.getPrices().get(0).getUnit());
				}
			}
			
			// Login is checked first. Type "3" opens MeetingList2Act with location_id. Any other
			// type opens StationReserveAct with a URL such as REQ_URL_REQ + "/" +
			// fromOrderReserveUrl + "?is_app=1&location_id=12&rent_type=1".
			btn_go.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!LoginAction.isLogin(mContext)){
						startActivity(LoginAct.class);
						return;
					}
					
					if(TextUtils.equals(spaceHouseType.getType(), "3")){ //会议室
						Intent intent = new Intent(mContext, MeetingList2Act.class);
						intent.putExtra("location_id", location_id);
						startActivity(intent);
					}else{
						Intent in = new Intent(mContext, StationReserveAct.class);
						in.putExtra("url", Config.REQ_URL_REQ + "/" + fromOrderReserveUrl + "?is_app=1&location_id=" + location_id + "&rent_type=1");
						in.putExtra("id", location_id);
						in.putExtra("fromOrderReserveUrl", fromOrderReserveUrl);
						startActivity(in);
					}
					
				}
			});
		}
	}
	
}
