/*
 * Shows a list of quick description strings in a RecyclerView, one text row per QuickDescription,
 * and reports a tapped row's description text to an optional OnDescClickListener. Each view holder
 * registers itself as its row's click handler and looks up the item by its current adapter
 * position at tap time, so the callback reads from the same list the adapter binds from.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.QuickDescription;

import java.util.List;

public class DescAdapter extends RecyclerView.Adapter<DescAdapter.DescViewHolder> {

    private Context context;
    /**
     * Held by reference, so changes made to the caller's list appear only after the caller
     * notifies the adapter.
     */
    private List<QuickDescription> data;
    private OnDescClickListener mListener;

    public DescAdapter(Context context, int layoutId, List<QuickDescription> data,
                       OnDescClickListener listener) {
        this.data = data;
        this.context = context;
        mListener = listener;
    }

    @Override
    public DescAdapter.DescViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DescViewHolder(LayoutInflater.from(context).inflate(R.layout.item_repair_quick, parent, false));
    }

    @Override
    public void onBindViewHolder(DescAdapter.DescViewHolder holder, final int position) {
        if(holder instanceof  DescViewHolder) {
            (holder).item_name.setText(data.get(position).getQuick_description());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DescViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView item_name;

        public DescViewHolder(View itemView) {
            super(itemView);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed; taps are then ignored.
            if (mListener != null) {
                mListener.onClick(data.get(getAdapterPosition()).getQuick_description());
            }
        }
    }

    /*
 * recyclerview的点击事件
 * */
    public interface OnDescClickListener {
        void onClick(String desc);
    }
}
