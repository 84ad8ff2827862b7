/*
 * Lets the user tick air-conditioner units from the "list" extra and returns them with their
 * summed hourly price. getData splits the units by type into two ListViews, "0" into the station
 * section and "1" into the office section, and hides any section with no units. Each tap toggles
 * the unit's select flag, redraws its list and recomputes the total. Pressing OK requires between
 * 1 and 10 ticked units and then returns every unit of both sections, with its select flag,
 * together with the formatted total.
 */
package com.melvodor.client.android.ui.air;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.LocationAirInfo;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AirChoiceAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.station_listview)
    private ListView station_listview;
    @ViewInject(id = R.id.office_listview)
    private ListView office_listview;
    @ViewInject(id = R.id.total_air_price)
    private TextView total_air_price;
    @ViewInject(id = R.id.btn_ok)
    private Button btn_ok;
    @ViewInject(id = R.id.station_root)
    private ViewGroup station_root;
    @ViewInject(id = R.id.office_root)
    private ViewGroup office_root;
    private String total_price;
    /**
     * Raw list from the Intent; it must be non-null because getData iterates it without a check.
     */
    private List<LocationAirInfo.HouseAir> house_air_list;
    /**
     * Type "0" units shown in station_listview; the adapter is backed by this same list, so item
     * click positions index it directly.
     */
    private List<LocationAirInfo.HouseAir> mList1;
    /**
     * Type "1" units shown in office_listview, indexed the same way by its click listener.
     */
    private List<LocationAirInfo.HouseAir> mList2;

    private HouseAirAdapter mAdapter1;
    private HouseAirAdapter mAdapter2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_choice);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("选择空调");
        house_air_list = (List<LocationAirInfo.HouseAir>) getIntent().getSerializableExtra("list");
        mList1 = new ArrayList<>();
        // The adapters keep these list objects, so getData can clear and refill them and then only
        // needs notifyDataSetChanged.
        mAdapter1 = new HouseAirAdapter(this, R.layout.item_room_air, mList1);
        station_listview.setAdapter(mAdapter1);
        mList2 = new ArrayList<>();
        mAdapter2 = new HouseAirAdapter(this, R.layout.item_room_air, mList2);
        office_listview.setAdapter(mAdapter2);
        getData(house_air_list);
    }

    private void getData(List<LocationAirInfo.HouseAir> house_air_list) {
        mList1.clear();
        mList2.clear();
        // For example, types "0", "1" and "2" put one unit in each section; the "2" unit is shown
        // nowhere and left out of the result.
        for(int i=0;i<house_air_list.size();i++){
            if(TextUtils.equals(house_air_list.get(i).type,"0")){
                mList1.add(house_air_list.get(i));
            }else if(TextUtils.equals(house_air_list.get(i).type,"1")){
                mList2.add(house_air_list.get(i));
            }
        }
        if (mList1 == null || mList1.isEmpty()) {
            station_root.setVisibility(View.GONE);
        } else {
            station_root.setVisibility(View.VISIBLE);
            mAdapter1.notifyDataSetChanged();
        }

        if (mList2 == null || mList2.isEmpty()) {
            office_root.setVisibility(View.GONE);
        } else {
            office_root.setVisibility(View.VISIBLE);
            mAdapter2.notifyDataSetChanged();
        }
        // The first total already counts units that arrive with select set, such as a list
        // returned from an earlier visit.
        refreshTotalPrice();
    }

    @Override
    protected void initEvent() {
        btn_ok.setOnClickListener(this);

        station_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the shared HouseAir object, so the change also reaches the
                // list that back() returns.
                mList1.get(position).select = !mList1.get(position).select;
                mAdapter1.notifyDataSetChanged();
                refreshTotalPrice();
            }
        });
        office_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mList2.get(position).select = !mList2.get(position).select;
                mAdapter2.notifyDataSetChanged();
                refreshTotalPrice();
            }
        });

    }

    /**
     * Sums the price of every ticked unit in both sections; each price must parse as a double. Two
     * ticked units at "1.5" and "2" give 3.5, which getShowPrice formats and the label shows per
     * hour.
     */
    private void refreshTotalPrice() {
        double d = 0d;
        if (mList1 != null && !mList1.isEmpty()) {
            for (int i = 0; i < mList1.size(); i++) {
                if (mList1.get(i).select) {
                    d += Double.parseDouble(mList1.get(i).price);
                }
            }
        }
        if (mList2 != null && !mList2.isEmpty()) {
            for (int i = 0; i < mList2.size(); i++) {
                if (mList2.get(i).select) {
                    d += Double.parseDouble(mList2.get(i).price);
                }
            }
        }
        // The formatted string is kept so that the returned total matches what is on screen.
        total_price=ViewHelper.getShowPrice(d);
        total_air_price.setText(total_price+"元/小时");
    }

    private void back() {
        // Holds every unit of both sections, ticked or not, with station units first; the caller
        // reads the select flags to tell them apart.
        List<LocationAirInfo.HouseAir> total_list=new ArrayList<>();
        if (mList1 != null && !mList1.isEmpty()) {
            total_list.addAll(mList1);
        }
        if (mList2 != null && !mList2.isEmpty()) {
            total_list.addAll(mList2);
        }
        int count=0;
        for(int i=0;i<total_list.size();i++){
            if(total_list.get(i).select){
                count++;
            }
        }
        // A count of 0 or more than 10 shows a toast and keeps the screen open; for example, 3
        // ticked out of 12 returns all 12 units with 3 flagged.
        if(count==0){
            ToastUtil.show(this,"请至少选择一个空调");
        }else if(count>10){
            ToastUtil.show(this,"最多只能选择10个空调");
        }else{
            Intent intent = new Intent();
            intent.putExtra("total_price", total_price);
            intent.putExtra("total_list", (Serializable) total_list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_ok:
                back();
                break;
        }
    }

    /**
     * Binds one row: the select flag drives the icon's selected state, and the price is formatted
     * with a per-hour suffix.
     */
    public class HouseAirAdapter extends CommonAdapter<LocationAirInfo.HouseAir> {

        public HouseAirAdapter(Context context, int layoutId, List<LocationAirInfo.HouseAir> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, LocationAirInfo.HouseAir t) {
            ImageView item_select = (ImageView) holder.getView(R.id.item_select);
            TextView item_air_name = (TextView) holder.getView(R.id.item_air_name);
            TextView item_air_price = (TextView) holder.getView(R.id.item_air_price);
            item_select.setSelected(t.select);
            item_air_name.setText(t.name);
            item_air_price.setText(ViewHelper.getShowPrice(t.price) + "元/小时");
        }
    }


}
