/*
 * Shows a single-choice list of ConfigEntity names in which the chosen entry carries the selected
 * state. setSelect marks one index, clears the rest and refreshes. getView renders each name in
 * white and copies its select flag into the TextView's selected state.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.ConfigEntity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    Context ctx;
    List<ConfigEntity> mlist;

    public List<ConfigEntity> getMlist() {
        return mlist;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must refresh.
     */
    public void setMlist(List<ConfigEntity> mlist) {
        this.mlist = mlist;
    }

    public CategoryAdapter(Context context, List<ConfigEntity> mlist) {
        this.ctx = context;
        this.mlist = mlist;
    }

    /**
     * An index outside 0..size-1 clears every entry, leaving nothing selected.
     */
    public void setSelect(int index) {
        for (int i = 0; i < mlist.size(); i++) {
            if (i == index) {
                mlist.get(i).setSelect(true);
            } else {
                mlist.get(i).setSelect(false);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mlist.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int postion, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_floor, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The colour is set on every bind, so a recycled row cannot keep another colour.
        holder.banTxt.setTextColor(ctx.getResources().getColor(R.color.white));

        holder.banTxt.setText(mlist.get(postion).getName());
        holder.banTxt.setSelected(mlist.get(postion).isSelect());

        return view;
    }

    class ViewHolder {
        public TextView banTxt;

        public ViewHolder(View v) {
            banTxt = (TextView) v.findViewById(R.id.ban_txt);

        }
    }


}
