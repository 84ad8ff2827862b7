/*
 * Shows air-conditioner units from the "list" extra in two grids, with type "0" units in the
 * station grid and type "1" units in the office grid, and returns them with their summed hourly
 * price. getData fills both backing lists and hides the title and grid of any empty section. Each
 * tap toggles a unit's select flag, redraws its grid and recomputes the total, which stays hidden
 * while nothing is ticked. Submit requires between 1 and 10 ticked units and returns every unit,
 * office first, with its flag. The close icon finishes without a result.
 */
package com.melvodor.client.android.ui.air;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.LocationAirInfo;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AirChoiceV2Act extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.office_title)
    private TextView office_title;
    @ViewInject(id = R.id.station_title)
    private TextView station_title;
    @ViewInject(id = R.id.station_grid)
    private GridView station_grid;
    @ViewInject(id = R.id.office_grid)
    private GridView office_grid;
    @ViewInject(id = R.id.tv_total_amount)
    private TextView tv_total_amount;
    @ViewInject(id = R.id.total_amount_layout)
    private ViewGroup total_amount_layout;
    @ViewInject(id = R.id.btn_submit)
    private TextView btn_submit;
    private String total_price;
    /**
     * Raw list from the Intent; it must be non-null because getData iterates it without a check.
     */
    private List<LocationAirInfo.HouseAir> house_air_list;
    /**
     * Type "0" units behind station_grid; the grid's item positions index this list directly.
     */
    private List<LocationAirInfo.HouseAir> stationList;
    /**
     * Type "1" units behind office_grid, indexed the same way.
     */
    private List<LocationAirInfo.HouseAir> officeList;

    private HouseAirAdapter stationAdapter;
    private HouseAirAdapter officeAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_choice_v2);
    }

    @Override
    protected void initData() {
        iv_back.setVisibility(View.VISIBLE);
        // The back button is reused as a close icon; tapping it finishes without setting a result.
        iv_back.setImageResource(R.drawable.icon_dialog_close);
        house_air_list = (List<LocationAirInfo.HouseAir>) getIntent().getSerializableExtra("list");
        officeList = new ArrayList<>();
        // Both adapters share the same item layout and keep these list objects, so getData refills
        // the lists and only notifies.
        officeAdapter = new HouseAirAdapter(this, R.layout.item_air_v2, officeList);
        office_grid.setAdapter(officeAdapter);
        stationList = new ArrayList<>();
        stationAdapter = new HouseAirAdapter(this, R.layout.item_air_v2, stationList);
        station_grid.setAdapter(stationAdapter);
        getData(house_air_list);
    }

    private void getData(List<LocationAirInfo.HouseAir> house_air_list) {
        officeList.clear();
        stationList.clear();
        // Units whose type is neither "0" nor "1" are dropped here and never shown or returned.
        for (int i = 0; i < house_air_list.size(); i++) {
            if (TextUtils.equals(house_air_list.get(i).type, "0")) {
                stationList.add(house_air_list.get(i));
            } else if (TextUtils.equals(house_air_list.get(i).type, "1")) {
                officeList.add(house_air_list.get(i));
            }
        }
        if (officeList == null || officeList.isEmpty()) {
            office_title.setVisibility(View.GONE);
            office_grid.setVisibility(View.GONE);
        } else {
            office_title.setVisibility(View.VISIBLE);
            office_grid.setVisibility(View.VISIBLE);
            officeAdapter.notifyDataSetChanged();
        }

        if (stationList == null || stationList.isEmpty()) {
            station_title.setVisibility(View.GONE);
            station_grid.setVisibility(View.GONE);
        } else {
            station_title.setVisibility(View.VISIBLE);
            station_grid.setVisibility(View.VISIBLE);
            stationAdapter.notifyDataSetChanged();
        }
        // The first total already counts units that arrive with select set.
        refreshTotalPrice();
    }


    /**
     * Sums the parsed price of every ticked unit in both grids; for example, ticked prices "2" and
     * "3" give 5.0, which is formatted by getShowPrice.
     */
    private void refreshTotalPrice() {
        double d = 0d;
        boolean has_select=false;
        if (stationList != null && !stationList.isEmpty()) {
            for (int i = 0; i < stationList.size(); i++) {
                if (stationList.get(i).select) {
                    has_select=true;
                    d += Double.parseDouble(stationList.get(i).price);
                }
            }
        }
        if (officeList != null && !officeList.isEmpty()) {
            for (int i = 0; i < officeList.size(); i++) {
                if (officeList.get(i).select) {
                    has_select=true;
                    d += Double.parseDouble(officeList.get(i).price);
                }
            }
        }
        total_price = ViewHelper.getShowPrice(d);
        tv_total_amount.setText(total_price);
        // The total bar appears only when at least one unit is ticked; total_price is still
        // computed from 0 when none are.
        total_amount_layout.setVisibility(has_select?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initEvent() {
        btn_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        office_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the shared HouseAir object, so the change also carries into
                // the list built by back().
                officeList.get(position).select = !officeList.get(position).select;
                officeAdapter.notifyDataSetChanged();
                refreshTotalPrice();
            }
        });
        station_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stationList.get(position).select = !stationList.get(position).select;
                stationAdapter.notifyDataSetChanged();
                refreshTotalPrice();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                back();
                break;
        }
    }

    private void back() {
        // Holds every unit, ticked or not, with office units first; the caller reads the select
        // flags.
        List<LocationAirInfo.HouseAir> total_list = new ArrayList<>();
        if (officeList != null && !officeList.isEmpty()) {
            total_list.addAll(officeList);
        }
        if (stationList != null && !stationList.isEmpty()) {
            total_list.addAll(stationList);
        }
        int count = 0;
        for (int i = 0; i < total_list.size(); i++) {
            if (total_list.get(i).select) {
                count++;
            }
        }
        // A count of 0 or more than 10 shows a toast and keeps the screen open; any count from 1
        // to 10 returns the list and the formatted total.
        if (count == 0) {
            ToastUtil.show(this, "请至少选择一个空调");
        } else if (count > 10) {
            ToastUtil.show(this, "最多只能选择10个空调");
        } else {
            Intent intent = new Intent();
            intent.putExtra("total_price", total_price);
            intent.putExtra("total_list", (Serializable) total_list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Binds one grid cell, sizing it from the screen width and colouring it by its select flag.
     */
    public class HouseAirAdapter extends CommonAdapter<LocationAirInfo.HouseAir> {
        /**
         * Kept for the dip2px conversion and the color lookups in convert.
         */
        private Context mContext;

        public HouseAirAdapter(Context context, int layoutId, List<LocationAirInfo.HouseAir> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, LocationAirInfo.HouseAir houseAir) {
            View item_air_layout = holder.getConvertView();
            TextView item_air_name = (TextView) holder.getView(R.id.item_air_name);
            TextView item_air_price = (TextView) holder.getView(R.id.item_air_price);
            int screenWidth = App.getInstance().appData.getWidth();
            // Three cells share the screen width minus 45dp, using integer division. For example,
            // 1080px with 45dp equal to 135px gives (1080-135)/3 = 315 wide, and 315*6/11 gives
            // 171 high.
            int w = (screenWidth - DensityUtil.dip2px(mContext, 45)) / 3;
            int h = w * 6 / 11;
            // The size is reapplied on every bind because cells are recycled views.
            ViewGroup.LayoutParams ps = item_air_layout.getLayoutParams();
            ps.width = w;
            ps.height = h;
            item_air_layout.setLayoutParams(ps);
            item_air_name.setText(houseAir.name);
            item_air_price.setText(ViewHelper.getShowPrice(houseAir.price) + "元/小时");
            // Background and both text colours are set in each branch, so a recycled cell never
            // keeps the previous unit's look.
            if (houseAir.select) {
                item_air_layout.setBackgroundResource(R.drawable.shape_air_select);
                item_air_name.setTextColor(mContext.getResources().getColor(R.color.text_color_71b54f));
                item_air_price.setTextColor(mContext.getResources().getColor(R.color.text_color_71b54f));
            } else {
                item_air_layout.setBackgroundResource(R.drawable.shape_air_nor);
                item_air_name.setTextColor(mContext.getResources().getColor(R.color.black));
                item_air_price.setTextColor(mContext.getResources().getColor(R.color.text_333));
            }
        }
    }


}
