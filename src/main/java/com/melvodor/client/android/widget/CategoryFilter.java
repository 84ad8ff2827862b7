/*
 * A drop-down chooser: showFilterWindow shows a ListView of ConfigEntity items under the reference
 * view. A tap dismisses the window, marks that row selected in the adapter, stores the entity as
 * id and passes it to the RefreshData callback. The adapter is built once in the constructor and
 * reused, so the marked selection carries over each time the window is shown again.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.CategoryAdapter;
import com.melvodor.client.android.entity.ConfigEntity;

import java.util.List;

public class CategoryFilter implements AdapterView.OnItemClickListener {

    // 上下文
    Context mContext;
    // 显示数据
    List<ConfigEntity> mData;

    private static class PopWindow extends PopupWindow{
        public PopWindow(View view){
            // Sized to its content and focusable, the third argument.
            super(view,WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,true);
            setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.bg_search_bombox));
        }
    }
    RefreshData refreshData;

    public ConfigEntity getId() {
        return id;
    }

    public void setId(ConfigEntity id) {
        this.id = id;
    }

    /**
     * The entity last picked from the list or last stored by setId; null until one of these
     * happens.
     */
    ConfigEntity id;
    // 适配器
    CategoryAdapter adapter;
    // 弹出框
    PopWindow popWindow;

    // 参考View
    private View referView;


    public CategoryFilter(List<ConfigEntity> data, Context ctx, View v){
        this.mContext = ctx;
        this.mData = data;
        this.referView = v;
        this.adapter = new CategoryAdapter(mContext, mData);
    }

    public void showFilterWindow(){
        // A new content view and popup are built on every call.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_category_filter, null);
        ListView pop_list_view = (ListView) contentView.findViewById(R.id.gridView);
        pop_list_view.setAdapter(adapter);
        pop_list_view.setOnItemClickListener(this);
        popWindow = new PopWindow(contentView);
        popWindow.showAsDropDown(referView);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared so onItemClick does not dismiss a window that is already gone.
                popWindow = null;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (popWindow != null) {
            popWindow.dismiss();
        }
        adapter.setSelect(i);
        id = adapter.getMlist().get(i);
        // setRefreshData must have been called before the first tap, as refreshData is used
        // without a null check.
        refreshData.loadData(id);
    }

    public void setRefreshData(RefreshData refreshData){
        this.refreshData = refreshData;
    }

    public interface RefreshData{
        void loadData(ConfigEntity id);
    }
}
