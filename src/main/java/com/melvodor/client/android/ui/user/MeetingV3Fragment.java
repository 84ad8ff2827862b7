/*
 * Shows a meeting-room booking grid, with room names in a left list and one row of hour cells per
 * room in a right list under a row of time labels. refreshView takes a Bundle holding the hour
 * range, the tab index and a JSON list of Meeting. It parses the list and gives the same list to
 * both adapters, so row n on the left and row n on the right describe the same meeting. It then
 * redraws the time header and scrolls to the current hour once. Clickable cells and room names
 * open MeetingDetailAct with the tapped meeting and the tab index.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.MeetingDate;
import com.melvodor.client.android.entity.MeetingTime;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.SyncHorizontalScrollView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 会议室预订
 */
public class MeetingV3Fragment extends BaseFragment {

    /**
     * Parsed in refreshView and held by both adapters, so the two lists have the same length and
     * order.
     */
    private List<Meeting> mList; // 数据源
    /**
     * Selects which entry of each meeting's date list the grid reads; it is also passed to the
     * detail screen, and auto-scroll only runs when it is 0.
     */
    private int tabIndex; // 当前Tab的索引
    private Resources res;
    /**
     * The header draws one label for each hour from mStartHour to mEndHour inclusive, but the grid
     * draws cells only up to mEndHour exclusive, e.g. 8 and 18 give 11 labels and 10 cells per
     * room.
     */
    private int mStartHour;
    private int mEndHour;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    /**
     * Set on the first autoScroll call and never cleared, so later refreshes on the same instance
     * do not scroll again.
     */
    private boolean autoScrollFlag;

    private LayoutInflater inflater;

    @ViewInject(id = R.id.left_container_listview)
    private ListView left_container_listview;
    @ViewInject(id = R.id.right_container_listview)
    private ListView right_container_listview;
    @ViewInject(id = R.id.content_horsv)
    private SyncHorizontalScrollView content_horsv;
    @ViewInject(id = R.id.title_horsv)
    private SyncHorizontalScrollView title_horsv;
    @ViewInject(id = R.id.right_title_container)
    private ViewGroup right_title_container;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_v3, container, false);
    }

    @Override
    protected void initData() {
        res = getResources();
        // showTimeTitle uses this inflater and res, so initData must have run before refreshView
        // is called.
        inflater = LayoutInflater.from(getActivity());

        // Each horizontal scroll view is handed the other, pairing the time header with the grid
        // below it.
        title_horsv.setScrollView(content_horsv);
        content_horsv.setScrollView(title_horsv);

    }

    @Override
    protected void initEvent() {

    }

    public void refreshView(Bundle b) {
        // A null bundle leaves the screen untouched; missing int keys read as 0 through getInt.
        if (b != null) {
            mStartHour = b.getInt("start_hour");
            mEndHour = b.getInt("end_hour");
            tabIndex = b.getInt("tabIndex");
            String str = b.getString("list");
            // With an empty or missing list string the old adapters stay in place, but the header
            // is still rebuilt from the new hour range.
            if (StringUtil.isNotEmpty(str)) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                // List<Meeting> rather than a list of maps.
                Type type = new TypeToken<List<Meeting>>() {
                }.getType();
                Gson gson = new Gson();
                mList = gson.fromJson(str, type);
                leftAdapter = new LeftAdapter(getActivity(),
                        R.layout.meeting_left_item, mList);
                rightAdapter = new RightAdapter(getActivity(),
                        R.layout.meeting_right_item, mList);
                left_container_listview.setAdapter(leftAdapter);
                right_container_listview.setAdapter(rightAdapter);
            }
            showTimeTitle();
            autoScroll();
        }

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 自动滚动到当前时间位置
     */
    private void autoScroll() {
        if (!autoScrollFlag) { // 只执行一次
            autoScrollFlag = true;
            // The Runnable is posted to the looper of the calling thread and runs 50 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    // Scrolls only on the first tab and only when the current hour is strictly
                    // past the start hour; e.g. at 14:xx with start 8 the offset is 6 times
                    // meeting_name_h pixels.
                    if (curHour > mStartHour && tabIndex == 0) {
                        int offsetX = res.getDimensionPixelSize(R.dimen.meeting_name_h)
                                * (curHour - mStartHour);
                        title_horsv.smoothScrollTo(offsetX, 0);
                    }
                }
            }, 50L);
        }
    }

    private void showTimeTitle() {
        // Difference in intrinsic height between the start icon and the centre icon, used below to
        // shift the later labels.
        @SuppressWarnings("deprecation")
        int imgH = res.getDrawable(R.drawable.meetbook_ico_start)
                .getIntrinsicHeight()
                - res.getDrawable(R.drawable.meetbook_ico_center)
                .getIntrinsicHeight(); // 起始图标与中间图标的高度差
        // Cleared first because refreshView may run more than once, which would otherwise stack
        // duplicate labels.
        right_title_container.removeAllViews();

        // The header is padded left by the room-name column width minus 54dp.
        int offsetLeft = res.getDimensionPixelSize(R.dimen.meeting_name_w)
                - AppUtil.dip2px(getActivity(), 54);
        right_title_container.setPadding(offsetLeft, 0, 0, 0);
        Calendar calendar = Calendar.getInstance();
        // Minutes are zeroed once, so each label formats as a whole hour in 24-hour form, e.g. 9
        // becomes "09:00".
        calendar.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        for (int i = mStartHour; i <= mEndHour; i++) {
            View itemView = inflater.inflate(R.layout.meeting_time_item_2,
                    right_title_container, false);
            right_title_container.addView(itemView);
            View iv_time_start = itemView.findViewById(R.id.iv_time_start);
            // Only the first label shows the start icon; the rest hide it.
            iv_time_start.setVisibility(i == mStartHour ? View.VISIBLE
                    : View.GONE);
            TextView tv_meeting_time = (TextView) itemView
                    .findViewById(R.id.tv_meeting_time);
            calendar.set(Calendar.HOUR_OF_DAY, i);
            tv_meeting_time.setText(sdf.format(calendar.getTime()));
            ViewGroup ll_time_line = (ViewGroup) itemView
                    .findViewById(R.id.ll_time_line);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_time_line
                    .getLayoutParams();
            // Labels after the first have their line pushed down by half of imgH, e.g. icons 20px
            // and 12px tall give 4px more top margin.
            if (i > mStartHour) {
                lp.topMargin += imgH / 2;
            }
            ll_time_line.setLayoutParams(lp);

        }

        // 在最右边添加一个占位View
        View itemView = new View(getActivity());
        // A trailing spacer 10dp wide and 1px tall is added after the last label.
        int meetingItemH = AppUtil.dip2px(getActivity(), 10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(meetingItemH, 1);
        right_title_container.addView(itemView, layoutParams);
    }

    private View.OnClickListener meetingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps caught by isFastClick are dropped.
            if (AppUtil.isFastClick()) {
                return;
            }
            // Both adapters tag the clicked view with its Meeting before attaching this listener.
            Meeting meeting = (Meeting) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("meeting", meeting);
            bundle.putInt("index", tabIndex);
            startActivity(MeetingDetailAct.class, bundle);
        }
    };

    /**
     * Draws room names and picks a background by row position: one shape for a single row, and
     * otherwise separate ones for the first row, the last row and the rows between.
     */
    private class LeftAdapter extends CommonAdapter<Meeting> {

        public LeftAdapter(Context context, int layoutId, List<Meeting> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Meeting t) {
            holder.setText(R.id.tv_meeting_name, t.getMeetName());
            TextView tv_meeting_name = (TextView) holder.getView(R.id.tv_meeting_name);
            View ll_meeting_name = holder.getView(R.id.ll_meeting_name);
            int index = holder.getPosition();
            if (getCount() == 1) {
                ll_meeting_name.setBackgroundResource(R.drawable.meetbook_bg);
            } else if (index == 0) {
                ll_meeting_name.setBackgroundResource(R.drawable.meetbook_bg_ltop);
            } else if (index == getCount() - 1) {
                ll_meeting_name
                        .setBackgroundResource(R.drawable.meetbook_bg_lbottom);
            } else {
                ll_meeting_name
                        .setBackgroundResource(R.drawable.meetbook_bg_lcenter);
            }
            // Only the name text is clickable; it carries its Meeting through the tag.
            tv_meeting_name.setTag(t);
            tv_meeting_name.setOnClickListener(meetingClickListener);
        }
    }

    /**
     * Builds one square cell for each hour in [mStartHour, mEndHour) and decides per cell whether
     * it gets the clickable or the plain background.
     */
    private class RightAdapter extends CommonAdapter<Meeting> {

        public RightAdapter(Context context, int layoutId, List<Meeting> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Meeting t) {
            ViewGroup ll_right_root = (ViewGroup) holder
                    .getView(R.id.ll_right_root);
            // Row views are recycled, so the old cells are removed before new ones are added.
            ll_right_root.removeAllViews();

            List<MeetingDate> dateList = t.getDateList();
            for (int i = mStartHour; i < mEndHour; i++) {
                List<MeetingTime> timeList = null;
                // If dateList is null or has no entry at tabIndex, the exception is printed and
                // timeList stays null, so only the meeting's own start and end decide the cell.
                try {
                    timeList = dateList.get(tabIndex).getTimeList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View itemView = new View(getActivity());
                // meeting_name_h is both the cell's width and height; autoScroll uses the same
                // value as its step per hour.
                int viewH = res.getDimensionPixelSize(R.dimen.meeting_name_h); // 单个格子的宽高
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewH, viewH);
                ll_right_root.addView(itemView, layoutParams);
                // getStart and getEnd are parsed for every cell; a non-numeric value throws here,
                // outside the try block.
                int start = Integer.parseInt(t.getStart());
                int end = Integer.parseInt(t.getEnd());
                // A cell starts out clickable only if its hour lies in [start, end).
                boolean selected = i >= start && i < end;
                if (timeList != null && !timeList.isEmpty()) {
                    // Once any entry covers hour i, or the cell already failed, selected stays
                    // false for every later entry. It ends up true only when the hour is in range
                    // and no entry covers it. E.g. with range 8 to 18 and one entry [10,12), hour
                    // 11 is false and hour 9 is true.
                    for (int j = 0; j < timeList.size(); j++) {
                        MeetingTime meetingTime = timeList.get(j);
                        int m_start = meetingTime.getStart();
                        int m_end = meetingTime.getEnd();
                        if ((i >= m_start && i < m_end) || !selected) {
                            selected = false;
                            continue;
                        }
                        selected = true;
                    }
                }
                // Every cell is tagged, but only selected cells get the click listener.
                itemView.setTag(t);
                if (selected) {
                    itemView.setBackgroundResource(R.drawable.meetbook_bg_unchoosed);
                    itemView.setOnClickListener(meetingClickListener);
                } else {
                    itemView.setBackgroundResource(R.drawable.meetbook_bg_choosed);
                }
            }
        }
    }
}
