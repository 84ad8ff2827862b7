/*
 * Shows the rooms of one lodging, grouped by room type, and returns the one the user picks to the
 * calling screen. The lodging id comes from the launching intent and is POSTed to the server. The
 * "data" array in the reply is parsed into mList. mList is the one model shared by rendering,
 * tapping and saving: taps change the select flags in mList and then rebuild every view from it.
 * The save button reads the selected entry back out of mList and returns it as the activity
 * result.
 */
package com.melvodor.client.android.ui.mainv3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.FlowLayout;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ApartRoomList2Act extends BaseAct implements View.OnClickListener{
	
	/**
	 * Holds the parsed room types. Selection lives here in each house's select flag, not in the
	 * views, because the views are thrown away and rebuilt on every tap.
	 */
	private List<NameType> mList;
	private LayoutInflater mInflater;
	private String lodging_id;
	@ViewInject(id=R.id.room_container)
	private ViewGroup room_container;
	
	@Override
	protected void initView() {	
		setContentView(R.layout.activity_apartment_room2);
		
		
	}
	
	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("选择房间");
		mInflater=LayoutInflater.from(ApartRoomList2Act.this);
		// Passed unchanged as the only request field, so a missing extra sends a null lodging_id.
		lodging_id=getIntent().getStringExtra("lodging_id");
		getData();
		
	}
	
	
	private void getData() {
		
		Map<String ,Object> map = new HashMap<String, Object>();
		AjaxParams params=new AjaxParams();
		map.put("lodging_id", lodging_id);
		// The whole map is packed into a single "params" form field by RequestParamsUtil.
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){

			@Override
			public void onBusinessSuccess(JSONObject jsonRet, Bundle extObj) {
				JSONArray ja=jsonRet.optJSONArray("data");
				// With a missing or empty array, mList stays null and nothing is drawn, so saving
				// then only shows the "not selected" toast.
				if (ja!=null&&ja.length()>0) {
					
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds NameType objects rather than plain maps.
					Type collectionType = new TypeToken<List<NameType>>(){}.getType();
					mList = new Gson().fromJson(ja.toString(), collectionType);
					showRoom(mList);
				}
				
			}
			
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_HOUSE_TYPE_BY_LODGING_ID2, params);
	}

	
	/**
	 * 显示房间
	 */
	@SuppressLint("NewApi")
	protected void showRoom(List<NameType> list) {
		
		if (room_container!=null) {
			// Clears the old rows first, because showRoom runs again after every tap and would
			// otherwise append a second copy of every row.
			room_container.removeAllViews();
		}
		for (int i = 0; i < list.size(); i++) {
			// 添加一行 房间类型
			NameType nameType = list.get(i);
			
			// The row is inflated without attaching and then added, so it takes its layout params
			// from the container.
			View view = mInflater.inflate(R.layout.tag_item,
					room_container, false);
			room_container.addView(view);

			// 设置 房间类型 name
			TextView tv_tag_type = (TextView) view
					.findViewById(R.id.tv_tag_type);
			tv_tag_type.setText(nameType.typename);

			FlowLayout fl_tag_root = (FlowLayout) view
					.findViewById(R.id.fl_tag_root);

			// 设置 该房间类型下的详细 房间列表
			List<NameType.HouseType> house_list = nameType.house_list;
			if (house_list != null) {
				for (int j = 0; j < house_list.size(); j++) {
					NameType.HouseType houseType = house_list.get(j);

					TextView tv = (TextView) mInflater.inflate(
							R.layout.tag_item_text, fl_tag_root, false);
					fl_tag_root.addView(tv);

					tv.setText(houseType.house_no);

					int showColor = Color.parseColor("#6edd38");

					// These labels get no tag and no click listener, so they can never be
					// selected. Any other status, including null, is treated as selectable.
					if (TextUtils.equals("1", houseType.room_status)) {// 已入住
						tv.setEnabled(false);
						tv.setBackground(getTagViewBackground2(ApartRoomList2Act.this));
						tv.setTextColor(Color.parseColor("#999999"));
					} else {

						// The tag carries only the type id and house id, which are the two keys
						// roomClickListener uses to find this house in mList.
						RoomHouse rh = new RoomHouse();
						rh.house_type_id = nameType.house_type_id;
						rh.house_id = houseType.house_id;

						tv.setEnabled(true);
						tv.setTag(rh);

						tv.setBackground(getTagViewBackground(ApartRoomList2Act.this,
								showColor));
						tv.setTextColor(getTagViewColor(ApartRoomList2Act.this,
								showColor));

						// The selected state comes from the model flag, so a selection survives
						// the rebuild that follows each tap.
						tv.setSelected(houseType.select);
						tv.setOnClickListener(roomClickListener);
						if(houseType.select){
							System.out.println("=============="+houseType.house_no);
						}

					}

				}
			}
		}

	}
	
	/**
	 * 设置 房间标签背景（选中时填充，未选中时描边）
	 */
	public Drawable getTagViewBackground(Context context, int color) {

		int radius = AppUtil.dip2px(context, 15);
		int strokeWidth = AppUtil.dip2px(context, 1);

		GradientDrawable gd1 = new GradientDrawable();

		gd1.setColor(color);
		gd1.setCornerRadius(radius);

		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, and the empty state set matches
		// every view, so it must be added last. A selected label gets the filled shape, and any
		// other label gets the white shape with a colored outline.
		sld.addState(new int[] { android.R.attr.state_selected }, gd1);

		GradientDrawable gd2 = new GradientDrawable();

		gd2.setColor(Color.WHITE);

		gd2.setStroke(strokeWidth, color);

		gd2.setCornerRadius(radius);

		sld.addState(new int[] {}, gd2);

		return sld;
	}
	
	/**
	 * Used for occupied rooms: it has a single grey state with a same-colored stroke, so it keeps
	 * the same rounded size as the selectable labels.
	 */
	public Drawable getTagViewBackground2(Context context) {

		int radius = AppUtil.dip2px(context, 15);
		int strokeWidth = AppUtil.dip2px(context, 1);

		GradientDrawable gd1 = new GradientDrawable();

		gd1.setColor(Color.parseColor("#eeeeee"));
		gd1.setCornerRadius(radius);
		gd1.setStroke(strokeWidth, Color.parseColor("#eeeeee"));

		StateListDrawable sld = new StateListDrawable();

		sld.addState(new int[] {}, gd1);

		return sld;
	}
	
	/**
	 * 设置 房间标签字体颜色（选中时白色）
	 */
	public ColorStateList getTagViewColor(Context context, int color){
		
		// Uses the same first-match order as the background: a selected label gets white text on
		// its fill, and otherwise the text takes the outline color.
		int[][] states=new int[][]{{android.R.attr.state_selected }, {} };
		int[] colors=new int[]{context.getResources().getColor(R.color.white), color};
		return new ColorStateList(states, colors);
	}
	
	@Override
	protected void initEvent() {

		findViewById(R.id.tv_save_room).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_room:
			
			// has_select stays false unless some house in mList has its select flag set.
			boolean has_select=false;
			RoomHouse rh=new RoomHouse();
			if (mList!=null&&!mList.isEmpty()) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).house_list == null) {
						continue;
					}
					for (int j = 0; j < mList.get(i).house_list.size(); j++) {
						
						if (!mList.get(i).house_list.get(j).select) {
							continue;
						}
						
						has_select=true;
						rh.house_id=mList.get(i).house_list.get(j).house_id;
						rh.house_no=mList.get(i).house_list.get(j).house_no;
						rh.typename=mList.get(i).typename;
						rh.house_type_id=mList.get(i).house_type_id;
						// This break leaves only the inner loop. roomClickListener clears every
						// other flag, so at most one house is selected and the scan still finds
						// that one.
						break;
					}
				}
			}
			
			if(has_select)
			{
				
				Intent intent=new Intent();
				intent.putExtra("house_id", rh.house_id);
				intent.putExtra("house_no", rh.house_no);
				intent.putExtra("typename", rh.typename);
				intent.putExtra("house_type_id", rh.house_type_id);
				// The caller receives the four extras through onActivityResult.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.show(this, "您还未选择房间");
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Carries a chosen house. Label tags fill only the two ids, while the save path fills all four
	 * fields.
	 */
	public class RoomHouse {

		public String house_id;
		public String house_no;
		public String typename;
		public String house_type_id;

	}
	
	/**
	 * Gson target for each entry of "data", so the field names must match the JSON keys. select is
	 * false unless the JSON supplies it, and is then toggled locally.
	 */
	public class NameType {
		public String typename;
		public String house_type_id;

		public List<HouseType> house_list;

		public class HouseType {
			public String house_no;
			public String house_id;
			public String room_status;
			public boolean select;
		}

	}

	/**
	 * Enforces single selection: the tapped house flips its flag and every other house is set
	 * false. Example: with A selected, tapping B gives A false and B true, and tapping B again
	 * leaves nothing selected.
	 */
	private View.OnClickListener roomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			RoomHouse rh = (RoomHouse) v.getTag();

			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).house_list == null) {
					continue;
				}
				for (int j = 0; j < mList.get(i).house_list.size(); j++) {

					// A house counts as the tapped one only when both the type id and the house id
					// match.
					if (TextUtils.equals(rh.house_type_id, mList.get(i).house_type_id)
							&& TextUtils.equals(rh.house_id,
									mList.get(i).house_list.get(j).house_id)) {

						mList.get(i).house_list.get(j).select = !mList.get(i).house_list
								.get(j).select;
					} else {
						mList.get(i).house_list.get(j).select = false;
					}
				}
			}

			showRoom(mList);

		}
	};
	
}
