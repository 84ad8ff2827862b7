/*
 * Lists the meeting rooms at one site for a chosen day and hands a booking off to
 * MeetingOrderDetailAct. In the normal flow, getLocationList fetches the city's sites and picks a
 * location, requestData loads that location's rooms along with up to two day tabs, and
 * requestData2 reloads only the rooms when the user picks another day. The fields locationId,
 * useDate, days, stay, point and station_name are filled in by these responses and read later by
 * the tab listeners, the calendar dialog and the order button. The inner MeetingAdapter renders
 * each room row and keeps at most one row expanded for choosing a time span.
 */
package com.melvodor.client.android.ui.mainv4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MeetingListEntity;
import com.melvodor.client.android.entity.MeetingListEntity.Days;
import com.melvodor.client.android.entity.MeetingListEntity.ListMeeting;
import com.melvodor.client.android.entity.MeetingListEntity.ModeList;
import com.melvodor.client.android.entity.MeetingSiteEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.user.MeetingSiteAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.TimePickerView;
import com.melvodor.client.android.widget.TimePickerView.OnSelectListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class MeetingList2Act extends BaseAct {

	@ViewInject(id = R.id.meeting_list)
	private ListView meeting_list;
	@ViewInject(id = R.id.use_info)
	ViewGroup use_info;
	@ViewInject(id = R.id.use_text)
	TextView use_text;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;
	@ViewInject(id = R.id.rg_meeting_tab)
	private RadioGroup rg_meeting_tab;
	@ViewInject(id = R.id.rb_1)
	private RadioButton rb_1;
	@ViewInject(id = R.id.rb_2)
	private RadioButton rb_2;
	@ViewInject(id = R.id.rb_3)
	private RadioButton rb_3;
	@ViewInject(id = R.id.iv_down)
	private ImageView iv_down;

	/**
	 * Backing list shared with every MeetingAdapter built here; responses clear it and refill it
	 * in place rather than replacing it.
	 */
	private List<ListMeeting> mList;
	private MeetingAdapter mAdapter;

	/**
	 * Which day tab (1, 2 or 3) was last chosen for real. Tapping rb_3 checks it at once, so
	 * closing the calendar uses this value to restore the previous tab.
	 */
	private int lastIndex;
	/**
	 * Day currently shown, passed to the order screen and used to choose between requestData and
	 * requestData2 on refresh; it stays null until a list response or a date pick sets it.
	 */
	private String useDate;
	/**
	 * Day tabs from the last requestData response; only the first two entries are used, and the
	 * tab listeners do nothing while this is null.
	 */
	private List<Days> days;
	/**
	 * Taken from the intent and later replaced by getLocationList or by a site picked in
	 * MeetingSiteAct; every list request sends it.
	 */
	String locationId;
	MeetingSiteEntity.Location mlocation;
	/**
	 * Site name sent to the order screen; set from the chosen location, from a picked site, or
	 * from a non-empty locationName in any list response.
	 */
	private String station_name;
	/**
	 * Raw "stay" value from the last list response; at order time "1" selects the member_type "1"
	 * price mode and "0" selects member_type "2".
	 */
	private String stay;
	private String point;
	/**
	 * Meeting id from the intent; sent as meet_id only when fromType is "1".
	 */
	private String id;
	private String fromType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_meeting_list2);
	}

	/**
	 * Sets the default tab labels and an empty adapter, then takes one of two paths. When fromType
	 * is "1", it loads rooms at once for the location_id and meeting id from the intent under a
	 * fixed title. Otherwise it first resolves a location through getLocationList. In both cases
	 * the site picker arrow stays hidden until a requestData response arrives.
	 */
	@Override
	protected void initData() {
		initLeftIv();
		setRequestInit();
		rb_1.setText(getResources()
				.getString(R.string.makerstar_meeting_today));
		rb_2.setText(getResources().getString(
				R.string.makerstar_meeting_tomorrow));
		rb_3.setText(getResources().getString(
				R.string.makerstar_meeting_select_date));
		rb_1.setChecked(true);
		lastIndex = 1;
		mList = new ArrayList<ListMeeting>();
		mAdapter = new MeetingAdapter(this, R.layout.item_meeting, mList);
		meeting_list.setAdapter(mAdapter);
		fromType = getIntent().getStringExtra("fromType");
		id = getIntent().getStringExtra("id");
		locationId = getIntent().getStringExtra("location_id");
		if (StringUtil.isNotEmpty(fromType)
				&& TextUtils.equals(fromType, "1")) {
			requestData();
			initTextTitle(getResources().getString(
					R.string.meeting_order_title));
			iv_down.setVisibility(View.GONE);
		} else {
			getLocationList();
			iv_down.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the app's current city and reads the first site entry of the response. If that entry
	 * has locations, the method shows the usage link when a URL exists, resolves mlocation and
	 * chains into requestData. It returns early in that case because requestData's own success
	 * clears the loading state; with no sites or no locations it ends the loading state and shows
	 * the empty view.
	 */
	private void getLocationList() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("city", App.city);
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onConnectError(Bundle bundle) {
				// Connection and business failures both show the retry state, and retry runs this
				// same lookup again from the start.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getLocationList();
					}
				});
				super.onConnectError(bundle);
			}

			@Override
			public void onBusinessFail(JSONObject response, Bundle bundle) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getLocationList();
					}
				});
				super.onBusinessFail(response, bundle);
			}

			@Override
			public void onBusinessSuccess(JSONObject response, Bundle bundle) {
				String s = response.optString("data");
				Type type = new TypeToken<List<MeetingSiteEntity>>() {
				}.getType();
				List<MeetingSiteEntity> list = new Gson().fromJson(s, type);
				if (list != null && !list.isEmpty()) {
					MeetingSiteEntity mMeetingSiteEntity = list.get(0);
					if (mMeetingSiteEntity != null
							&& !mMeetingSiteEntity.getLocation_list().isEmpty()) {

						String use_describle_url = mMeetingSiteEntity
								.getUse_describe_url();
						if (StringUtil.isNotEmpty(use_describle_url)) {
							LogUtil.e(MeetingList2Act.this.TAG, "======111====" + use_describle_url);
							use_info.setVisibility(View.VISIBLE);
							use_text.setTag(use_describle_url);
						} else {
							use_info.setVisibility(View.GONE);
						}

						// Without an incoming location_id, the first location is taken. With one,
						// the loop keeps the last location whose id matches; if none matches,
						// mlocation stays null but locationId is kept and still sent.
						if (StringUtil.isEmpty(locationId)) {
							mlocation = mMeetingSiteEntity.getLocation_list()
									.get(0);
							locationId = mlocation.getLocation_id();
						} else {
							for (int i = 0; i < mMeetingSiteEntity
									.getLocation_list().size(); i++) {
								if (TextUtils.equals(locationId,
										mMeetingSiteEntity.getLocation_list()
												.get(i).getLocation_id())) {
									mlocation = mMeetingSiteEntity
											.getLocation_list().get(i);
								}
							}
						}
						// The list loads even when mlocation is null; only the clickable title,
						// which opens the site picker with request code 10, depends on a match.
						requestData();
						if (mlocation != null) {
						station_name = mlocation.getLocation_name();
						initTextTitle(mlocation.getLocation_name(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!AppUtil.isFastClick()) {
											Intent in = new Intent(
													MeetingList2Act.this,
													MeetingSiteAct.class);
											startActivityForResult(in, 10);
										}
									}
								});
						}
						return;
					}
				}
				setRequestSuccess();
				meeting_list.setEmptyView(list_empty);
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false)
				.showDialog(false).sendRequest(Constant.GET_CITY_LOCATION_LIST, params);
	}

	/**
	 * Loads rooms with an empty select_day, leaving the day to the server, and fills both the day
	 * tabs and the list through fillDate. A retry after a failure goes through getLocationList, so
	 * the location is resolved again before rooms reload.
	 */
	void requestData() {
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("location_id", locationId).add("select_day", "").end();

		if (StringUtil.isNotEmpty(fromType)
				&& TextUtils.equals(fromType, "1")) {

			params.put("meet_id", id);
		}

		new CommonHttp(this, new HttpResultHandlerImpl() {

			@Override
			public void onBusinessFail(JSONObject response, Bundle bundle) {
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						getLocationList();
					}
				});
				super.onBusinessFail(response, bundle);
			}

			@Override
			public void onConnectError(Bundle bundle) {
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						getLocationList();
					}
				});
				super.onConnectError(bundle);
			}

			@Override
			public void onBusinessSuccess(JSONObject response, Bundle bundle) {
				setRequestSuccess();

				stay = response.optString("stay");
				point = response.optString("point");
				// The site picker arrow appears only after a successful list load, even though
				// initData hides it on both paths.
				iv_down.setVisibility(View.VISIBLE);

				if (StringUtil.isNotEmpty(response.optString("locationName"))) {
					station_name = response.optString("locationName");
				}

				MeetingListEntity mMeetingListEntity = new Gson().fromJson(
						response.toString(), MeetingListEntity.class);
				if (mMeetingListEntity != null) {
					fillDate(mMeetingListEntity);
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.showToast(false).sendRequest(Constant.GET_MEETINGS, params);

	}

	/**
	 * Loads rooms for one explicit day and replaces only the list; the tab labels and days stay as
	 * they are. This request has no failure handlers of its own and keeps CommonHttp's default
	 * dialog and toast, unlike requestData.
	 */
	void requestData2(String day) {
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("location_id", locationId).add("select_day", day).end();
		if (StringUtil.isNotEmpty(fromType)
				&& TextUtils.equals(fromType, "1")) {

			params.put("meet_id", id);
		}
		new CommonHttp(this, new HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject response, Bundle bundle) {
				stay = response.optString("stay");
				point = response.optString("point");

				if (StringUtil.isNotEmpty(response.optString("locationName"))) {
					station_name = response.optString("locationName");
				}

				MeetingListEntity mMeetingListEntity = new Gson().fromJson(
						response.toString(), MeetingListEntity.class);
				if (mMeetingListEntity != null) {
					List<ListMeeting> list = mMeetingListEntity.list;
					mList.clear();
					if (list != null && !list.isEmpty()) {
						mList.addAll(list);
					}
					// A new adapter is set over the same mList on every response instead of
					// calling notifyDataSetChanged on the existing one.
					MeetingAdapter mAdapter = new MeetingAdapter(
							MeetingList2Act.this, R.layout.item_meeting, mList);
					meeting_list.setAdapter(mAdapter);
					meeting_list.setEmptyView(list_empty);
				}
			}

		}).configMethod(CommonHttp.Method.POST)
				.sendRequest(Constant.GET_MEETINGS, params);
	}

	/**
	 * Labels the first two tabs from the response's days and sets useDate to the first day, then
	 * swaps in the new room list. If days is null or empty, the tab labels and useDate keep their
	 * previous values.
	 */
	void fillDate(MeetingListEntity mMeetingListEntity) {

		days = mMeetingListEntity.days;
		if (days != null && !days.isEmpty()) {
			for (int i = 0; i < days.size(); i++) {
				Days mDays = days.get(i);
				// Drops the first five characters of day; the rest is appended to the tab label
				// and is also what the calendar callback compares against.
				String d = mDays.day.subSequence(5, mDays.day.length())
						.toString();
				if (i == 0) {
					// The two known description literals map to the localized today and tomorrow
					// labels; any other description is shown as sent.
					if (TextUtils.equals(mDays.des, "今天")) {
						rb_1.setText(getResources().getString(
								R.string.makerstar_meeting_today) + d);
					} else if (TextUtils.equals(mDays.des, "明天")) {
						rb_1.setText(getResources().getString(
								R.string.makerstar_meeting_tomorrow) + d);
					} else {
						rb_1.setText(mDays.des + d);
					}
					useDate = days.get(0).day;
				} else if (i == 1) {
					if (TextUtils.equals(mDays.des, "今天")) {
						rb_2.setText(getResources().getString(
								R.string.makerstar_meeting_today) + d);
					} else if (TextUtils.equals(mDays.des, "明天")) {
						rb_2.setText(getResources().getString(
								R.string.makerstar_meeting_tomorrow) + d);
					} else {
						rb_2.setText(mDays.des + d);
					}
				}

			}
		}
		List<ListMeeting> list = mMeetingListEntity.list;
		mList.clear();
		if (list != null && !list.isEmpty()) {
			mList.addAll(list);
		}
		MeetingAdapter mAdapter = new MeetingAdapter(MeetingList2Act.this,
				R.layout.item_meeting, mList);
		meeting_list.setAdapter(mAdapter);
		meeting_list.setEmptyView(list_empty);
	}

	@Override
	protected void initEvent() {
		// The link URL was stored as the view's tag by getLocationList; tapping opens it in the
		// shared web view screen.
		use_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MeetingList2Act.this,
						CommonWebViewAct.class);
				in.putExtra("url", (String) v.getTag());
				in.putExtra("name", getResources().getString(
						R.string.makerstar_meeting_use_info));
				startActivity(in);
			}
		});
		// Picking a date that already matches tab 1 or tab 2 just checks that tab, and the
		// RadioGroup listener then reloads it. Any other date labels and checks tab 3 and loads
		// that day through requestData2.
		rb_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarDialog dialog = new CalendarDialog(MeetingList2Act.this,
						3,
						new CalendarDialog.OnDateSelectedListener() {
							@Override
							public void onDateSelected(String date) {
								// Drops the first two characters of each tab's text (the today or
								// tomorrow label) so the remainder can be compared with the picked
								// date minus its first five characters.
								String t1 = (rb_1.getText().toString())
										.substring(2, rb_1.getText().toString()
												.length());
								String t2 = (rb_2.getText().toString())
										.substring(2, rb_2.getText().toString()
												.length());
								String t3 = date.substring(5, date.length());

								if (TextUtils.equals(t1, t3)) {
									rb_1.setChecked(true);
								} else if (TextUtils.equals(t2, t3)) {
									rb_2.setChecked(true);
								} else {
									lastIndex = 3;
									rb_3.setText(date.substring(5,
											date.length()));
									useDate = date;
									requestData2(useDate);
								}

							}
						});
				dialog.show();
				// Closing the dialog re-checks the tab in lastIndex. This undoes the tap on rb_3
				// when no new date was picked; when tab 1 or 2 matched, that tab is simply checked
				// again.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						switch (lastIndex) {
						case 1:
							rb_1.setChecked(true);
							break;
						case 2:
							rb_2.setChecked(true);
							break;
						case 3:
							rb_3.setChecked(true);
							break;
						}
					}
				});
			}
		});

		iv_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtil.isFastClick()) {
					Intent in = new Intent(MeetingList2Act.this,
							MeetingSiteAct.class);
					startActivityForResult(in, 10);
				}
			}
		});
		// Tabs 1 and 2 reset tab 3's label and reload their day. They do nothing, and leave
		// lastIndex unchanged, until the matching entry in days exists; tab 1 needs at least one
		// day and tab 2 needs two.
		rg_meeting_tab
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int as) {
						if (as == R.id.rb_1) {
							rb_3.setText(getResources().getString(
									R.string.makerstar_meeting_select_date));
							if (days != null && !days.isEmpty()) {
								useDate = days.get(0).day;
								requestData2(useDate);
								lastIndex = 1;
							}
						} else if (as == R.id.rb_2) {
							rb_3.setText(getResources().getString(
									R.string.makerstar_meeting_select_date));
							if (days != null && days.size() > 1) {
								useDate = days.get(1).day;
								requestData2(useDate);
								lastIndex = 2;
							}
						}
					}
				});
	}

	/**
	 * Any returned intent carrying data is treated as a site choice, whatever the request or
	 * result code. The list reloads for the current day if one is known; otherwise a full
	 * requestData also rebuilds the day tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String name = data.getStringExtra("name");
			locationId = data.getStringExtra("id");
			station_name = name;

			if (useDate != null) {
				requestData2(useDate);
			} else {
				requestData();
			}
			initTextTitle(name, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtil.isFastClick()) {
						Intent in = new Intent(MeetingList2Act.this,
								MeetingSiteAct.class);
						startActivityForResult(in, 10);
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds ListMeeting rows to item_meeting views. It reads and writes each item's select flag,
	 * so that only one row at a time shows the time picker and order button.
	 */
	public class MeetingAdapter extends BaseAdapter {

		private Context mContext;
		private List<ListMeeting> mList;
		private DisplayImageOptions dio;
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public MeetingAdapter(Context context, int layoutId,
				List<ListMeeting> datas) {
			this.mContext = context;
			dio = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnFail(R.drawable.img_default01)
					.showImageOnLoading(R.drawable.img_default01)
					.showImageForEmptyUri(R.drawable.img_default01).build();
			this.mList = datas;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ListMeeting getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles convertView through the tag-held ViewHolder, so convert must reset every field
		 * it may have set for another row.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_meeting, parent, false);
				holder = new ViewHolder();
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_size = (TextView) convertView
						.findViewById(R.id.item_size);
				holder.item_type = (TextView) convertView
						.findViewById(R.id.item_type);

				holder.item_unit = (TextView) convertView
						.findViewById(R.id.item_unit);
				holder.item_unit2 = (TextView) convertView
						.findViewById(R.id.item_unit2);

				holder.item_notice = (TextView) convertView
						.findViewById(R.id.item_notice);
				holder.item_price = (TextView) convertView
						.findViewById(R.id.item_price);
				holder.item_price2 = (TextView) convertView
						.findViewById(R.id.item_price2);
				holder.price_title = (TextView) convertView
						.findViewById(R.id.price_title);
				holder.price_title2 = (TextView) convertView
						.findViewById(R.id.price_title2);

				holder.item_time_picker = (TimePickerView) convertView
						.findViewById(R.id.item_time_picker);
				holder.item_time_plus = (ImageView) convertView
						.findViewById(R.id.item_time_plus);
				holder.item_time_add = (ImageView) convertView
						.findViewById(R.id.item_time_add);
				holder.item_detail_root = (ViewGroup) convertView
						.findViewById(R.id.item_detail_root);
				holder.tv_meeting_order = (TextView) convertView
						.findViewById(R.id.tv_meeting_order);
				holder.item_time1 = (TextView) convertView
						.findViewById(R.id.item_time1);
				holder.item_time2 = (TextView) convertView
						.findViewById(R.id.item_time2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convert(holder, getItem(position), position);
			return convertView;
		}

		class ViewHolder {
			ImageView item_img;
			TextView item_name;
			TextView item_size;
			TextView item_type;

			TextView item_unit;
			TextView item_unit2;

			TextView item_notice;
			TextView item_price;
			TextView item_price2;
			TextView price_title;
			TextView price_title2;
			TimePickerView item_time_picker;
			TextView item_time1;
			TextView item_time2;
			ImageView item_time_plus;
			ImageView item_time_add;

			ViewGroup item_detail_root;
			TextView tv_meeting_order;
		}

		/**
		 * Fills one row: image, name, size, equipment, two price lines, opening hours and, when
		 * selected, the time-picker summary. It also rewires every listener on each bind, because
		 * the holder may have last served a different position.
		 */
		private void convert(final ViewHolder holder, final ListMeeting t,
				final int position) {
			// Glide is not started once the activity is destroyed, since a late bind could then
			// try to load into a dead context.
			if (!isDestroyed()) {
				Glide.with(MeetingList2Act.this)
						.load(Config.IMG_URL_PRE + t.img)
						.error(R.drawable.img_default01)
						.placeholder(R.drawable.img_default01)
						.crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(holder.item_img);
			}

			holder.item_name.setText(t.meetName);

			// Size text joins area and capacity when both exist, shows whichever one exists, and
			// otherwise clears the text of a recycled view.
			if (StringUtil.isNotEmpty(t.area)
					&& StringUtil.isNotEmpty(t.holdNum)) {
				holder.item_size.setText(t.area
						+ "㎡/"
						+ t.holdNum
						+ getResources().getString(R.string.people_activity));
			} else if (StringUtil.isNotEmpty(t.area)) {
				holder.item_size.setText(t.area + "㎡");
			} else if (StringUtil.isNotEmpty(t.holdNum)) {
				holder.item_size.setText(t.holdNum
						+ getResources().getString(R.string.people_activity));
			} else {
				holder.item_size.setText("");
			}

			holder.item_type.setText(t.device);
			holder.item_type
					.setVisibility(StringUtil.isEmpty(t.device) ? View.GONE
							: View.VISIBLE);
			List<ModeList> modeList = t.modeList;
			if (modeList != null && !modeList.isEmpty()) {
				holder.price_title2.setText(getResources().getString(
						R.string.makerstar_meeting_no_settled)
						+ ":");
				holder.price_title.setText(getResources().getString(
						R.string.makerstar_meeting_settled)
						+ ":");
				// member_type "1" fills the first price line and "2" fills the second. Within
				// each, reserve_type "0" means free, "1" shows points, and any other value shows
				// priceHours. A later entry with the same member_type overwrites an earlier one.
				for (int i = 0; i < modeList.size(); i++) {
					if (TextUtils.equals(modeList.get(i).member_type, "1")) {
						if (TextUtils.equals(modeList.get(i).reserve_type, "0")) {
							holder.item_price.setText(getResources().getString(
									R.string.makerstar_meeting_free));
							holder.item_unit.setText("");
						} else if (TextUtils.equals(
								modeList.get(i).reserve_type, "1")) {
							holder.item_price.setText(modeList.get(i).points);
							holder.item_unit.setText(getResources().getString(
									R.string.makerstar_meeting_integral_time));
						} else {
							holder.item_price
									.setText(modeList.get(i).priceHours);
							holder.item_unit.setText(getResources().getString(
									R.string.makerstar_meeting_unit));
						}
					}

					if (TextUtils.equals(modeList.get(i).member_type, "2")) {
						if (TextUtils.equals(modeList.get(i).reserve_type, "0")) {
							holder.item_price2.setText(getResources()
									.getString(R.string.makerstar_meeting_free));
							holder.item_unit2.setText("");
						} else if (TextUtils.equals(
								modeList.get(i).reserve_type, "1")) {
							holder.item_price2.setText(modeList.get(i).points);
							holder.item_unit2
									.setText(getResources()
											.getString(
													R.string.makerstar_meeting_integral_time));
						} else {
							holder.item_price2
									.setText(modeList.get(i).priceHours);
							holder.item_unit2
									.setText(getResources()
											.getString(
													R.string.makerstar_meeting_money_time));
						}
					}
				}
			} else {
				holder.price_title2.setText("");
				holder.item_price2.setText("");
				holder.item_unit2.setText("");

				holder.price_title.setText("");
				holder.item_price.setText("");
				holder.item_unit.setText("");
			}

			// start and end are hours in half-hour steps, e.g. 9.5 -> 9:30
			String start;
			// Doubling turns half hours into whole steps, so parity picks ":00" or ":30". For
			// example, 9.5 gives 19, which is odd, so 19 / 2 = 9 and the result is "9:30-"; 14.0
			// gives 28, which is even, so the result is "14:00".
			if (((int) (Double.parseDouble(t.start) * 2.0)) % 2 == 0) {
				start = (int) (Double.parseDouble(t.start) * 2.0) / 2 + ":00-";
			} else {
				start = (int) (Double.parseDouble(t.start) * 2.0) / 2 + ":30-";
			}

			String end;
			if (((int) (Double.parseDouble(t.end) * 2.0)) % 2 == 0) {
				end = (int) (Double.parseDouble(t.end) * 2.0) / 2 + ":00";
			} else {
				end = (int) (Double.parseDouble(t.end) * 2.0) / 2 + ":30";
			}

			String s = getResources().getString(
					R.string.makerstar_meeting_open_time);
			String s1 = String.format(s, start, end, t.useDur);
			holder.item_notice.setText(s1);
			// The picker is given the row item before its selection state is read, so getNewTime,
			// getTime and canSubmit below reflect this row.
			holder.item_time_picker.setParameter(t);

			// The order button is enabled only while the picker reports a submittable span;
			// unselected rows collapse and clear the picker's selection.
			if (t.select) {
				holder.item_detail_root.setVisibility(View.VISIBLE);
				String ss = getResources().getString(
						R.string.makerstar_meeting_total);
				String ss1 = String.format(ss,
						holder.item_time_picker.getNewTime());
				holder.item_time1.setText(ss1);
				holder.item_time2.setText(holder.item_time_picker.getTime());
				if (holder.item_time_picker.canSubmit()) {
					holder.tv_meeting_order.setEnabled(true);
				} else {
					holder.tv_meeting_order.setEnabled(false);
				}

			} else {
				holder.item_detail_root.setVisibility(View.GONE);
				holder.item_time1.setText("");
				holder.item_time2.setText("");
				holder.item_time_picker.cleanSelect();
			}

			holder.item_time_picker
					.setOnSelectListener(new OnSelectListener() {
						@Override
						public void onSelect() {
							String ss = getResources().getString(
									R.string.makerstar_meeting_total);
							String ss1 = String.format(ss,
									holder.item_time_picker.getNewTime());
							holder.item_time1.setText(ss1);
							holder.item_time2.setText(holder.item_time_picker
									.getTime());
							notifyDataSetChanged();
						}

						// Tapping a picker marks only this row as selected. notifyDataSetChanged
						// then rebinds every row, which expands this one and clears the rest.
						@Override
						public void onClick() {
							for (int i = 0; i < mList.size(); i++) {
								if (i == position) {
									mList.get(i).select = true;
								} else {
									mList.get(i).select = false;
								}
							}
							notifyDataSetChanged();
						}
					});
			// Both buttons change the picked span by calling refresh with 1 or 0 and refresh the
			// summary texts. A rebind follows so the order button's enabled state is checked
			// again.
			holder.item_time_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.item_time_picker.refresh(1);
					String ss = getResources().getString(
							R.string.makerstar_meeting_total);
					String ss1 = String.format(ss,
							holder.item_time_picker.getNewTime());
					holder.item_time1.setText(ss1);
					holder.item_time2.setText(holder.item_time_picker.getTime());
					notifyDataSetChanged();
				}
			});

			holder.item_time_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.item_time_picker.refresh(0);
					String ss = getResources().getString(
							R.string.makerstar_meeting_total);
					String ss1 = String.format(ss,
							holder.item_time_picker.getNewTime());
					holder.item_time1.setText(ss1);
					holder.item_time2.setText(holder.item_time_picker.getTime());
					notifyDataSetChanged();
				}
			});
			holder.tv_meeting_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtil.isFastClick()) {
						// The start and end sent to the order screen come from the picker's
						// "start-end" text; anything that does not split into exactly two parts
						// shows a hint and stops.
						String[] times = holder.item_time2.getText().toString()
								.trim().split("-");
						if ((times == null) || (times.length != 2)) {
							ToastUtil.show(mContext,
									R.string.makerstar_meeting_use_time);
							return;
						}

						Intent intent = new Intent(mContext,
								MeetingOrderDetailAct.class);
						intent.putExtra("meeting_id", t.meetId);
						intent.putExtra("meeting_name", t.meetName);
						intent.putExtra("station_name", station_name);

						intent.putExtra("user_name", App.getInstance().user
								.getName());
						intent.putExtra("user_phone", App.getInstance().user
								.getMobile());
						intent.putExtra("meeting_address", t.detailAddress);

						intent.putExtra("meeting_device", t.device);

						intent.putExtra("meeting_number", t.holdNum);

						intent.putExtra("useHour",
								"" + holder.item_time_picker.getNewTime());

						intent.putExtra("useDate", useDate);
						intent.putExtra("start", times[0]);
						intent.putExtra("end", times[1]);

						List<ModeList> modeList = t.modeList;
						if (modeList != null && !modeList.isEmpty()) {
							// Only the price mode whose member_type fits the response's stay value
							// is sent. If none fits, the order screen gets no member_type,
							// reserve_type, points, priceHours or point extras.
							for (int i = 0; i < modeList.size(); i++) {
								if ((TextUtils.equals(
										modeList.get(i).member_type, "1") && TextUtils
										.equals(stay, "1"))
										|| (TextUtils.equals(
												modeList.get(i).member_type, "2") && TextUtils
												.equals(stay, "0"))) {
									intent.putExtra("member_type",
											modeList.get(i).member_type);
									intent.putExtra("reserve_type",
											modeList.get(i).reserve_type);
									intent.putExtra("points",
											modeList.get(i).points);
									intent.putExtra("priceHours",
											modeList.get(i).priceHours);
									intent.putExtra("point", point);
								}
							}
						}
						startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Refreshes the list when a payment result event reaches this method, using the current day
	 * when one has been chosen and otherwise running a full requestData.
	 */
	public void onEvent(PayResultEvent e) {
		if (StringUtil.isEmpty(useDate)) {
			requestData();
		} else {
			requestData2(useDate);
		}

	}

	/**
	 * On exit, deletes each file directly inside Download/EnterpriseIcon on external storage,
	 * creating the folder first if it is missing. A null listing is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String sdcard = Environment.getExternalStorageDirectory().toString();
		File dir = new File(sdcard + "/Download/EnterpriseIcon");
		if (dir.exists() == false) {
			dir.mkdirs();
		}

		File[] files = dir.listFiles();
		if (files == null) {
			LogUtil.i(TAG, "dir not exsit");
		} else {
			for (File f : files) {
				f.delete();
			}
		}
	}

}
