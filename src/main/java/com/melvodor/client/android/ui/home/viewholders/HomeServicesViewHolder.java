/*
 * Wires five fixed service buttons so that a tap on each reports a matching HomeServiceKind
 * constant to one listener. serviceButton gives SERVICE, lockButton LOCK, repairButton REPAIR,
 * powerButton POWER and parkingButton PARKING. The constructor looks up the buttons once; bind
 * only attaches click handlers and shows no data.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.entity.HomeServiceKind;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;

public class HomeServicesViewHolder extends RxViewHolder {

    private Context context;

    /**
     * Looked up once in the constructor and reused on every bind.
     */
    private Button serviceButton;
    private Button lockButton;
    private Button repairButton;
    private Button powerButton;
    private Button parkingButton;

    public HomeServicesViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        serviceButton = itemView.findViewById(R.id.serviceButton);
        lockButton = itemView.findViewById(R.id.lockButton);
        repairButton = itemView.findViewById(R.id.repairButton);
        powerButton = itemView.findViewById(R.id.powerButton);
        parkingButton = itemView.findViewById(R.id.parkingButton);
    }

    public void bind(final OnSelectItemListener<HomeServiceKind> onSelectServiceKindListener) {
        // A null listener skips all five setOnClickListener calls, so the buttons keep whatever
        // handlers an earlier bind gave them, or none if bind never got a listener.
        if (onSelectServiceKindListener != null) {
            // Each handler closes over the same final listener and passes one constant. Because
            // setOnClickListener replaces the previous handler, calling bind again with a new
            // listener sends all five buttons to it.
            serviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectServiceKindListener.onSelect(HomeServiceKind.SERVICE);
                }
            });
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectServiceKindListener.onSelect(HomeServiceKind.LOCK);
                }
            });
            repairButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectServiceKindListener.onSelect(HomeServiceKind.REPAIR);
                }
            });
            powerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectServiceKindListener.onSelect(HomeServiceKind.POWER);
                }
            });
            parkingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectServiceKindListener.onSelect(HomeServiceKind.PARKING);
                }
            });
        }
    }

}
