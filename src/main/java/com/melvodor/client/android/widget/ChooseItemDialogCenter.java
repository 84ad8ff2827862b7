/*
 * Shows a centered, untitled dialog as wide as the stored screen width, listing the caller's items
 * and returning the tapped item through a ChooseItemListener. The constructor only stores its
 * arguments, and onCreate builds the window and the list on first show. Tapping a row dismisses
 * the dialog and then reports that row's element. Tapping the root view, which surrounds the list,
 * dismisses it with no callback.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

/**
 * 展现List <String>的list
 * 
 * 
 */
public class ChooseItemDialogCenter<T> extends Dialog implements View.OnClickListener {

    private List<T> mList;
    private ChooseItemListener<T> mListener;
    private Context mContext;

    public ChooseItemDialogCenter(Context context, ChooseItemListener<T> listener, List<T> list) {
        super(context);
        mListener = listener;
        mList = list;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView; the platform refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_item1);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // The width comes from the app-wide cached data. When it is still 0, AppUtil.getScreenSize
        // is given the context cast to Activity, so in that case the constructor's context must be
        // an Activity or the cast throws ClassCastException. The width is then read again.
        int width = App.getInstance().appData.getWidth();
        if(width == 0){
            LogUtil.i("app","app force close...");
            AppUtil.getScreenSize((Activity)mContext);
            width = App.getInstance().appData.getWidth();
        }
        // The width is set in pixels from the cached value and the height fills the screen. For
        // example, a stored width of 1080 gives a window 1080 pixels wide, centered by the gravity
        // set above.
        window.setLayout(width*1, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.translucence_1);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Only the root view gets this listener here, so tapping anywhere outside a row closes the
        // dialog.
        findViewById(R.id.dialog_root).setOnClickListener(this);

        ListView ll_dialog = (ListView) findViewById(R.id.ll_dialog);
        // Rows use the choose_item2 layout. Otherwise binding works as in the bottom-sheet
        // variant.
        ll_dialog.setAdapter(new DialogAdapter(mContext, R.layout.choose_item2, mList));
        ll_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first and then reporting means the caller gets the choice after the
                // dialog has started closing.
                dismiss();
                mListener.itemSelect(mList.get(position));
            }
        });

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_root:
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface ChooseItemListener<T> {

        void itemSelect(T result);
    }

    private static class DialogAdapter<T> extends CommonAdapter<T> {

        public DialogAdapter(Context context, int layoutId, List<T> datas) {
            super(context, layoutId, datas);
        }

        /**
         * NameType items render through getName() and all others through toString().
         */
        @Override public void convert(ViewHolder holder, T t) {
            if(t instanceof NameType){
                NameType name = (NameType)t;
                holder.setText(R.id.tv_choose_item, name.getName());
            }else{
                holder.setText(R.id.tv_choose_item, t.toString());
            }
        }
    }
}
