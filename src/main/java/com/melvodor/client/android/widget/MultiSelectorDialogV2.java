/*
 * Shows a bottom-anchored dialog with up to three linked NumberPicker wheels for picking from a
 * tree of CommonSelector items, where each item's map holds its children. initPicker decides how
 * many wheels to show from the first branch of the tree, fills them, and installs change listeners
 * that refill the lower wheels whenever a higher one moves. The has_data flags it sets are shared
 * with those listeners and with onClick, which reads the current wheel positions back into the
 * same tree to report the choice. onCreate must run first, since it finds the pickers that
 * initPicker fills.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;

/**
 * 支持多级筛选 1 2 3 级
 */
public class MultiSelectorDialogV2 extends Dialog implements android.view.View.OnClickListener {

    /**
     * Wheels for levels one, two and three; each is used as a NumberPicker whose value is an index
     * into the list shown at that level.
     */
    private TextColorNumberPicker id_np1;
    private TextColorNumberPicker id_np2;
    private TextColorNumberPicker id_np3;
    /**
     * Set once in initPicker and read by the wheel listeners and onClick; a level counts as
     * present only if its parent level is present and the first item of that parent has children.
     */
    private boolean has_data1;
    private boolean has_data2;
    private boolean has_data3;

    private OnSelectEvent mListener;
    private Context mContext;
    /**
     * Divider colour for all three wheels, read from text_ddd in the constructor.
     */
    private int color;
    private TextView btn_cancel, btn_ok;

    /**
     * Any other value makes onClick report every level joined by commas; with a single level both
     * modes give the same result.
     */
    private int type = 0;// 1 时只回传最后一级
    /**
     * Root of the selection tree, kept so onClick can map wheel indices back to names and ids.
     */
    private ArrayList<CommonSelector> mList;

    public MultiSelectorDialogV2(Context context, ArrayList<CommonSelector> list, int type, OnSelectEvent listener) {
        super(context);
        mContext = context;
        mList = list;
        mListener = listener;
        this.type = type;
        color = mContext.getResources().getColor(R.color.text_ddd);
    }

    public interface OnSelectEvent {
        public void onSelect(String title, String des);

        public void onCancel();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_multi_selector_v2);
        Window window = this.getWindow();
        // Anchors the dialog to the bottom of the screen; with the MATCH_PARENT width and
        // transparent background set below, it shows as a full-width sheet.
        window.getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int displayWidth = App.getInstance().appData.getWidth();
        // When the app's stored width is still zero it is filled by measuring the screen, and the
        // cast requires the context passed in to be an Activity.
        if (displayWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            displayWidth = App.getInstance().appData.getWidth();
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        id_np1 = (TextColorNumberPicker) findViewById(R.id.id_np1);
        id_np2 = (TextColorNumberPicker) findViewById(R.id.id_np2);
        id_np3 = (TextColorNumberPicker) findViewById(R.id.id_np3);

        // Blocks focus on the pickers' inner text fields so the wheels can only be scrolled, not
        // typed into.
        id_np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        id_np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        id_np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ViewHelper.setNumberPickerDividerColor(id_np1, color);
        ViewHelper.setNumberPickerDividerColor(id_np2, color);
        ViewHelper.setNumberPickerDividerColor(id_np3, color);

        ViewHelper.setNumberPickerDivider(id_np1);
        ViewHelper.setNumberPickerDivider(id_np2);
        ViewHelper.setNumberPickerDivider(id_np3);

        id_np1.setWrapSelectorWheel(false);
        id_np2.setWrapSelectorWheel(false); // 不能循环
        id_np3.setWrapSelectorWheel(false);

        // Called last because it needs the picker references found above.
        initPicker(mList);
    }

    /**
     * How many levels exist is judged from the first path only: list[0], then list[0].map, then
     * list[0].map[0].map. For example, a province list whose first province has cities, and whose
     * first city has districts, shows three wheels; if that first city has no districts, the third
     * wheel stays hidden for every city.
     */
    private void initPicker(final ArrayList<CommonSelector> list) {
        if (list != null && !list.isEmpty()) {
            id_np1.setVisibility(View.VISIBLE);
            has_data1 = true;
            if (list.get(0).map != null && !list.get(0).map.isEmpty()) {
                id_np2.setVisibility(View.VISIBLE);
                has_data2 = true;
                if (list.get(0).map.get(0).map != null && !list.get(0).map.get(0).map.isEmpty()) {
                    has_data3 = true;
                    id_np3.setVisibility(View.VISIBLE);
                } else {
                    has_data3 = false;
                    id_np3.setVisibility(View.GONE);
                }
            } else {
                has_data2 = false;
                id_np2.setVisibility(View.GONE);
                has_data3 = false;
                id_np3.setVisibility(View.GONE);
            }
        } else {
            has_data1 = false;
            id_np1.setVisibility(View.GONE);
            has_data2 = false;
            id_np2.setVisibility(View.GONE);
            has_data3 = false;
            id_np3.setVisibility(View.GONE);
        }

        // The initial fill follows the first branch, matching the default position 0 of every
        // wheel.
        if (has_data1) {// 录入第一级
            initData(id_np1, list);
            if (has_data2) {// 录入第二级
                initData(id_np2, list.get(0).map);
                if (has_data3) {// 录入第三级
                    initData(id_np3, list.get(0).map.get(0).map);
                }
            }
        }

        // 动态刷新数据
        if (has_data1) {// 有第一级
            // Moving the first wheel to index newVal reloads the second wheel with that item's
            // children and resets it to 0, then reloads the third wheel from the first child of
            // that item.
            id_np1.setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // 二级 必然全刷新
                    if (has_data2) {
                        initData(id_np2, list.get(newVal).map);
                        if (has_data3) {// 三级
                            initData(id_np3, list.get(newVal).map.get(0).map);
                        }
                    }
                }
            });
            // 二级数据
            if (has_data2) {// 有第二级
                // Moving the second wheel reloads only the third, using the first wheel's current
                // value to find the parent branch.
                id_np2.setOnValueChangedListener(new OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (has_data3) {// 三级
                            initData(id_np3,
                                    list.get(id_np1.getValue()).map.get(newVal).map);
                        }
                    }
                });
            }

        }
    }

    /**
     * Copies each item's name into a label array and sets the wheel range to 0..size-1 with value
     * 0, so a list of four names gives range 0..3 starting on the first name.
     */
    private void initData(NumberPicker np, ArrayList<CommonSelector> list) {
        final String[] dataSets = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            dataSets[i] = list.get(i).name;
        }
        // Old labels are cleared before the range changes so the previous array is never paired
        // with a new range of a different length.
        np.setDisplayedValues(null);
        np.setMinValue(0);
        np.setMaxValue(dataSets.length - 1);
        np.setValue(0);
        // Repeated after the range change so the wheel does not cycle through the new data.
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(dataSets);
    }

    /**
     * The dialog is dismissed before any callback, and with no listener a click only closes it.
     */
    public void onClick(View v) {
        this.dismiss();
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // Names and ids are built in parallel from the same wheel indices; picking
                    // Guangdong, Shenzhen, Nanshan with ids 1, 2, 3 yields
                    // Guangdong,Shenzhen,Nanshan and 1,2,3, or just Nanshan and 3 when type is 1.
                    StringBuffer name = new StringBuffer();
                    StringBuffer id = new StringBuffer();
                    // If the first level has no data, OK sends no callback at all.
                    if (has_data1) {
                        String name1 = mList.get(id_np1.getValue()).name;
                        String id1 = mList.get(id_np1.getValue()).id;
                        name.append(name1);
                        id.append(id1);
                        if (has_data2) {
                            String name2 = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).name;
                            String id2 = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).id;
                            name.append(",");
                            id.append(",");
                            name.append(name2);
                            id.append(id2);
                            if (has_data3) {
                                String name3 = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).map.get(id_np3.getValue()).name;
                                String id3 = mList.get(id_np1.getValue()).map.get(id_np2.getValue()).map.get(id_np3.getValue()).id;
                                name.append(",");
                                id.append(",");
                                name.append(name3);
                                id.append(id3);
                                if (type == 1) {
                                    mListener.onSelect(name3, id3);
                                } else {
                                    mListener.onSelect(name.toString(), id.toString());
                                }
                            } else {
                                if (type == 1) {
                                    mListener.onSelect(name2, id2);
                                } else {
                                    mListener.onSelect(name.toString(), id.toString());
                                }
                            }

                        } else {
                            // With a single level the type is ignored; the joined strings hold
                            // just that one name and id.
                            mListener.onSelect(name.toString(), id.toString());
                        }
                    }
                    break;

                case R.id.btn_cancel:
                    mListener.onCancel();
                    break;

                default:
                    break;
            }
        }
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
        }
    }

}
