/*
 * Lets the user pick a car brand and returns it to the caller as an activity result. getBrand
 * starts the screen with REQUEST_BRAND. initEvent loads brands from LocalJsonService into
 * carBrandInfos, which the inline adapter reads. Tapping a row passes its brand to onSelectBrand,
 * which sets the result and closes the screen.
 */
package com.melvodor.client.android.ui.parking.carbrand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.networking.data.CarBrandInfo;
import com.melvodor.client.android.service.LocalJsonService;
import com.melvodor.client.android.ui.parking.viewholders.ParkCarBrandViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CarBrandsActivity extends RxBaseAct {

    /**
     * Request code the caller matches in onActivityResult to recognise a brand pick.
     */
    public final static int REQUEST_BRAND = 1001;

    private ImageButton navBackButton;
    private RecyclerView recyclerView;
    private List<CarBrandInfo> carBrandInfos = new ArrayList<>();

    /**
     * Takes an Activity rather than a plain Context because the pick comes back through
     * startActivityForResult.
     */
    public static void getBrand(Activity context) {
        Intent intent = new Intent(context, CarBrandsActivity.class);
        context.startActivityForResult(intent, REQUEST_BRAND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_car_brands);

        navBackButton = findViewById(R.id.navBackButton);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads carBrandInfos directly, so it shows nothing until initEvent fills that
        // list and notifies the adapter.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_car_brand, parent, false);
                return new ParkCarBrandViewHolder(view, CarBrandsActivity.this);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                CarBrandInfo info = carBrandInfos.get(position);
                ((ParkCarBrandViewHolder)holder).bind(info);
                // The listener is set again on every bind, so a recycled row always selects the
                // brand at its current position, not the one it first showed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelectBrand(info);
                    }
                });
            }

            @Override
            public int getItemCount() {
                Log.d(TAG, "getItemCount: " + carBrandInfos.size());
                return carBrandInfos.size();
            }
        });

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
        // This local list shadows the field. Its entries are copied into the field list that the
        // adapter reads.
        List<CarBrandInfo> carBrandInfos = LocalJsonService.getCarBrandInfos(this);
        this.carBrandInfos.addAll(carBrandInfos);
        recyclerView.getAdapter().notifyDataSetChanged();

        Log.d(TAG, "carBrandInfos: " + this.carBrandInfos.size());
    }

    @Override
    protected void setupRx() {

    }

    /**
     * Only the brand's name goes back, under the "brand" extra, with RESULT_OK. Leaving through
     * the back button finishes without setting a result.
     */
    void onSelectBrand(CarBrandInfo carBrandInfo) {
        Log.d(TAG, "onSelectBrand: " + carBrandInfo.name);
        Intent intent = new Intent();
        intent.putExtra("brand", carBrandInfo.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
