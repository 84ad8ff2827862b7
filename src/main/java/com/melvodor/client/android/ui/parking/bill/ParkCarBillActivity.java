/*
 * Shows one parking card's payment history as a vertical list. showBill packs the card into the
 * launching intent as Gson JSON under "parkCard", and initEvent parses it back. initEvent then
 * flattens each pay record into display cells with mapParkCardToCellStyles and hands them to the
 * nested Adapter, which picks a time-row or price-row view holder for each cell. initView must run
 * before initEvent, because initEvent fills the adapter that initView creates.
 */
package com.melvodor.client.android.ui.parking.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.melvodor.client.android.ui.parking.viewholders.ParkPayPriceViewHolder;
import com.melvodor.client.android.ui.parking.viewholders.ParkTimeInfoViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParkCarBillActivity extends RxBaseAct {

    private ImageButton navBackButton;
    private RecyclerView recyclerView;
    private ParkRespose.ParkCard parkCard;
    private Adapter adapter;


    /**
     * Puts the card into the intent as a JSON string, not as the object itself. initEvent reads
     * the same "parkCard" key back, so the two must change together.
     */
    public static void showBill(Context context, ParkRespose.ParkCard parkCard) {
        Intent intent = new Intent(context, ParkCarBillActivity.class);
        intent.putExtra("parkCard", new Gson().toJson(parkCard));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_park_car_bill);

        navBackButton = findViewById(R.id.navBackButton);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Rebuilds the card from the extra that showBill wrote. The adapter field is set in
        // initView, so this must run after it.
        parkCard = new Gson().fromJson(getIntent().getStringExtra("parkCard"), ParkRespose.ParkCard.class);
        // Cells are appended to the adapter's list, not swapped in, so the list is expected to be
        // empty at this point.
        adapter.cellStyles.addAll(mapParkCardToCellStyles(parkCard));
        adapter.notifyDataSetChanged();
        Log.d(TAG, "payRecordVOList: " + parkCard.payRecordVOList.size());
    }

    /**
     * Flattens the pay records, in list order, into cells. A record with status "1" gives two time
     * rows (creation and payment time) and a price row. Any other status gives one time row
     * (payment time) and a price row. For example, one status "1" record followed by one renewal
     * gives 3 + 2 = 5 cells.
     */
    private List<Adapter.CellStyle> mapParkCardToCellStyles(ParkRespose.ParkCard parkCard) {
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();
        for (int i = 0; i < parkCard.payRecordVOList.size(); i++) {
            ParkRespose.ParkCard.PayRecordVOListBean item = parkCard.payRecordVOList.get(i);
            // Compared as the string "1". Any other value, including another number, takes the
            // renewal branch.
            if (item.status.equals("1")) {
                // 申办
                cellStyles.addAll(Arrays.asList(
                        new Adapter.TimeInfo("办理时间", (item.createTime)),
                        new Adapter.TimeInfo("支付时间", item.payTime),
                        new Adapter.PayPrice(item.amount)
                ));
            } else {
                // 续费
                cellStyles.addAll(Arrays.asList(
                        new Adapter.TimeInfo("续费时间", item.payTime),
                        new Adapter.PayPrice(item.amount)
                ));
            }
        }

        return cellStyles;
    }

    @Override
    protected void setupRx() {

    }

    /**
     * Draws a list of mixed cells. Each cell's class decides both its view type and which view
     * holder binds it, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on
     * the TimeInfo/PayPrice mapping.
     */
    static class Adapter extends RecyclerView.Adapter {
        private static final int TIME_INFO = 0;
        private static final int PAY_PRICE = 1;
        /**
         * The activity fills this list directly and then calls notifyDataSetChanged itself.
         */
        List<CellStyle> cellStyles = new ArrayList<>();

        /**
         * Marker type with no members. Only the implementing class tells the adapter how to draw a
         * cell.
         */
        interface CellStyle {

        }

        static class TimeInfo implements CellStyle {
            final String title, time;

            TimeInfo(String title, String time) {
                this.title = title;
                this.time = time;
            }
        }

        static class PayPrice implements CellStyle {
            final String price;

            PayPrice(String price) {
                this.price = price;
            }
        }

        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);
            // TimeInfo maps to TIME_INFO and PayPrice to PAY_PRICE. Any other cell kind falls back
            // to the base class's view type.
            return (cellStyle instanceof TimeInfo) ?
                    TIME_INFO :
                    (cellStyle instanceof PayPrice) ?
                            PAY_PRICE : super.getItemViewType(position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RxViewHolder holder = null;
            if (viewType == TIME_INFO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_time_info, parent, false);
                holder = new ParkTimeInfoViewHolder(view, parent.getContext());
            } else if (viewType == PAY_PRICE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_pay_price, parent, false);
                holder = new ParkPayPriceViewHolder(view, parent.getContext());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CellStyle cellStyle = cellStyles.get(position);
            // The cast holds because onCreateViewHolder built the holder from this same cell's
            // view type.
            if (cellStyle instanceof TimeInfo) {
                ((ParkTimeInfoViewHolder) holder).bind(((TimeInfo) cellStyle).title, ((TimeInfo) cellStyle).time);
            } else if (cellStyle instanceof PayPrice) {
                ((ParkPayPriceViewHolder) holder).bind(((PayPrice) cellStyle).price);
            }
        }

        @Override
        public int getItemCount() {
            return cellStyles.size();
        }

    }
}
