/*
 * Shows a grid of selectable ConfigEntity options. setPositionStatus toggles an item on tap under
 * single- or multi-choice rules and an optional cap, convert colours each cell's text and
 * background by its selection state, and getHttpData joins the selected ids into a comma-separated
 * string. Selection state is stored on the entities through setSelect and reversalState, and every
 * method reads it back from there.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.ConfigEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

/**
 * 选择器的Adapter
 */
public class GridAdapter extends CommonAdapter<ConfigEntity> {
    private Context mContext;
    private boolean singleChoiceMode = false; //单选模式
    /**
     * A value of 0 or less means no cap; setMaxSelected changes it.
     */
    private int maxSelected; //如果大于0，就设置了

    /**
     * Holds the resolved colour int of theme_text_1; convert compares it with 0, which only a
     * fully transparent colour equals.
     */
    private int themeIndex;
    private Resources res;

    public GridAdapter(Context context, int layoutId, List<ConfigEntity> mDatas) {
        super(context, layoutId, mDatas);
        mContext = context;
        res = context.getResources();
        themeIndex = res.getColor(R.color.theme_text_1);
    }

    public void setSingleChoice(boolean f) {
        singleChoiceMode = f;
    }

    public void setPositionStatus(int pos) {//设置点击后状态
        ConfigEntity currentItem = getItem(pos);

        // The cap blocks only selecting a new item, while deselecting always passes. With a cap of
        // 3 and 3 selected, tapping an unselected item shows the toast and changes nothing.
        if ((!currentItem.isSelect()) && ( (maxSelected) > 0 ) && (getSelectedItemCount() >= (maxSelected)) ) {
            ToastUtil.show(mContext, "最多选" + (maxSelected) + "个");
        }else {
            int count = getCount();
            // Single choice clears every other item and toggles the tapped one, so tapping the
            // selected item leaves nothing selected.
            if (singleChoiceMode) {
                for (int i = 0; i < count; i++) {
                    ConfigEntity ce = getItem(i);
                    if (i == pos) {
                        ce.reversalState();
                    } else {
                        ce.setSelect(false);
                    }
                }
            } else {
                getItem(pos).reversalState();
            }
            notifyDataSetChanged();
        }
    }

    public void setMaxSelected(int max) {
        this.maxSelected = max;
    }

    private int getSelectedItemCount() {
        int num = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ConfigEntity ce = getItem(i);
            if (ce.isSelect()) {
                num++;
            }
        }
        return num;
    }

    public String getHttpData() {
        // In single-choice mode the loop stops at the first selected id without a comma; in
        // multi-choice mode every id is followed by a comma.
        StringBuffer sb = new StringBuffer();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ConfigEntity ce = getItem(i);
            if (ce.isSelect()) {
                sb.append(ce.getId());
                if (singleChoiceMode) {
                    break;
                } else {
                    sb.append(",");
                }
            }
        }
        String result = sb.toString();
        // The trailing comma is stripped: ids 3 and 7 give "3,7," and then "3,7". With nothing
        // selected the result is an empty string.
        if (StringUtil.isNotEmpty(sb) && sb.toString().endsWith(",")) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    @Override
    public void convert(ViewHolder holder, ConfigEntity t) {
        holder.setText(R.id.customer_grid_item_name, t.getName());

        TextView tv = holder.getView(R.id.customer_grid_item_name);
        Drawable drawable = tv.getBackground();
        int color, textColor;

        if (t.isSelect()) {
            if (themeIndex == 0) {
                color = res.getColor(R.color.theme_1);
            } else {
                color = res.getColor(R.color.main_btn_nor);
            }
            textColor = color;
        } else {
            color = res.getColor(R.color.list_line);
            textColor = res.getColor(R.color.text_888);
        }

        tv.setTextColor(textColor);

        // SRC_ATOP tints the background drawable with the chosen colour while keeping the
        // drawable's shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
