/*
 * Draws a booking grid for meeting rooms: a header row of hour labels, one row of hourly cells per
 * room, and one tab per day, all built from a single GET response. getList stores the bookable
 * hour range and the room list. It then draws the hour header with showTimeLineTitle and the day
 * tabs with showDaysTab. showDaysTab clicks the first tab, and every tab click runs
 * showMeetingStatus for that day's index. showMeetingStatus rebuilds all room rows under
 * ll_meeting_root but keeps the header as child 0, so the header must be added before any room
 * row. Open cells start MeetingDetailAct with the room and the day index.
 */
package com.melvodor.client.android.ui.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.MeetingDate;
import com.melvodor.client.android.entity.MeetingTime;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议室预订时间条 Activity<br/>
 * <p/>
 * 使用布局 <code>R.layout.activity_meeting_v2</code> <br/>
 * 重要view <code>@id/ll_day_root - 日期 (week) <br/>@id/ll_meeting_root - 时间条view 根节点</code>
 */
public class MeetingV2Act extends BaseAct {

    private static final int MEETING_NAME_WIDTH = 40; //会议室名称宽度，单位 dp
    /**
     * Fallback first and last hours, used when the response gives 0 for minStart or maxEnd.
     */
    private static final int TIME_START = 8;
    private static final int TIME_END = 21;

    @ViewInject(id = R.id.ll_day_root)
    private ViewGroup ll_day_root; //日期 dom 节点
    @ViewInject(id = R.id.ll_meeting_root)
    private ViewGroup ll_meeting_root; //时间条 dom 根节点

    /**
     * 会议用时条列表
     */
    private List<Meeting> mList;

    /**
     * mInflater and res are set in initData after getList has been started. showTimeLineTitle and
     * showMeetingStatus both use them.
     */
    private LayoutInflater mInflater;

    private int mStartHour; //会议室可订时间起始
    private int mEndHour; //会议室可订时间结束

    private Resources res;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_v2);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getString(R.string.user_center_9));
        mList = new ArrayList<>();

        getList();

        mInflater = LayoutInflater.from(this);
        res = getResources();
    }

    /**
     * 保证会议室tab与view的点击事件一致
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the day's position, set in showDaysTab, running from 0 up to the number
            // of days minus one.
            int index = (int) v.getTag();
            //--显示会议室当日各会议使用情况
            showMeetingStatus(index);
            //--修改tab view --
            for (int i = 0; i < ll_day_root.getChildCount(); i++) {
                View view = ll_day_root.getChildAt(i);
                TextView tv = (TextView) view.findViewById(R.id.tv_day);
                // Only the tapped tab and its label are marked selected; every other tab is
                // cleared.
                view.setSelected(i == index);
                tv.setSelected(i == index);
            }
        }
    };

    /**
     * 显示会议时间条dom
     */
    private void showTimeLineTitle() {
        //当前时间时间条 root
        LinearLayout container = new LinearLayout(this);
        // This horizontal strip becomes child 0 of ll_meeting_root, which is the child
        // showMeetingStatus keeps when it clears old rows.
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setClipChildren(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppUtil.dip2px(this, 20); //添加上下底色偏移
        ll_meeting_root.addView(container, lp);

        Calendar calendar = Calendar.getInstance();
        // Minutes are zeroed once and only the hour changes per item, so every label is a full
        // hour. For example, hour 8 formats as 08:00.
        calendar.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // y is how much taller the start icon is than the center icon. The first item's line is
        // raised by y / 2, so the two icons line up around one center line. For example, icons 24
        // px and 16 px tall give y = 8, and the first item's top margin becomes 4 px smaller.
        int y = res.getDrawable(R.drawable.meetbook_ico_start).getIntrinsicHeight() - res.getDrawable(R.drawable.meetbook_ico_center).getIntrinsicHeight();
        // One item is added per hour from mStartHour to mEndHour inclusive. With the defaults 8
        // and 21 that is 14 labels.
        for (int i = mStartHour; i <= mEndHour; i++) {
            int topMargin = res.getDimensionPixelSize(R.dimen.meeting_time_line_margin);
            int rightMargin = 0;
            int layoutId;
            // The first hour uses the start layout. The last hour gets a 20 dp right margin. Hours
            // in between use the plain layout with no extra margin.
            if (mStartHour == i) {
                layoutId = R.layout.meeting_timeline_start_item;
                topMargin -= (y / 2);
            } else {
                layoutId = R.layout.meeting_timeline_item;
                if (mEndHour == i) {
                    rightMargin = AppUtil.dip2px(this, 20);
                }
            }
            View itemView = mInflater.inflate(layoutId, container, false);
            container.addView(itemView);
            LinearLayout.LayoutParams lp1 = ((LinearLayout.LayoutParams) itemView.getLayoutParams());
            lp1.rightMargin = rightMargin;
            itemView.setLayoutParams(lp1);

            //设置时间View
            TextView tv_meeting_time = (TextView) itemView.findViewById(R.id.tv_meeting_time);
            calendar.set(Calendar.HOUR_OF_DAY, i);
            tv_meeting_time.setText(sdf.format(calendar.getTime()));
            //设置时间线
            ViewGroup ll_time_line = (ViewGroup) itemView.findViewById(R.id.ll_time_line);
            LinearLayout.LayoutParams lp2 = ((LinearLayout.LayoutParams) ll_time_line.getLayoutParams());
            lp2.topMargin = topMargin;
            ll_time_line.setLayoutParams(lp2);
            //第一个时间
            ImageView iv_time_start_line = (ImageView) itemView.findViewById(R.id.iv_time_start_line);
            // The null check means this runs only for an item whose layout contains
            // iv_time_start_line. Its width is 40 dp minus the start icon width, minus half the
            // center icon width, minus 10 dp. For example, at density 2 with icons 18 px and 12 px
            // wide: 80 − 18 − 6 − 20 = 36 px.
            if (iv_time_start_line != null) {
                LinearLayout.LayoutParams lp3 = ((LinearLayout.LayoutParams) iv_time_start_line.getLayoutParams());
                lp3.width = AppUtil.dip2px(this, MEETING_NAME_WIDTH) -
                        res.getDrawable(R.drawable.meetbook_ico_start).getIntrinsicWidth() - (res.getDrawable(R.drawable.meetbook_ico_center).getIntrinsicWidth() / 2) -
                        AppUtil.dip2px(this, 10); //宽度 大概依据时间view宽度而定
                iv_time_start_line.setLayoutParams(lp3);
            }

        }
    }

    /**
     * 点击针对日期显示对应时间条
     *
     * @param index day of list
     */
    private void showMeetingStatus(int index) {
        //一个list对应一个会议室，显示各 会议 列表时间条
        //--初始化状态 清除展示区域的时间条
        if (ll_meeting_root.getChildCount() > 1) {
            // Child 0 is the hour header. Every later child is a room row from an earlier draw and
            // is removed before redrawing.
            ll_meeting_root.removeViews(1, ll_meeting_root.getChildCount() - 1); //每次都只保留一个时间条 dom
        }
        //显示时间条
        for (int i = 0; i < mList.size(); i++) {
            Meeting meeting = mList.get(i);
            List<MeetingDate> dateList = meeting.getDateList();
            List<MeetingTime> meetingTimeList = null;
            // If the room has no date list, or no entry at this index, the exception is caught and
            // meetingTimeList stays null. The room then shows its own open hours with no bookings
            // taken out.
            try {
                meetingTimeList = dateList.get(index).getTimeList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //--初始化 每个 会议 列表时间条
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setClipChildren(false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first row gets the extra top margin and only the last row gets the bottom
            // margin. With a single room, the else-if gives that room only the top margin.
            if (i == 0) {
                lp.topMargin = AppUtil.dip2px(this, 15); //添加上下底色偏移
            } else if (i == mList.size() - 1) {
                lp.bottomMargin = AppUtil.dip2px(this, 15); //添加上下底色偏移
            }
            ll_meeting_root.addView(container, lp);

            //--初始化 每个 会议 各时间段使用状态展示区域
            for (int j = mStartHour; j <= mEndHour; j++) {
                View itemView = mInflater.inflate(R.layout.meeting_time_status_item, container, false);
                container.addView(itemView);
                // The cell id stores the day tab index, which timeStatusClickListener reads back
                // as "index". All cells from one draw share the same id.
                itemView.setId(index); //会议室上展示的 日期 会议 保证 tabIndex 与 itemView.id 一致

                //name背景
                TextView tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
                tv_meeting_name.setText(meeting.getMeetName());

                // The first hour column holds the room name, with a background chosen by the row's
                // position. It is never bookable and gets no tag or click listener. With a single
                // room, the i == 0 branch wins, so it uses the top background.
                if (j == mStartHour) {
                    tv_meeting_name.setVisibility(View.VISIBLE);
                    if (i == 0) { //第一条
                        itemView.setBackgroundResource(R.drawable.meetbook_bg_ltop);
                    } else if (i == mList.size() - 1) {//最后一条
                        itemView.setBackgroundResource(R.drawable.meetbook_bg_lbottom);
                    } else { //中间部分
                        itemView.setBackgroundResource(R.drawable.meetbook_bg_lcenter);
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the name view's space in every later cell.
                    tv_meeting_name.setVisibility(View.INVISIBLE);
                    boolean canSelect = false; //默认不可选
                    // Room hours arrive as strings and are parsed with Integer.parseInt. A
                    // non-numeric value throws NumberFormatException, which this method does not
                    // catch.
                    int meetingStart = Integer.parseInt(meeting.getStart()); //会议起始时间
                    int meetingEnd = Integer.parseInt(meeting.getEnd()); //会议结束时间
                    // Cell j stands for the hour that ends at j, so it is open when start < j <=
                    // end. For example, a room open from 9 to 18 has cells 10 through 18 open.
                    if (j > meetingStart && j <= meetingEnd) {
                        canSelect = true;
                    }

                    //--特殊时间段中 检测该时间段是否可选
                    if (meetingTimeList != null && !meetingTimeList.isEmpty()) {
                        for (int k = 0; k < meetingTimeList.size(); k++) {
                            MeetingTime meetingTime = meetingTimeList.get(k);
                            // Each booked range (start, end] closes the cells it covers, and a
                            // closed cell never reopens. Continuing the example, a booking from 12
                            // to 14 closes cells 13 and 14, leaving 10 to 12 and 15 to 18 open.
                            canSelect = !(j > meetingTime.getStart() && j <= meetingTime.getEnd()) && canSelect;
                        }
                    }
                    //展示该时间段状态
                    itemView.setTag(meeting);
                    if (canSelect) {
                        itemView.setBackgroundResource(R.drawable.meetbook_bg_unchoosed);
                        itemView.setOnClickListener(timeStatusClickListener);
                    } else {
                        itemView.setBackgroundResource(R.drawable.meetbook_bg_choosed);
                    }
                }
            }

        }
    }

    /**
     * 展示可选时间段点击跳转 预订页
     */
    private View.OnClickListener timeStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that AppUtil.isFastClick reports as too quick are ignored. Otherwise the room
            // is passed as a Serializable, together with the day index read from the view id.
            if (!AppUtil.isFastClick()) {
                Meeting meeting = (Meeting) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("meeting", meeting);
                bundle.putInt("index", v.getId());
                startActivity(MeetingDetailAct.class, bundle);
            }
        }
    };

    /**
     * 获取会议室列表
     */
    private void getList() {
        // The request has no parameters. The response supplies minStart, maxEnd, the room list
        // under "list" and the day tabs under "days".
        AjaxParams params = HttpParamsBuilder.begin().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject obj, Bundle bundle) {
                mStartHour = obj.optInt("minStart");
                mEndHour = obj.optInt("maxEnd");
                // optInt returns 0 when a field is missing or not numeric, so 0 is treated as "not
                // given" and replaced by 8 or 21. As a result, hour 0 can never be used as a
                // bound.
                if (mStartHour == 0) {
                    mStartHour = TIME_START; //默认开始时间早上8点
                }
                if (mEndHour == 0) {
                    mEndHour = TIME_END; //默认结束时间 晚上9点
                }
                // When the start is not before the end, the hours are already stored but nothing
                // is drawn: no header, no rooms and no tabs.
                if (mStartHour >= mEndHour) {
                    LogUtil.w(TAG, "\u5f00\u59cb\u65f6\u95f4\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4");
                    return;
                }

                Type t = new TypeToken<List<Meeting>>() {
                }.getType();
                List<Meeting> list = new Gson().fromJson(obj.optString("list"), t);
                // A missing or empty room list is only logged. mList and the views stay as they
                // were.
                if (list == null || list.isEmpty()) {
                    LogUtil.i(TAG, "list is null");
                } else {
                    mList.clear();
                    mList.addAll(list);
                    // The header has to come before the tabs. showDaysTab clicks the first tab
                    // right away, and showMeetingStatus treats child 0 of ll_meeting_root as the
                    // header.
                    showTimeLineTitle();
                    //--显示日期
                    showDaysTab(obj.optJSONArray("days"));

                }
            }

        }).configMethod(CommonHttp.Method.GET).sendRequest(Constant.MEETING_LIST, params);
    }

    private void showDaysTab(JSONArray ja) {
        // With no days, no tab exists and no click runs, so only the hour header is shown.
        if (ja == null || ja.length() <= 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            View view = inflater.inflate(R.layout.meeting_day_item, ll_day_root, false);
            view.setSelected(i == 0);
            // A width of 0 with weight 1 splits the strip evenly among all the tabs.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            ll_day_root.addView(view, lp);
            TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
            ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);
            tv_day.setText(jo.optString("day"));
            iv_day.setVisibility(View.GONE);
            view.setTag(i); //用于在 时间条上区分日期显示
            view.setOnClickListener(dayClickListener);
        }

        // This click runs dayClickListener for tab 0, which draws that day's room rows and updates
        // the selection.
        ll_day_root.getChildAt(0).performClick(); //默认展示第一天的时间条
    }

    /**
     * 事件定义
     */
    @Override
    protected void initEvent() {

    }

    /**
     * 会议订单事件消息通知
     *
     * @param e
     */
    public void onEvent(EventNotify.MeetingOrderEvent e) {
        //finish当前act
        finish();
    }

}
