/*
 * Presents a fixed list of meeting reminder choices and hands the chosen one back to the caller.
 * initView builds five NameType entries: a no-reminder entry, three minute entries formatted with
 * 5, 10 and 30, and an hour entry formatted with 1. Their ids run "0" to "4" in list order.
 * initData then binds them through MeetingAdpter, and a tap returns the entry's name and id as the
 * result with code 10 and closes the screen.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.NameType;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议提醒
 */
public class MeetingAlertAct extends BaseAct{

    /**
     * Set in initView and used by initData and initEvent, so initView must run first.
     */
    ListView listView;
    List<NameType> mList=new ArrayList<>();
    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_alert);
        listView=(ListView)findViewById(R.id.listView);
        // Format string that takes the minute count; the hour entry below uses a separate hour
        // string.
        String str=getResources().getString(R.string.makerstar_meeting_remind_time);
        NameType nt1=new NameType();
        String name=getResources().getString(R.string.makerstar_meeting_no_remind);
        nt1.setName(name);
        // Each id equals the entry's position in mList, from 0 for no reminder to 4 for one hour.
        nt1.setId("0");
        mList.add(nt1);

        NameType nt2=new NameType();
        String name2=String.format(str,"5");
        nt2.setName(name2);
        nt2.setId("1");
        mList.add(nt2);

        NameType nt3=new NameType();
        String name3=String.format(str,"10");
        nt3.setName(name3);
        nt3.setId("2");
        mList.add(nt3);

        NameType nt4=new NameType();
        String name4=String.format(str,"30");
        nt4.setName(name4);
        nt4.setId("3");
        mList.add(nt4);

        NameType nt5=new NameType();
        String str2=getResources().getString(R.string.makerstar_meeting_remind_time_hour);
        String name5=String.format(str2,"1");
        nt5.setName(name5);
        nt5.setId("4");
        mList.add(nt5);
    }

    @Override
    protected void initData() {

        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_answer_remind));
        listView.setAdapter(new MeetingAdpter(mList,this));
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The check icon is shown on the tapped row just before the screen finishes.
                ImageView iv=(ImageView)view.findViewById(R.id.education_btn);
                iv.setVisibility(View.VISIBLE);
                Intent in=new Intent(MeetingAlertAct.this,MeetingOrderDetailAct.class);
                // The caller receives the name and id in the result Intent; the component set on
                // it has no effect on how setResult delivers it.
                in.putExtra("name",mList.get(position).getName());
                in.putExtra("type",mList.get(position).getId());
                setResult(10,in);
                finish();
            }
        });

    }

    /**
     * getItem and getItemId return fixed placeholders, so the click listener reads entries from
     * mList by position instead.
     */
    class MeetingAdpter extends BaseAdapter{

        List<NameType> mList;
        Context mContext;

        public MeetingAdpter(List<NameType> list,Context context){
            mContext=context;
            mList=list;
        }

        @Override
        public int getCount() {
            return mList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder vh;
            // Rows are inflated only when no recycled view exists; recycled views reuse the holder
            // stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.education_item1, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.tv.setText(mList.get(position).getName());
            return view;
        }

        class ViewHolder{
            ImageView iv;
            TextView tv;

            public ViewHolder(View v){
                tv=(TextView)v.findViewById(R.id.education_name);
                iv=(ImageView)v.findViewById(R.id.education_btn);
            }
        }
    }

}
