/*
 * Shows a drop-down popup that lists the filter entries in mData and records which one the user
 * picks. showFilterWindow builds a fresh SortAdapter over the shared list each time and registers
 * this object as the item listener. onItemClick closes the popup and marks the chosen entry
 * selected inside the list itself; for type 0 it also copies the entry's name and id onto the
 * activity's title view before calling the optional NotifyDataChange. Because the selection lives
 * in the entities, the next popup shows the last choice.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class SpaceFilter<T> implements AdapterView.OnItemClickListener {
    List<T> mData;
    Context mContext;

    private View referView;
    SapceOrderAct fragment;
    /**
     * Only type 0 pushes the chosen entry to the activity title; other values just update the
     * selection and close the popup.
     */
    int mType;

    public SpaceFilter(List<T> data, Context context, View referView,
                          SapceOrderAct act, int type,ImageView imageView) {
        super();
        this.mContext = context;
        displayInfo = DensityUtil.parserInfo(mContext);
        this.mData = data;
        this.referView = referView;
        fragment = act;
        this.mType=type;
        this.imageView = imageView;
    }

    /**
     * Null while no popup is open, because the dismiss listener resets it; onItemClick checks it
     * so it only dismisses a live window.
     */
    PopWindow popWindow;
    /**
     * Indicator whose selected state is cleared whenever the popup is dismissed, whatever closed
     * it.
     */
    ImageView imageView;
    public void showFilterWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        view = inflater.inflate(R.layout.pop_project_3, null);

        ListView list = (ListView) view.findViewById(R.id.pop_list_view);
        SortAdapter adapter = new SortAdapter(mContext, R.layout.pop_sort_item, this.mData);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        popWindow = new PopWindow(view);
        popWindow.showAsDropDown(referView);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                imageView.setSelected(false);
                popWindow=null;
            }
        });
    }

    static int[] displayInfo;

    public class SortAdapter extends CommonAdapter<T> {

        public SortAdapter(Context context, int layoutId, List<T> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, T t) {

            if (t instanceof DemandFilterEntity) {
                DemandFilterEntity bean=(DemandFilterEntity)  t;
                TextView textView = (TextView) holder.getView(R.id.pop_sort_text);
                textView.setText(bean.getName());
                ImageView selectImg=(ImageView)holder.getView(R.id.select);
                if (bean.isSelect()) {
                    textView.setTextColor(mContext.getResources().getColor(R.color.main_btn_nor));
                    selectImg.setVisibility(View.VISIBLE);
                }else{
                    textView.setTextColor(mContext.getResources().getColor(R.color.text_222));
                    selectImg.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Makes pos the single selected entry: for pos 2 of 4, entries 0, 1 and 3 are set false
         * and 2 is set true, then the list refreshes. It counts with getCount but reads mData and
         * casts every item to DemandFilterEntity, so the adapter must wrap that same list of
         * entities.
         */
        public void setPositionStatus(int pos) {
            int nums=getCount();
            for(int i=0;i<nums;i++){
                DemandFilterEntity ce=(DemandFilterEntity) mData.get(i);
                if (i==pos) {
                    ce.setSelect(true);
                }else{
                    ce.setSelect(false);
                }
            }
            this.notifyDataSetChanged();
        }

    }

    /**
     * Static nested, so it holds no reference to the enclosing filter; the inflated layout must
     * contain pop_down, which closes the window on tap.
     */
    static private class PopWindow extends PopupWindow {

        public PopWindow(View view) {
            // Full width, height fitted to content, and focusable so it takes input while shown.
            super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            setOutsideTouchable(false);
            setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.translucence_9));
            view.findViewById(R.id.pop_down).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Dismissing first fires the listener, which clears the indicator and nulls popWindow.
        if (popWindow != null) {
            SpaceFilter.this.popWindow.dismiss();
        }
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof SpaceFilter.SortAdapter) {
            SortAdapter sortAdapter=(SortAdapter)adapter;
            sortAdapter.setPositionStatus(position);
        }
        if (mType==0) {
           if (mData.get(position) instanceof DemandFilterEntity) {
               DemandFilterEntity bean=(DemandFilterEntity) mData.get(position);
               // The title keeps the name as its text and the id as its view tag.
               fragment.tv_top_title.setText(bean.getName());
               fragment.tv_top_title.setTag(bean.getId());
               if (notifyDataChange != null) {
                   notifyDataChange.updateData();
               }
           }
        }
    }

    public interface NotifyDataChange {
        public void updateData();
    }

    NotifyDataChange notifyDataChange;

    public NotifyDataChange getNotifyDataChange() {
        return notifyDataChange;
    }

    public void setNotifyDataChange(NotifyDataChange notifyDataChange) {
        this.notifyDataChange = notifyDataChange;
    }
}
