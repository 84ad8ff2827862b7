/*
 * Shows day tabs for one location's meeting rooms and hands the drawing of the booking grid to a
 * MeetingV3Fragment. initData starts a GET for the location whose id arrives as the "id" extra,
 * then places the fragment in fl_meeting. On success the activity stores the bookable hour range
 * and the raw "list" JSON and builds the day tabs. The first tab is clicked at once. Every tab
 * click passes the hours, the tab index and the unparsed list string to the fragment's
 * refreshView.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议室预订时间条 Activity -- 使用子fragment + 固定时间条<br/>
 * <p/>
 * 使用布局 <code>R.layout.activity_meeting_v3</code> <br/>
 * 重要view <code>@id/ll_day_root - 日期 (week)</code>
 */
public class MeetingV3Act extends BaseAct {

    /**
     * Fallback first and last hours, used when the response gives 0 for minStart or maxEnd.
     */
    private static final int TIME_START = 8;
    private static final int TIME_END = 21;

    @ViewInject(id = R.id.ll_day_root)
    private ViewGroup ll_day_root; //日期 dom 节点

    private MeetingV3Fragment subFragment; //会议预订子fragment

    private int mStartHour; //会议室可订时间起始
    private int mEndHour; //会议室可订时间结束
    /**
     * Kept as the raw JSON text of the response's "list" field. It is never parsed here and is
     * passed to the fragment unchanged.
     */
    private String listString; //会议室可预订时间段列表

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_v3);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getString(R.string.user_center_9));

        //--获取指定地点的会议室名称列表
        getList();

        subFragment = new MeetingV3Fragment();
        // The fragment is created here and replaces whatever fl_meeting holds. refreshView calls
        // into subFragment, so tab clicks depend on this field having been set.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_meeting, subFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 保证会议室tab与view的点击事件一致
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the day's position set in showDaysTab, starting at 0.
            int index = (int) v.getTag();
            //--显示会议室当日各会议使用情况
            refreshView(index);
            //--修改tab view --
            for (int i = 0; i < ll_day_root.getChildCount(); i++) {
                View view = ll_day_root.getChildAt(i);
                TextView tv = (TextView) view.findViewById(R.id.tv_day);
                view.setSelected(i == index);
                tv.setSelected(i == index);
            }
        }
    };

    private void showDaysTab(JSONArray ja) {
        if (ja == null || ja.length() <= 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            View view = inflater.inflate(R.layout.meeting_day_item, ll_day_root, false);
            view.setSelected(i == 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            ll_day_root.addView(view, lp);
            final TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
            ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);
            // The label is "des" followed by the part of "day" after its first five characters.
            // For example, a 10-character day string adds its last 5 characters. A day string of 5
            // characters or fewer logs a warning and shows only "des", and an empty day string
            // also shows only "des".
            String dayString = jo.optString("day");
            StringBuffer showDays = new StringBuffer(jo.optString("des"));
            if (StringUtil.isNotEmpty(dayString)) {
                if (dayString.length() > 5) { //长度大于5 表示该字符串包含年、月、日三个键值
                    showDays.append(dayString.substring(5));
                } else {
                    LogUtil.w(TAG, "\u65e5\u671f\u683c\u5f0f\u6709\u95ee\u9898");
                }
            }

            //显示的时间表示
            tv_day.setText(showDays);
            iv_day.setVisibility(View.GONE);
            view.setTag(i); //用于在 时间条上区分日期显示
            view.setOnClickListener(dayClickListener);
        }

        // Clicking tab 0 calls refreshView(0), so this is the first time the fragment receives
        // data.
        ll_day_root.getChildAt(0).performClick(); //默认展示第一天的时间条
    }

    /**
     * 刷新子fragment View界面
     * @param index
     */
    private void refreshView(int index) {
        // Everything the fragment needs travels in this bundle. Each tab click sends a new one,
        // differing only in tabIndex.
        Bundle bundle = new Bundle();
        bundle.putInt("start_hour", mStartHour);
        bundle.putInt("end_hour", mEndHour);
        bundle.putInt("tabIndex", index);
        bundle.putString("list", listString);
        subFragment.refreshView(bundle);
    }

    /**
     * 获取会议室列表
     */
    private void getList() {
        // The location id comes from the "id" extra of the starting intent.
        AjaxParams params = HttpParamsBuilder.begin().add("location_id", getIntent().getStringExtra("id")).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject obj, Bundle bundle) {
                mStartHour = obj.optInt("minStart");
                mEndHour = obj.optInt("maxEnd");
                // optInt returns 0 when a field is missing, so 0 means "not given" and falls back
                // to 8 or 21.
                if (mStartHour == 0) {
                    mStartHour = TIME_START; //默认开始时间早上8点
                }
                if (mEndHour == 0) {
                    mEndHour = TIME_END; //默认结束时间 晚上9点
                }
                // When the start is not before the end, listString is not set and no tabs are
                // built, so the fragment never receives a refresh.
                if (mStartHour >= mEndHour) {
                    LogUtil.w(TAG, "\u5f00\u59cb\u65f6\u95f4\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4");
                    return;
                }

                // Stored unparsed; the fragment receives this text through refreshView.
                listString = obj.optString("list");
                //--显示日期
                showDaysTab(obj.optJSONArray("days"));
            }

        }).configMethod(CommonHttp.Method.GET).sendRequest(Constant.MEETING_LIST, params);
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
