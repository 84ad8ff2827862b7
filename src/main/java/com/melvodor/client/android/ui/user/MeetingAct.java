/*
 * Lists meeting rooms fetched with a GET to Constant.MEETING_LIST. Tapping a room opens
 * MeetingDetailAct with the Meeting as a serializable extra. Gson parses the response's list field
 * into mList, and each successful load sets a new MeetingAdapter on the ListView. Each row shows
 * the name, the getHoldNum value and the devices, followed by one equal-width cell per MeetingDate
 * with an icon for its status. The screen closes when a MeetingOrderEvent reaches onEvent.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.MeetingDate;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MeetingAct extends BaseAct {

    @ViewInject(id = R.id.lv_meeting)
    private ListView lv_meeting;

    private MeetingAdapter mAdapter;
    /**
     * Backs both the adapter and the click handler, so ListView positions index straight into it.
     */
    private List<Meeting> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getString(R.string.user_center_9));

        mList = new ArrayList<Meeting>();

        getList();
    }

    @Override
    protected void initEvent() {
        lv_meeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps for which AppUtil.isFastClick returns true are ignored.
                if (!AppUtil.isFastClick()) {
                    Meeting meeting = mList.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meeting);

                    startActivity(MeetingDetailAct.class, bundle);
                }
            }
        });
    }

    private void getList() {

        // The request carries no fields; the builder is started and ended empty.
        AjaxParams params = HttpParamsBuilder.begin().end();

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                Type listType = new TypeToken<List<Meeting>>() {
                }.getType();
                // optString gives "" for a missing list field and Gson returns null for empty
                // input, so the next check treats that like an empty array.
                List<Meeting> list = new Gson().fromJson(resp.optString("list"), listType);

                // With no data the current rows stay as they are and no adapter is created.
                if (list == null || list.isEmpty()) {
                    LogUtil.i(TAG, "list is null");
                    return;
                }

                // Contents are replaced, not appended, so a repeat load does not duplicate rows.
                mList.clear();
                mList.addAll(list);

                // A new adapter is created over mList on each load instead of notifying an
                // existing one.
                mAdapter = new MeetingAdapter(MeetingAct.this, R.layout.meeting_item, mList);
                lv_meeting.setAdapter(mAdapter);
            }
        }).configMethod(CommonHttp.Method.GET).sendRequest(Constant.MEETING_LIST, params);
    }

    /**
     * Closes the list when a MeetingOrderEvent is delivered to this method.
     */
    public void onEvent(EventNotify.MeetingOrderEvent e){
        finish();
    }

    public static class MeetingAdapter extends CommonAdapter<Meeting> {
        private LinearLayout.LayoutParams lp;
        private LayoutInflater inflater;

        public MeetingAdapter(Context context, int layoutId, List<Meeting> datas) {
            super(context, layoutId, datas);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void convert(ViewHolder holder, Meeting t) {
            holder.setText(R.id.tv_meeting_name, t.getMeetName());
            holder.setText(R.id.tv_meeting_hold_num, t.getHoldNum());
            holder.setText(R.id.tv_meeting_devices, "设备：" + t.getDevice());

            LinearLayout ll_meeting_day_root = (LinearLayout) holder.getView(R.id.ll_meeting_day_root);
            // Rows are recycled, so every child after the first, meaning the day cells from an
            // earlier bind, is removed before rebuilding. Example: a row last bound with seven
            // dates has eight children and loses seven here.
            ll_meeting_day_root.removeViews(1, ll_meeting_day_root.getChildCount() - 1);

            List<MeetingDate> dateList = t.getDateList();

            // With no dates the row keeps only its first child.
            if (dateList == null || dateList.isEmpty()) {
                LogUtil.i("", "dateList is null");
                return;
            }

            for (int i = 0; i < dateList.size(); i++) {
                MeetingDate md = dateList.get(i);

                View view = inflater.inflate(R.layout.meeting_day_item, ll_meeting_day_root, false);

                // Zero width with weight 1 makes the day cells share the row width equally; with
                // seven dates each gets a seventh.
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1f;
                ll_meeting_day_root.addView(view, lp);

                TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
                ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);

                tv_day.setText(md.getDate());

                // Status "0" shows the empty icon, "1" the full icon, and any other value,
                // including null, the tight icon; TextUtils.equals accepts null.
                if (TextUtils.equals("0", md.getDateStatus())) {
                    iv_day.setImageResource(R.drawable.empty_ico);
                } else if (TextUtils.equals("1", md.getDateStatus())) {
                    iv_day.setImageResource(R.drawable.full_ico);
                } else {
                    iv_day.setImageResource(R.drawable.tight_ico);
                }
            }
        }
    }
}
