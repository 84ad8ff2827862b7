/*
 * Shows one meeting room's details and lets the user book a run of consecutive one-hour slots on
 * one of its listed days. initData reads the Meeting extra, fills the text views, and builds the
 * day tabs and the hour grid. Clicking a tab asks the server which hours of that day are taken and
 * disables those grid cells. Grid taps grow, shrink or restart a selection held in mStart and
 * mEnd, capped at maxDur hours, and the order button posts that range with the chosen day. The
 * click handlers, the day response handler and the adapter all share the TimeEntity list, and the
 * adapter redraws from its enable and select flags.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.MeetingDate;
import com.melvodor.client.android.entity.TimeEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class MeetingDetailAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.ll_day_root)
	private LinearLayout ll_day_root;

	@ViewInject(id = R.id.tv_meeting_hold_num)
	private TextView tv_meeting_hold_num;

	@ViewInject(id = R.id.tv_meeting_devices)
	private TextView tv_meeting_devices;

	@ViewInject(id = R.id.tv_meeting_desc)
	private TextView tv_meeting_desc;

	@ViewInject(id = R.id.gv_meeting)
	private GridView gv_meeting;

	@ViewInject(id = R.id.tv_meeting_order)
	private TextView tv_meeting_order;

	/**
	 * Selected range in whole hours, mStart inclusive and mEnd exclusive, so booking 9:00 to 11:00
	 * holds 9 and 11; 0 in mStart marks an empty selection.
	 */
	private int mStart, mEnd;
	
	/**
	 * Largest number of slots that may be selected, parsed from the meeting's useDur; if parsing
	 * throws, the exception is printed and the field keeps its value.
	 */
	private int maxDur;

	/**
	 * Day last sent to the status request, reused as useDate when the booking is submitted.
	 */
	private String mUseDate;

	private Meeting mMeeting;

	private TimeAdapter mAdapter;

	/**
	 * One entry per hour between the meeting's start and end, in order, so a grid position equals
	 * its list index.
	 */
	private List<TimeEntity> timeList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_meeting_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initData() {
		// The Meeting extra must be present, since the following steps read from it.
		mMeeting = (Meeting) getIntent().getSerializableExtra("meeting");
		initTextTitle(mMeeting.getMeetName());
		initLeftIv();
		tv_meeting_hold_num.setText("人数：" + mMeeting.getHoldNum());
		tv_meeting_devices.setText("设备：" + mMeeting.getDevice());
		tv_meeting_desc.setText(mMeeting.getRemark());
		try {
			/* 最大预订时长 */
			maxDur = Integer.parseInt(mMeeting.getUseDur());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// showDaysTab ends by clicking a tab, which starts the status request for that day.
		showDaysTab();
		showTimeGrid();
	}

	/**
	 * 顶部日期标签
	 */
	private void showDaysTab() {
		List<MeetingDate> dateList = mMeeting.getDateList();
		if (dateList != null && !dateList.isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < dateList.size(); i++) {
				MeetingDate md = dateList.get(i);
				// Passing the root with attachToRoot false only supplies layout context; the view
				// is added below with its own params.
				View view = inflater.inflate(R.layout.meeting_day_item, ll_day_root, false);
				view.setSelected(i == 0);
				// A width of 0 with weight 1 gives every day tab an equal share of the row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 1.0f;
				ll_day_root.addView(view, lp);
				TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
				ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);
				tv_day.setText(md.getDate());
				// Status "0" shows the empty icon, "1" the full icon, and any other value,
				// including null, the tight icon.
				if (TextUtils.equals("0", md.getDateStatus())) {
					iv_day.setImageResource(R.drawable.empty_ico);
				} else if (TextUtils.equals("1", md.getDateStatus())) {
					iv_day.setImageResource(R.drawable.full_ico);
				} else {
					iv_day.setImageResource(R.drawable.tight_ico);
				}
				// The tab's position is stored as its tag so dayClickListener can find its
				// MeetingDate.
				view.setTag(Integer.valueOf(i));
				view.setOnClickListener(dayClickListener);
			}
			// The caller may preselect a day through the index extra; an index past the last tab
			// falls back to the first.
			int clickIndex = getIntent().getIntExtra("index", 0);
			if (clickIndex >= ll_day_root.getChildCount()) {
				clickIndex = 0;
			}
			// performClick runs dayClickListener, loading that day's status and marking the tab
			// selected.
			ll_day_root.getChildAt(clickIndex).performClick();
		} else {
			LogUtil.i(TAG, "dateList is null");
		}
	}

	/**
	 * 展示时间段
	 */
	private void showTimeGrid() {
		try {
			String timeFormat = "HH:mm";
			DateTime dt = new DateTime();
			// With start 8 and end 18 the loop makes ten slots, 08:00-09:00 through 17:00-18:00.
			int start = Integer.parseInt(mMeeting.getStart());
			int end = Integer.parseInt(mMeeting.getEnd());
			timeList = new ArrayList<TimeEntity>();
			for (int i = start; i < end; i++) {
				StringBuffer sb = new StringBuffer();
				// Only the hour and minute of the current DateTime matter, so for i = 9 the text
				// is 09:00-10:00.
				DateTime tempDT = dt.withHourOfDay(i).withMinuteOfHour(0);
				sb.append(tempDT.toString(timeFormat)).append("-");
				sb.append(dt.withHourOfDay(i + 1).withMinuteOfHour(0).toString(timeFormat));

				TimeEntity te = new TimeEntity();
				te.setStart(i);
				te.setShowText(sb.toString());
				te.setEnable(true);
				timeList.add(te);
			}
			mAdapter = new TimeAdapter(this, R.layout.meeting_time_item, timeList);
			gv_meeting.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener dayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			List<MeetingDate> dateList = mMeeting.getDateList();
			getMeetingStatusByDay(dateList.get(index).getDate());
			for (int i = 0; i < dateList.size(); i++) {
				View view = ll_day_root.getChildAt(i);
				TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
				// Only the clicked tab and its label are marked selected; the others are cleared.
				view.setSelected(i == index);
				tv_day.setSelected(i == index);
			}
		}
	};

	private void getMeetingStatusByDay(String day) {
		mUseDate = day;
		AjaxParams params = HttpParamsBuilder.begin().add("meetId", mMeeting.getMeetId()).add("oneDay", day).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				/* reset the reservation ends */
				mStart = 0;
				mEnd = 0;
				tv_meeting_order.setEnabled(false);
				Type listType = new TypeToken<List<TimeEntity>>() {
				}.getType();
				List<TimeEntity> list = new Gson().fromJson(resp.optString("timeList"), listType);
				if (list != null && !list.isEmpty()) {
					for (int i = 0; i < timeList.size(); i++) {
						TimeEntity te = timeList.get(i);
						te.setSelect(false);
						boolean enableFlag = true;
						for (int j = 0; j < list.size(); j++) {
							TimeEntity te2 = list.get(j);
							// Once a booked range covers the slot the flag stays false, so a slot
							// is disabled when any returned range has startDur <= hour < endDur; a
							// range 10 to 12 disables the 10:00 and 11:00 slots.
							if ((te.getStart() >= te2.getStartDur() && te.getStart() < te2.getEndDur()) || !enableFlag) {
								enableFlag = false;
							} else {
								enableFlag = true;
							}
						}
						te.setEnable(enableFlag);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					LogUtil.i(TAG, "list is null");
					// With no booked ranges, every slot is enabled and cleared.
					for (TimeEntity te : timeList) {
						te.setEnable(true);
						te.setSelect(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}).configMethod(CommonHttp.Method.GET).sendRequest(Constant.MEETING_STATUS_DAY, params);
	}

	@Override
	protected void initEvent() {
		tv_meeting_order.setOnClickListener(this);
		gv_meeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TimeEntity timeEntity = timeList.get(position);
				// Taps on disabled slots do nothing.
				if (timeEntity.isEnable()) {

					// Counted before this tap changes anything, so it is the size of the current
					// selection.
					int selectCount = 0;
					for (TimeEntity te : timeList) {
						if (te.isSelect()) {
							selectCount++;
						}
					}

					String showMaxToast = "预订时长不能超过" + maxDur + "小时";
					// Nothing is selected yet, so this slot becomes a one-hour range.
					if (mStart == 0) {
						mStart = timeEntity.getStart();
						mEnd = timeEntity.getStart() + 1;
						timeEntity.setSelect(true);
					} else {
						if (timeEntity.isSelect()) {
							timeEntity.setSelect(false);
							// Deselecting an end shrinks the range by one hour; with 9, 10 and 11
							// selected (mStart 9, mEnd 12), tapping 9 gives mStart 10 and tapping
							// 11 gives mEnd 11.
							if (timeEntity.getStart() == mStart) {
								mStart++;
							} else if (timeEntity.getStart() == mEnd - 1) {
								mEnd--;
							} else {
								// A tap inside the range clears the whole selection.
								for (TimeEntity te : timeList) {
									te.setSelect(false);
								}
								// Setting mStart to mEnd makes the check below treat the selection
								// as empty.
								mStart = mEnd;
							}
							// An empty range returns to the no-selection state and disables the
							// order button.
							if (mStart >= mEnd) {
								mStart = 0;
								mEnd = 0;
								mAdapter.notifyDataSetChanged();
								tv_meeting_order.setEnabled(false);
								return;
							}
						} else {
							int previous = position - 1;
							int next = position + 1;

							// The left neighbour is selected, so this slot extends the range at
							// its end. The cap uses the count before this tap, so with maxDur 2
							// and two slots chosen, a third tap is refused with the toast.
							if (previous >= 0 && timeList.get(previous).isSelect()) {
								if (selectCount >= maxDur) {
									ToastUtil.show(MeetingDetailAct.this, showMaxToast);
									return;
								}
								
								mEnd = timeEntity.getStart() + 1;
							} else if (next <= timeList.size() - 1 && timeList.get(next).isSelect()) {
								if (selectCount >= maxDur) {
									ToastUtil.show(MeetingDetailAct.this, showMaxToast);
									return;
								}
								
								mStart = timeEntity.getStart();
							} else {
								for (TimeEntity te : timeList) {
									te.setSelect(false);
								}
								/* 不相邻则重新开始选择 */
								mStart = timeEntity.getStart();
								mEnd = timeEntity.getStart() + 1;
							}
							timeEntity.setSelect(true);
						}
					}
					mAdapter.notifyDataSetChanged();
					// Every path that reaches here leaves at least one slot selected, so booking
					// is allowed.
					tv_meeting_order.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_meeting_order:
			// The request is skipped when AppUtil.isFastClick() returns true.
			if (!AppUtil.isFastClick()) {
				// Sends the day with mStart and mEnd as held, where mEnd is one past the last
				// selected hour.
				AjaxParams params = HttpParamsBuilder.begin().add("meetId", mMeeting.getMeetId())
						.add("useDate", mUseDate).add("start", mStart).add("end", mEnd).end();
				new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						// On success the screen closes, event bus listeners are notified of the
						// booking, and the order list screen is opened.
						ToastUtil.show(MeetingDetailAct.this, "会议室预订成功");
						finish();
						App.EVENTBUS_ACTIVITY.post(new EventNotify.MeetingOrderEvent());
						MeetingOrderAct.toMeetingView(MeetingDetailAct.this);
					}
				}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.MEETING_SUBMIT, params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Renders each TimeEntity as a grid cell; the disabled state wins over the selected state when
	 * choosing the background and text colour.
	 */
	private static class TimeAdapter extends CommonAdapter<TimeEntity> {

		private Resources res;

		public TimeAdapter(Context context, int layoutId, List<TimeEntity> datas) {
			super(context, layoutId, datas);
			// Resources are kept so that convert can look up colours for every cell.
			res = context.getResources();
		}

		@Override
		public void convert(ViewHolder holder, TimeEntity t) {
			holder.setText(R.id.tv_time_item, t.getShowText());
			TextView tv_time_item = (TextView) holder.getView(R.id.tv_time_item);
			if (!t.isEnable()) {
				tv_time_item.setBackgroundResource(R.drawable.shape_time_bg_3);
				tv_time_item.setTextColor(res.getColor(R.color.white));
			} else {
				if (t.isSelect()) {
					tv_time_item.setBackgroundResource(R.drawable.shape_time_bg_2);
					tv_time_item.setTextColor(res.getColor(R.color.white));
				} else {
					tv_time_item.setBackgroundResource(R.drawable.shape_time_bg_1);
					tv_time_item.setTextColor(res.getColor(R.color.text_888));
				}

			}
		}

	}

}
