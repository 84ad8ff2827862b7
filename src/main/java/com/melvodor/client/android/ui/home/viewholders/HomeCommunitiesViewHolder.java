/*
 * Fills a horizontal RecyclerView with community entries and forwards a tapped entry to the
 * caller's listener. Each item is a HomeCommunitieViewHolder inflated from item_home_communitie.
 * Every bind call installs a fresh layout manager and a fresh adapter, so the whole strip is
 * rebuilt from the given list.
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
import com.melvodor.client.android.networking.data.HomeCommunityInfosResponse;

import java.util.List;

public class HomeCommunitiesViewHolder extends RxViewHolder {

    private Context context;
    private RecyclerView recyclerView;

    public HomeCommunitiesViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void bind(List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos,
                     OnSelectItemListener<HomeCommunityInfosResponse.HomeCommunityInfo> onSelectCommunityInfoListener) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));

        // The anonymous adapter keeps the same list object that bind received and reads its size
        // and items each time the RecyclerView asks for them.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HomeCommunitieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_communitie, parent, false), parent.getContext());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                HomeCommunityInfosResponse.HomeCommunityInfo communityInfo = homeCommunityInfos.get(position);
                ((HomeCommunitieViewHolder) holder).bind(communityInfo);
                // The listener is set again on every bind, so a recycled item view replaces its
                // old listener and a tap reports the entry now shown, not the one the view held
                // before; with no caller listener the tap does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSelectCommunityInfoListener != null) {
                            onSelectCommunityInfoListener.onSelect(communityInfo);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return homeCommunityInfos.size();
            }
        });
    }

}
