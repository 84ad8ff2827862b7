/*
 * Dialog with up to three linked NumberPicker wheels for picking from a tree of CommonSelector
 * entries, where each entry's map holds its child level. initPicker decides how many wheels to
 * show from the first entry and its first child, then fills them. It refills the lower wheels
 * whenever a higher one changes. On OK the chosen names and ids are read back from the same tree
 * by wheel position. They go to OnSelectEvent, comma-joined or as the last level only, depending
 * on type.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;

public class MultiSelectorDialog extends Dialog implements View.OnClickListener {

    private OnSelectEvent mListener;
    private Context mContext;
    private int type; //1--只返回最后一级; 其他--返回逗号连接的各级
    private ArrayList<CommonSelector> mList;
    private TextView btn_cancel, btn_ok;
    private TextView dialog_title;
    private TextColorNumberPicker id_np1, id_np2, id_np3;
    /**
     * Whether wheels 1, 2 and 3 hold data; set in initPicker and read by the change listeners and
     * onClick. A level counts only when all levels above it do.
     */
    private boolean has_data1, has_data2, has_data3;
    private int color;

    public MultiSelectorDialog(Context context, ArrayList<CommonSelector> list1,
            int type, OnSelectEvent listener) {
        super(context);
        mContext = context;
        mList = list1;
        mListener = listener;
        this.type = type;
        color = mContext.getResources().getColor(R.color.text_ddd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_multi_selector);

        Window window = this.getWindow();
        LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        window.setLayout((int) (screenWidth * 0.8), LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        dialog_title = (TextView) findViewById(R.id.dialog_title);

        id_np1 = (TextColorNumberPicker) findViewById(R.id.id_np1);
        id_np2 = (TextColorNumberPicker) findViewById(R.id.id_np2);
        id_np3 = (TextColorNumberPicker) findViewById(R.id.id_np3);
        // Blocking descendant focus keeps each wheel's inner text field from taking focus and
        // raising the keyboard.
        id_np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        id_np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        id_np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //设置分割线颜色
        ViewHelper.setNumberPickerDividerColor(id_np1,color);
        ViewHelper.setNumberPickerDividerColor(id_np2,color);
        ViewHelper.setNumberPickerDividerColor(id_np3,color);
        id_np1.setWrapSelectorWheel(false);
        id_np2.setWrapSelectorWheel(false);
        id_np3.setWrapSelectorWheel(false);
        initPicker(mList);
    }

    private void initPicker(ArrayList<CommonSelector> list) {
        // A null or empty list hides every wheel and leaves all flags false, so OK then closes
        // without calling the listener.
        if (list == null || list.isEmpty()) {
            id_np1.setVisibility(View.GONE);
            id_np2.setVisibility(View.GONE);
            id_np3.setVisibility(View.GONE);
            has_data1 = false;
            has_data2 = false;
            has_data3 = false;
        } else {
            id_np1.setVisibility(View.VISIBLE);
            has_data1 = true;
            // Depth is judged from the first entry and its first child only: a first entry with
            // children shows wheel 2, and a first child with children shows wheel 3.
            if (list.get(0).map == null || list.get(0).map.isEmpty()) {
                id_np2.setVisibility(View.GONE);
                id_np3.setVisibility(View.GONE);
                has_data2 = false;
                has_data3 = false;
            } else {
                id_np2.setVisibility(View.VISIBLE);
                has_data2 = true;
                if (list.get(0).map.get(0).map == null || list.get(0).map.get(0).map.isEmpty()) {
                    id_np3.setVisibility(View.GONE);
                    has_data3 = false;
                } else {
                    id_np3.setVisibility(View.VISIBLE);
                    has_data3 = true;
                }
            }
        }

        // Initial fill follows the first branch: wheel 1 gets the top list, wheel 2 the first
        // entry's children, wheel 3 that child's children, each at index 0.
        if (has_data1) {
            initData(id_np1, list);
            if (has_data2) {
                initData(id_np2, list.get(0).map);
                if (has_data3) {
                    initData(id_np3, list.get(0).map.get(0).map);
                }
            }
        }

        if (has_data1) {
            id_np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (has_data2) {
                        // Changing wheel 1 reloads wheel 2 with the new entry's children and wheel
                        // 3 with that entry's first child's children, resetting both to index 0.
                        initData(id_np2, list.get(newVal).map);
                        if (has_data3) {
                            initData(id_np3, list.get(newVal).map.get(0).map);
                        }
                    }
                }
            });
            if (has_data2) {
                id_np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (has_data3) {
                            // Wheel 3 is rebuilt from wheel 1's current value and wheel 2's new
                            // value.
                            initData(id_np3, list.get(id_np1.getValue()).map.get(newVal).map);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows each entry's name; the picker value is the index into list, which is how onClick and
     * the listeners map back to entries.
     */
    private void initData(NumberPicker np, ArrayList<CommonSelector> list) {
        String year_values[];
        int max_position, min_position;
        year_values = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            year_values[i] = list.get(i).name;
        }
        max_position = year_values.length > 0 ? year_values.length - 1 : 0;
        min_position = 0;
        // Old displayed values, possibly of another length, are cleared before min, max and value
        // change; the new names are applied once the range fits them.
        np.setDisplayedValues(null);
        np.setMinValue(min_position);
        np.setMaxValue(max_position);
        np.setValue(0);
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(year_values);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before the listener is told.
        dismiss();

        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    String name;
                    String value;
                    StringBuffer names = new StringBuffer();
                    StringBuffer ids = new StringBuffer();
                    // Names and ids are collected top-down with commas: picks A (id 1), B (id 2),
                    // C (id 3) give "A,B,C" and "1,2,3" for any type but 1, and "C" and "3" for
                    // type 1.
                    if (has_data1) {
                        name = mList.get(id_np1.getValue()).name;
                        value = mList.get(id_np1.getValue()).id;
                        names.append(name);
                        ids.append(value);
                        if (has_data2) {
                            name = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).name;
                            value = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).id;
                            names.append(",");
                            ids.append(",");
                            names.append(name);
                            ids.append(value);
                            if (has_data3) {
                                name = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).map.get(id_np3.getValue()).name;
                                value = mList.get( id_np1.getValue()).map.get(id_np2.getValue()).map.get(id_np3.getValue()).id;
                                names.append(",");
                                ids.append(",");
                                names.append(name);
                                ids.append(value);
                                if (type == 1) {
                                    mListener.onSelect(name, value);
                                } else {
                                    mListener.onSelect(names.toString(), ids.toString());
                                }
                            }else {
                                if (type == 1) {
                                    mListener.onSelect(name, value);
                                } else {
                                    mListener.onSelect(names.toString(), ids.toString());
                                }
                            }
                        }else {
                            // With one level, the joined strings are sent whatever type is,
                            // holding just that name and id.
                            mListener.onSelect(names.toString(), ids.toString());
                        }
                    }
                    break;
                case R.id.btn_cancel:
                    // Cancel reports onCancel; closing the dialog any other way calls neither
                    // method.
                    mListener.onCancel();
                    break;
            }
        }
    }

    public interface OnSelectEvent {
        void onSelect(String text, String value);

        void onCancel();
    }

    /**
     * Null or empty text leaves the title unchanged; dialog_title is assigned in onCreate, so the
     * dialog must be created first.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            dialog_title.setText(text);
            dialog_title.setVisibility(View.VISIBLE);
        }
    }

}
