/*
 * Builds the grid of shortcut menu items and keeps it filled from stored JSON. shortCuntData turns
 * a list of type codes into fixed menu entries, saves them as {"data":[...]} under
 * "more_data_FAST" and then calls initGridMenuView. initGridMenuView chooses between the per-user
 * and shared stored lists, parses the chosen one into fastList, appends an "All" entry and
 * attaches a new adapter. initGridMenuViewV3 fills fastList from a bundled asset instead. fastList
 * is shared state: the adapter reads it on every call, and fillTheme writes remote icon paths into
 * it, so fillTheme only has an effect after one of the init methods has built the list and the
 * adapter.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.MenuEntity;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastMenuUtils {
	GridView container;
	Context mCtx;
	/**
	 * Replaced as a whole on each successful init call; the adapter and fillTheme read whatever
	 * list is current.
	 */
	List<MenuEntity> fastList;
	/**
	 * Set only by the init methods; fillTheme calls notifyDataSetChanged on it.
	 */
	FastMemuAdapter fastMemuAdapter;
	SharedPreferences dataPreferences;

	/**
	 * The container receives both the adapter and, as its tag, the current menu list.
	 */
	public FastMenuUtils(Context ctx, GridView container) {
		mCtx = ctx;
		this.container = container;
		// The keys used here are "more_data_FAST" for the shared
		// list and "more_data_login" for the per-user list.
		dataPreferences = ctx.getSharedPreferences("more_data", Context.MODE_PRIVATE);

	}

	/**
	 * Expects a JSON array of objects with a "type" field. For example,
	 * [{"type":"2"},{"type":"9"}] stores two entries: repair with categoryId "4" and industry
	 * channel with categoryId "15". Order is kept. Codes not handled below, such as "15" or "99",
	 * are dropped. A null or empty string, or an empty list, stores nothing and leaves the grid as
	 * it is. The categoryId differs from the type code (type "1" gives categoryId "7"), and
	 * fillName uses the categoryId to label the cell.
	 */
	public void shortCuntData(String data) {
		if (!StringUtil.isEmpty(data)) {
			Type listType = new TypeToken<List<ShortEntity>>() {
			}.getType();
			Gson gson = new Gson();
			List<ShortEntity> list = gson.fromJson(data, listType);
			if (list != null && !list.isEmpty()) {
				ViewHelper.getFromAssets(mCtx, "function_data.txt");
				// The array is wrapped under "data" because initGridMenuView reads exactly that
				// key with optString("data").
				JSONObject jo = new JSONObject();
				JSONArray jsonArray1 = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					String type = list.get(i).getType();
					// Each branch sets the same six keys, so every stored entry parses into a
					// MenuEntity with name, icon, category and target screen. Icon values are
					// drawable names, resolved later with getIdentifier.
					if (TextUtils.equals("1", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.move_office_title));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_office");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.good_service));
						JSONUtil.putJsonString(jo1, "categoryId", "7");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v2.MoveOfficeAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("2", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.repair_title));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_repair");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "4");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.property.RepairSelectTypeAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("3", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.open_door));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_oprendoor");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "1");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.property.RepairSelectTypeAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("4", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.community_title));
						JSONUtil.putJsonString(jo1, "icon", "ico_manager");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "6");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.mainv4.CommunityManagerAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("5", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.meeting_order_title));
						JSONUtil.putJsonString(jo1, "icon", "ovu_index_ico_meeting");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "2");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.mainv4.CommunityManagerAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("6", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.vistor_title));
						JSONUtil.putJsonString(jo1, "icon", "index_icn_fangke");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "3");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v3.LocationVisitorAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("7", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.order_title));
						JSONUtil.putJsonString(jo1, "icon", "index_icn_canguan");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "5");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v3.LocationAppointmentAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("8", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.product_service));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_product");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "8");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v2.ResourceListAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("9", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.industry_channel));
						JSONUtil.putJsonString(jo1, "icon", "ovu_index_ico_channel");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "15");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.mainv4.AllChannelAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("10", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.find_02));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_event");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "9");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v2.EventListAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("11", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.the_answer));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_answer");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "10");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.answer.AnswerListAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("12", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.find_04));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_bag");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "11");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.v2.DemandListAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("13", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.team_title));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_team");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "12");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.find.MakersV3Act");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("14", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.task_center_title));
						JSONUtil.putJsonString(jo1, "icon", "ico_function_task");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "13");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.user.TaskCenterAct");
						jsonArray1.put(jo1);
					} else if (TextUtils.equals("16", type)) {
						JSONObject jo1 = new JSONObject();
						JSONUtil.putJsonString(jo1, "name", mCtx.getResources().getString(R.string.air_main_home_title));
						JSONUtil.putJsonString(jo1, "icon", "ovu_index_ico_air_conditioner");
						JSONUtil.putJsonString(jo1, "categoryName", mCtx.getResources().getString(R.string.space_service));
						JSONUtil.putJsonString(jo1, "categoryId", "16");
						JSONUtil.putJsonString(jo1, "isAdd", "1");
						// This pageJump holds two class names separated by a comma rather than
						// one.
						JSONUtil.putJsonString(jo1, "pageJump", "com.melvodor.client.android.ui.air.AirReserveV2Act,com.melvodor.client.android.ui.air.AirControlV2Act");
						jsonArray1.put(jo1);
					}
				}
				JSONUtil.putJsonObject(jo, "data", jsonArray1);
				if (dataPreferences != null) {
					// commit writes the value before returning. No "&" user suffix is appended
					// here, so this value is never treated as user-bound. It replaces the whole
					// previous shared list.
					dataPreferences.edit().putString("more_data_FAST", jo.toString()).commit();
				}
				initGridMenuView();
			}
		}
	}

	/**
	 * Chooses the source string in three steps. When logged out, it uses the shared
	 * "more_data_FAST". When logged in, it prefers "more_data_login" and falls back to the shared
	 * key if that is empty. Then a trailing "&<userId>" decides the result: for a stored
	 * "{...}&42" and a current user id "42", the login list is kept; for user "7", the shared list
	 * is used instead.
	 */
	public void initGridMenuView() {
		String fastStr = dataPreferences.getString("more_data_FAST", null);
		if (LoginAction.isLogin(mCtx)) {
			fastStr = dataPreferences.getString("more_data_login", null);
			if (StringUtil.isEmpty(fastStr)) {
				fastStr = dataPreferences.getString("more_data_FAST", null);
			}
		}
		// the stored string may carry "&<userId>"; only use the login data for the same user
		if(StringUtil.isNotEmpty(fastStr) && fastStr.contains("&")){
			// The user id is everything after the first "&".
			String userId=fastStr.substring(fastStr.indexOf("&") + 1, fastStr.length());
			if(StringUtil.isNotEmpty(userId) && TextUtils.equals(userId, App.getInstance().user.getId())){
				fastStr = dataPreferences.getString("more_data_login", null);
			}else{
				fastStr = dataPreferences.getString("more_data_FAST", null);
			}
		}
		// Strips the user suffix whichever key was chosen, so that only the JSON object reaches
		// the parser. "{...}&42" becomes "{...}".
		if (StringUtil.isNotEmpty(fastStr)&&fastStr.contains("&")) {
			fastStr = fastStr.substring(0, fastStr.indexOf("&"));
		}
		try {
			JSONObject js = new JSONObject(fastStr);
			Type listType = new TypeToken<List<MenuEntity>>() {
			}.getType();
			Gson gson = new Gson();
			// Gson parses the text of the "data" array into menu entries.
			fastList = gson.fromJson(js.optString("data"), listType);
			if (fastList != null && !fastList.isEmpty()) {
				// setTag stores this same list object, so the tag also holds the "All" entry
				// appended below.
				container.setTag(fastList);
				// The "All" entry is appended at the end of each successful parse. It cannot
				// repeat, because fastList is re-parsed every time. Its categoryId "14" maps in
				// fillName to R.string.all.
				MenuEntity menuEntity = new MenuEntity();
				menuEntity.setName(mCtx.getResources().getString(R.string.all));
				menuEntity.setPageJump("com.melvodor.client.android.ui.mainv4.AllFunctionAct");
				menuEntity.setIcon("ico_function_all");
				menuEntity.setCategoryId("14");
				fastList.add(menuEntity);

				fastMemuAdapter = new FastMemuAdapter(mCtx);
				container.setAdapter(fastMemuAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignores the preferences and the login state, and appends no "All" entry. The grid shows
	 * exactly the entries listed in the asset's "data" array.
	 */
	public void initGridMenuViewV3() {
		String fastStr = ViewHelper.getFromAssets(mCtx, "main_fast_data.txt");
		try {
			JSONObject js = new JSONObject(fastStr);
			Type listType = new TypeToken<List<MenuEntity>>() {
			}.getType();
			Gson gson = new Gson();
			fastList = gson.fromJson(js.optString("data"), listType);
			if (fastList != null && !fastList.isEmpty()) {
				container.setTag(fastList);
				fastMemuAdapter = new FastMemuAdapter(mCtx);
				container.setAdapter(fastMemuAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the outer fastList directly on each call. getItem returns null and getItemId returns
	 * 0, so item data has to be taken from fastList or the container tag, not from this adapter.
	 */
	class FastMemuAdapter extends BaseAdapter {
		Context mContext;

		public FastMemuAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return fastList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHoler holder = null;
			if (view == null) {
				// Inflated with a null parent, so the layout's root parameters are not applied
				// from the grid.
				view = LayoutInflater.from(mContext).inflate(R.layout.item_menu11, null);
				holder = new ViewHoler(view);
				view.setTag(holder);
			} else {
				holder = (ViewHoler) view.getTag();
			}
			MenuEntity t = fastList.get(position);
			// getIdentifier returns 0 when no drawable of that name exists in the package.
			int res = mCtx.getResources().getIdentifier(t.getIcon(), "drawable", mCtx.getPackageName());
			holder.img.setImageResource(res);
			if (StringUtil.isNotEmpty(t.getHttpicon())) {
				ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getHttpicon(), holder.img);
			}
			holder.status.setVisibility(View.GONE);
			// The label comes from categoryId through fillName, not from the entry's stored name.
			fillName(t.getCategoryId(), holder.name);
			return view;
		}

	}

	/**
	 * Gson fills type by field name from each "type" key in the input of shortCuntData.
	 */
	class ShortEntity {
		String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	/**
	 * Holds the three child views of a row so that recycled rows skip the findViewById lookups.
	 */
	class ViewHoler {
		public ImageView img;
		public ImageView status;
		public TextView name;

		public ViewHoler(View v) {
			img = (ImageView)v.findViewById(R.id.img);
			status = (ImageView)v.findViewById(R.id.status_function);
			name = (TextView)v.findViewById(R.id.name);
		}
	}

	/**
	 * Maps a categoryId string to the cell label. For example, "14" gives R.string.all and "7"
	 * gives R.string.move_office_title. The id must not be null, because switching on a null
	 * String throws NullPointerException. An unknown id leaves the TextView's current text
	 * unchanged. Ids 21 and 22 set literal text instead of a string resource.
	 */
	void fillName(String position, TextView tv) {
		switch (position) {
		case "1":
			tv.setText(mCtx.getResources().getString(R.string.open_door));
			break;
		case "2":
			tv.setText(mCtx.getResources().getString(R.string.makerstar_tab1_v3_tool_meeting));
			break;
		case "3":
			tv.setText(mCtx.getResources().getString(R.string.vistor_title));
			break;
		case "4":
			tv.setText(mCtx.getResources().getString(R.string.repair_title));
			break;
		case "5":
			tv.setText(mCtx.getResources().getString(R.string.order_title));
			break;
		case "6":
			tv.setText(mCtx.getResources().getString(R.string.community_title));
			break;
		case "7":
			tv.setText(mCtx.getResources().getString(R.string.move_office_title));
			break;
		case "8":
			tv.setText(mCtx.getResources().getString(R.string.product_service));
			break;
		case "9":
			tv.setText(mCtx.getResources().getString(R.string.find_02));
			break;
		case "10":
			tv.setText(mCtx.getResources().getString(R.string.the_answer));
			break;
		case "11":
			tv.setText(mCtx.getResources().getString(R.string.find_04));
			break;
		case "12":
			tv.setText(mCtx.getResources().getString(R.string.team_title));
			break;
		case "13":
			tv.setText(mCtx.getResources().getString(R.string.task_center_title));
			break;
		case "14":
			tv.setText(mCtx.getResources().getString(R.string.all));
			break;
		case "15":
			tv.setText(mCtx.getResources().getString(R.string.industry_channel));
			break;
		case "16":
			tv.setText(mCtx.getResources().getString(R.string.air_main_home_title));
			break;
		case "17":
			tv.setText(mCtx.getResources().getString(R.string.makerstar_tab1_v3_tool_site));
			break;
		case "18":
			tv.setText(mCtx.getResources().getString(R.string.makerstar_tab1_v3_tool_print));
			break;
		case "19":
			tv.setText(mCtx.getResources().getString(R.string.makerstar_tab1_v3_tool_feedback));
			break;
		case "20":
			tv.setText(mCtx.getResources().getString(R.string.makerstar_tab1_v3_tool_visit));
			break;
		case "21":
			tv.setText("企业通讯录");
			break;
		case "22":
			tv.setText("之寓");
			break;
		default:
			break;
		}
	}

	/**
	 * Reads resp.data.util_icons as a JSON array of strings and assigns the i-th path to the i-th
	 * fastList entry as its httpicon. With 3 paths and 5 entries, entries 0 to 2 change and
	 * entries 3 and 4 keep their icons. Paths beyond the list length are ignored. After
	 * initGridMenuView, the appended "All" entry is the last index and can also receive a path.
	 * The adapter must already exist, so call this only after an init method has shown a non-empty
	 * list.
	 */
	public void fillTheme(JSONObject resp) {
		JSONObject data = resp.optJSONObject("data");
		Type listType = new TypeToken<List<String>>() {
		}.getType();
		Gson gson = new Gson();
		List<String> list = gson.fromJson(data.optString("util_icons"), listType);
		if (list != null && !list.isEmpty() && fastList != null) {
			for (int j = 0; j < list.size(); j++) {
				if (fastList.size() > j) {
					fastList.get(j).setHttpicon(list.get(j));
				}
			}
			// Redraws the grid so that getView picks up the new httpicon values and loads the
			// remote images.
			fastMemuAdapter.notifyDataSetChanged();

		}
	}

}
