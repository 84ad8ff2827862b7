/*
 * Sets up a borderless, bottom-centered dialog slightly narrower than the screen and fills a grid
 * from two parallel arrays. It closes on the close button or on any grid tap. An entry's index in
 * the arrays is the position it is delivered under.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom-anchored dialog with a grid of function shortcuts. The tapped position is forwarded to
 * MainActivity.
 */
public class FunDialog extends Dialog {

    /**
     * Icons for the grid; entry i pairs with names[i]. The loop in onCreate runs over this array's
     * length, so names needs at least as many entries.
     */
    private int[] resIds = {R.drawable.fn_richscan_btn, R.drawable.fn_manual_open_list_btn, R.drawable.fn_meeting_btn, R.drawable.fn_release_btn, R.drawable.fn_repairs_btn, R.drawable.fn_repairs_btn};

    private String[] names = {"扫一扫", "开关门锁", "会议室预订", "发布动态", "报事报修", " 打印"};


    private Context mContext;

    public FunDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fun);

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The context must be an Activity here. The width is the screen width minus
        // AppUtil.dip2px(mContext, 20); for example, a 1080 px screen and a helper result of 60
        // give a 1020 px wide window.
        int width = ViewHelper.getScreenWidth((Activity) mContext);
        window.setLayout(width - AppUtil.dip2px(mContext, 20), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        ImageView fun_colse_btn = (ImageView) findViewById(R.id.fun_colse_btn);
        fun_colse_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunDialog.this.dismiss();
            }
        });
        GridView fun_type_gridview = (GridView) findViewById(R.id.fun_type_gridview);
        // Each map holds the icon under itemImage and the label under itemName. SimpleAdapter sets
        // the Integer on the ImageView as a drawable resource and binds the string as text.
        final ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < resIds.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", resIds[i]);
            map.put("itemName", names[i]);
            item.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, item, R.layout.share_grid_item
                , new String[]{"itemImage", "itemName"}, new int[]{R.id.share_type_img, R.id.share_type_name}) {
        };
        fun_type_gridview.setAdapter(simpleAdapter);
        fun_type_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes first. The position is delivered only when the host is
                // MainActivity; other hosts just get a closed dialog.
                dismiss();
                if (mContext instanceof MainActivity)
                    ((MainActivity) mContext).dialogClick(position);
            }
        });
    }

}
