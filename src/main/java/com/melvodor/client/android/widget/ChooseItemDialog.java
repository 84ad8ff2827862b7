/*
 * Shows a full-screen, untitled dialog with its list at the bottom, listing the caller's items and
 * handing the tapped item back through a ChooseItemListener. The constructor only stores the
 * context, listener and list. The views and the adapter are built in onCreate, which the platform
 * runs when the dialog is first shown. Tapping a row dismisses the dialog and then calls
 * itemSelect with that row's element. Tapping the cancel view or the root view only dismisses it,
 * with no callback.
 */
package com.melvodor.client.android.widget;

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
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

/**
 * 展现List <String>的列表
 * 
 * 
 */
public class ChooseItemDialog<T> extends Dialog implements View.OnClickListener {

    /**
     * The same list feeds the adapter's rows and the lookup in onItemClick, so a row position
     * indexes straight into it.
     */
    private List<T> mList;
    private ChooseItemListener<T> mListener;
    private Context mContext;

    public ChooseItemDialog(Context context, ChooseItemListener<T> listener, List<T> list) {
        super(context);
        mListener = listener;
        mList = list;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_item);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        // The window fills the screen so the root view can catch taps outside the list. The
        // translucent background and the cleared dim flag make that root view the backdrop, in
        // place of the platform's dimming.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.translucence_b);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_root).setOnClickListener(this);

        ListView ll_dialog = (ListView) findViewById(R.id.ll_dialog);
        ll_dialog.setAdapter(new DialogAdapter(mContext, R.layout.choose_item, mList));
        ll_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another screen does so while this one is already closing.
                dismiss();
                mListener.itemSelect(mList.get(position));
            }
        });

    }

    /**
     * Either id dismisses the dialog without calling the listener, so cancelling never reports a
     * choice.
     */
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
         * NameType items show getName() and any other item shows toString(), so a List<String>
         * displays each string as is.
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
