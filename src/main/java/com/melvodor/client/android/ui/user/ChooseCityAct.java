/*
 * Lets the user pick a city from a server-provided list, grouped by initial letter, with a header
 * row for the located city and a side strip of letters for jumping through the list. initData
 * builds the header, the adapter and the letter strip, then requstData fetches the list. The
 * success path, and onEvent with the same logic, sorts the zones by letter, marks the first zone
 * of each letter and records its index in alphaPosMap. The strip's touch handler maps a finger
 * position to a letter and uses alphaPosMap to scroll the list. Tapping a row or the located-city
 * header goes through saveCityInfo, which stores the choice, closes the screen and posts an update
 * event.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.Zone;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CityDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * ClassName: ChooseCityAct 
 * @Description: 选择城市
 */
public class ChooseCityAct extends BaseAct implements View.OnClickListener {
	/**
	 * Preference key under which saveCityInfo stores the chosen city name; PRE_CITY_ID holds its
	 * id.
	 */
	public static final String PRE_CITY_KEY = "key_local_city_name";
	public static final String PRE_CITY_ID = "key_local_city_id";

	@ViewInject(id = R.id.city_toast_text) private TextView city_toast_text;
	@ViewInject(id = R.id.alphabet_layout) private ViewGroup alphabet_layout;
	@ViewInject(id = R.id.lv_citys) private ListView lv_citys;
	private LayoutInflater mInflater;
	private List<Zone> mList;
	private ZoneAdapter mAdapter;
	private SharedPreferences mPreferences;
	/**
	 * Maps each letter to the list index of its first zone. It is filled while loaded data is
	 * processed and read by the strip's touch handler.
	 */
	private Map<String, Integer> alphaPosMap; 

	/**
	 * Id of the zone whose name matches the located city text. It is found during list processing
	 * and used when the header row is tapped.
	 */
	private String cityId;
	private TextView tv_loc_city;
	/**
	 * True only when the user already had a city name when the screen opened; otherwise a tap on
	 * the header row is refused with a toast.
	 */
	private boolean hasLocated;
	/**
	 * Letters shown on the side strip, in order. The touch handler indexes into this same string,
	 * so it must match the labels added in initData.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_choose_city);
	}

	@Override
	protected void initData() {
		// Puts the screen into the loading state before the request; the search views stay hidden
		// until the list arrives.
		setRequestInit();
		findViewById(R.id.tv_search_city).setVisibility(View.GONE);
		findViewById(R.id.tv_search_btn).setVisibility(View.GONE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		alphaPosMap = new HashMap<String, Integer>();
		mInflater = LayoutInflater.from(this);
		
		// Inflated with the list as parent but not attached, then added as a header, which shifts
		// every adapter position in the list by one.
		View headView = mInflater.inflate(R.layout.city_head_view, lv_citys,
				false);
		lv_citys.addHeaderView(headView);
		tv_loc_city = (TextView) headView.findViewById(R.id.tv_loc_city);
		headView.findViewById(R.id.ll_loc_city).setOnClickListener(this);
		User user = App.getInstance().user;
		if(!StringUtil.isEmpty(user.getCityName())){
			tv_loc_city.setText(user.getCityName());
			hasLocated = true;
		}

		mList = new ArrayList<>();
		mAdapter = new ZoneAdapter(this, 0, mList);
		lv_citys.setAdapter(mAdapter);// 添加适配器

		// Adds one label per letter, in the same order as alphabet, so strip positions line up
		// with string indexes.
		for (int i = 0, len = alphabet.length(); i < len; i++) {
			String key = Character.toString(alphabet.charAt(i));
			addRightTextWidget(key);
		}

		requstData();
	}

	/**
	 * Fetches the city list with the sn parameter. Both failure callbacks install a refresh action
	 * that resets the loading state and calls this method again.
	 */
	void requstData() {
		AjaxParams params = HttpParamsBuilder.begin()
				.add("sn", getString(R.string.sn)).end();

		CommonHttp commonHttp = new CommonHttp(this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onConnectError(final Bundle bundle) {
						setRequestFailure(new RefreshListener() {
							@Override
							public void onRefresh() {
								setRequestInit();
								requstData();
							}
						});
						super.onConnectError(bundle);
					}

					@Override
					public void onBusinessFail(JSONObject resp, final Bundle bundle) {
						setRequestFailure(new RefreshListener() {
							@Override
							public void onRefresh() {
								setRequestInit();
								requstData();
							}
						});
						super.onBusinessFail(resp, bundle);
					}

					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
						setRequestSuccess();
						findViewById(R.id.tv_search_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_search_city).setVisibility(View.VISIBLE);
						Type type = new TypeToken<List<Zone>>() {
						}.getType();
						// The cityList field is a JSON string decoded by Gson into zones. A null
						// result is only logged and leaves the old list in place.
						List<Zone> list = new Gson().fromJson(
								resp.optString("cityList"), type);
						if (list == null) {
							LogUtil.i(TAG, "地区列表为空");
						} else {
							// 添加数据
							mList.clear();
							mList.addAll(list);
							// Sorting by letter makes each letter's cities contiguous, so the
							// first index of each letter can mark its section. Zones with an empty
							// letter sort before all others.
							Collections.sort(mList, new ComparatorZone());
							String lastLetter = null;
							// 遍历数据，解析首字母
							for (int i = 0; i < mList.size(); i++) {
								// The located name is read again on each pass; when several zones
								// match it, the last match sets cityId.
								String locCity = ViewHelper.getTextViewContent(tv_loc_city);
								if(locCity.equals(mList.get(i).getCityName())){
									cityId = mList.get(i).getId();
								}
								Zone model = mList.get(i);
								String letter = model.getLetter();
								// A letter that differs from the previous zone's letter starts a
								// section. For example, sorted letters A, A, B give alphaPosMap
								// {A:0, B:2} and mark zones 0 and 2 as first.
								if (!TextUtils.equals(lastLetter, letter)) {
									lastLetter = letter;
									alphaPosMap.put(lastLetter, i);
									model.setFirst(true);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		commonHttp.configMethod(CommonHttp.Method.GET).showDialog(false)
				.showToast(false).sendRequest(Constant.GET_CITY, params);
	}

	/**
	 * 返回的自定义events
	 * @param event
	 */
	public void onEvent(Zone.ZoneWrapList event) {
		// Handles a zone list delivered as an event. It runs the same sort, section marking and
		// cityId lookup as the network success path.
		List<Zone> list = event.getList();
		if (list == null) {
			LogUtil.i(TAG, "地区列表为空");
		} else {
			// 添加数据
			mList.clear();
			mList.addAll(list);
			Collections.sort(mList, new ComparatorZone());
			String lastLetter = null;
			// 遍历数据，解析首字母
			for (int i = 0; i < mList.size(); i++) {
				String locCity = ViewHelper.getTextViewContent(tv_loc_city);
				if(locCity.equals(mList.get(i).getCityName())){
					cityId = mList.get(i).getId();
				}
				Zone model = mList.get(i);
				String letter = model.getLetter();
				if (!TextUtils.equals(lastLetter, letter)) {
					lastLetter = letter;
					alphaPosMap.put(lastLetter, i);
					model.setFirst(true);
				}
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Orders zones by their letter string with String.compareTo, so the order is case-sensitive.
	 * Zones with a null or empty letter compare equal to each other and come before any lettered
	 * zone.
	 */
	private class ComparatorZone implements Comparator<Zone> {
		@Override
		public int compare(Zone lhs, Zone rhs) {
			String l1 = lhs.getLetter();
			String l2 = rhs.getLetter();
			boolean e1 = StringUtil.isEmpty(l1);
			boolean e2 = StringUtil.isEmpty(l2);
			if (!e1 && !e2)
				return lhs.getLetter().compareTo(rhs.getLetter());
			else if (e1 && e2)
				return 0;
			else
				return e1 ? -1 : 1;
		}
	}

	public class ZoneAdapter extends ArrayAdapter<Zone> {
		public ZoneAdapter(Context context, int textViewResourceId,
				List<Zone> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through a ViewHolder kept in the view's tag, and inflates
			// area_item only when no recycled view is passed in.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.area_item, parent, false);
				viewHolder.key = (TextView) convertView
						.findViewById(R.id.city_item_key);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.city_item_name);
				viewHolder.layout = (ViewGroup) convertView.findViewById(R.id.sort_key_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Zone model = getItem(position);
			viewHolder.name.setText(model.getCityName());

			// Only section-start zones show the letter bar; the else branch hides it again on
			// recycled rows that showed it before.
			if (model.isFirst()) {
				viewHolder.layout.setVisibility(View.VISIBLE);
				String firstLetter = model.getLetter();
				// The letter is uppercased with the default locale; an empty letter leaves the bar
				// visible but blank.
				if (!StringUtil.isEmpty(firstLetter)) {
					viewHolder.key.setText(firstLetter.toUpperCase(Locale
							.getDefault()));
				} else {
					viewHolder.key.setText("");
				}
			} else {
				viewHolder.layout.setVisibility(View.GONE);
			}

			return convertView;
		}


		private class ViewHolder {
			TextView key;
			TextView name;
			ViewGroup layout;

		}
	}

	private void addRightTextWidget(String key) {
		TextView label = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero height with weight 1 gives each of the 27 labels an equal share of the
		// LinearLayout's length. The touch handler relies on this when it divides the strip height
		// by the letter count.
		lp.height = 0;
		lp.weight = 1;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		label.setText(key);
		label.setLayoutParams(lp);
		alphabet_layout.addView(label);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_search_city:
			new CityDialog(this, mList).show();
			break;
		// Header tap uses the located name together with the cityId found while loading. cityId
		// stays null if the list has not loaded or no name matched.
		case R.id.ll_loc_city:{
			if(!hasLocated){
				ToastUtil.show(this, "未定位到当前城市");
				break;
			}
			String locCity = ViewHelper.getTextViewContent(tv_loc_city);
			// When the located text contains this city name, the id comes from the list entry with
			// exactly that name, so a longer located text still maps to it.
			if(locCity.contains("武汉")){
				for(int i=0; i<mList.size(); i++){
					if(TextUtils.equals(mList.get(i).getCityName(), "武汉")){
						cityId = mList.get(i).getId();
					}
				}
			}
			// A new Zone carries the located name, and cityId is used both as its zone code and as
			// its id.
			Zone locZone = new Zone();
			locZone.setCityName(locCity);
			locZone.setZone_code(cityId);
			locZone.setId(cityId);
			saveCityInfo(locZone);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_search_city).setOnClickListener(this);
		alphabet_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int tempIndex = alphabet.length();
				float alphabetHeight = alphabet_layout.getHeight();
				float y = event.getY();
				// 根据触摸高度计算对应的字母下标
				int currentIndex = (int) (y / alphabetHeight / (1f / (float) tempIndex));
				if (currentIndex < 0) {
					currentIndex = 0;
				} else if (currentIndex > tempIndex - 1) {
					currentIndex = tempIndex - 1;
				}
				String letter = String.valueOf(alphabet.charAt(currentIndex));
				// Position starts at -1. "#" falls back to the top, and a letter found in
				// alphaPosMap gets +1 to skip the header row.
				int position = -1;
				if (TextUtils.equals("#", letter)) {
					position = 0;
				}
				if (alphaPosMap.containsKey(letter)) {
					position = alphaPosMap.get(letter).intValue();
					position = position + 1;
				}
				// DOWN and MOVE scroll the list and show the large letter, and DOWN also darkens
				// the strip. UP hides the letter and clears the background.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtil.i(TAG, "position=" + position);
					lv_citys.setSelection(position);
					city_toast_text.setText(letter);
					city_toast_text.setVisibility(View.VISIBLE);
					alphabet_layout.setBackgroundResource(R.drawable.darker_gray);
					break;
				case MotionEvent.ACTION_MOVE:
					lv_citys.setSelection(position);
					city_toast_text.setText(letter);
					city_toast_text.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					city_toast_text.setVisibility(View.GONE);
					alphabet_layout.setBackgroundResource(R.drawable.transparent);
				default:
					break;
				}
				// Consuming the event, including ACTION_DOWN, is what keeps the following MOVE and
				// UP events coming to this listener.
				return true;
			}
		});

		lv_citys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts the header count so that taps map to mList indexes. A negative index
				// means the header row, which has its own click listener.
				final int index = position - lv_citys.getHeaderViewsCount();
				if (index < 0) {
					LogUtil.i(TAG, "index is invalid");
					return;
				}
				// 设置界面显示数据
				saveCityInfo(mList.get(index));
			}
		});
	}

	/**
	 * Stores the chosen zone's name and id on the shared user object and in default preferences,
	 * each with a synchronous commit. It then closes the screen and posts a ZoneUpdateEvent that
	 * carries only the name.
	 */
	public void saveCityInfo(Zone curCity) {
		App.getInstance().user.setBusinessCity(curCity.getCityName());
		App.getInstance().user.setCityCode(curCity.getId());
		mPreferences.edit().putString(PRE_CITY_KEY, curCity.getCityName())
				.commit();
		mPreferences.edit().putString(PRE_CITY_ID, curCity.getId()).commit();
		finish();
		// 发送地区变换更新通知
		Zone.ZoneUpdateEvent e = new Zone.ZoneUpdateEvent();
		e.cityName = curCity.getCityName();
		App.EVENTBUS.post(e);
	}
}
