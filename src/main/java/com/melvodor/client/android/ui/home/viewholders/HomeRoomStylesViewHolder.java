/*
 * Lays out room-style entries in a horizontal RecyclerView and passes a tapped entry to the
 * caller's listener. For each visible item it creates a HomeRoomStyleViewHolder from
 * item_home_room_style. Every bind sets a new layout manager and a new adapter, so the strip is
 * rebuilt from whatever list is passed.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.HomeStyleInfosResponse;

import java.util.List;

public class HomeRoomStylesViewHolder extends RxViewHolder {

    private Context context;
    private RecyclerView recyclerView;

    public HomeRoomStylesViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void bind(List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos,
                     OnSelectItemListener<HomeStyleInfosResponse.HomeStyleInfo> onSelectStyleInfoListener) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false));

        // The adapter holds the list reference given to bind and looks up its size and entries
        // whenever the RecyclerView asks, so it works on the caller's list itself rather than a
        // copy.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HomeRoomStyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_room_style, parent, false), parent.getContext());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                HomeStyleInfosResponse.HomeStyleInfo styleInfo = homeStyleInfos.get(position);
                ((HomeRoomStyleViewHolder) holder).bind(styleInfo);
                // Setting the listener on each bind means a recycled view drops its old listener
                // and reports the entry at its current position; a null caller listener makes taps
                // do nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSelectStyleInfoListener != null) {
                            onSelectStyleInfoListener.onSelect(styleInfo);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return homeStyleInfos.size();
            }
        });
    }

}
