/*
 * Collects the problem description and service location for a repair request, then passes them
 * with the repair item to RepairSubmitAct. initData reads the item id and name from the intent,
 * wires the quick-description list so a tap fills the text field, and fires three independent POST
 * requests: the member's settled location, the location list for the picker, and the quick
 * descriptions for the item. A global layout listener and the two mode buttons switch between
 * picking a quick description and typing, and mHandler defers showing the list or the keyboard.
 * Leaving with text entered asks for confirmation first, and a delivered RepairSubmitEvent closes
 * the screen.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.DescAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.QuickDescription;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.MultiSelectorDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报修模块--描述问题
 */
public class RepairDescribeAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(id = R.id.tv_repair_type)
    private TextView tv_repair_type;

    @ViewInject(id = R.id.btn_next)
    private TextView btn_next;

    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;

    @ViewInject(id = R.id.btn_quick)
    private TextView btn_quick;

    @ViewInject(id = R.id.btn_input)
    private TextView btn_input;

    @ViewInject(id = R.id.et_desc)
    private EditText et_desc;

    @ViewInject(id = R.id.desc_scroll_view)
    private ScrollView desc_scroll_view;

    @ViewInject(id = R.id.describe_ll)
    private LinearLayout describe_ll;

    @ViewInject(id = R.id.desc_list_view)
    private RecyclerView desc_list_view;

    /**
     * Preset descriptions shown by mAdapter; the adapter is built over this same list instance, so
     * it is cleared and refilled in place rather than reassigned.
     */
    private List<QuickDescription> mList;
    private DescAdapter mAdapter;

    /**
     * Read from the launching intent and forwarded unchanged to RepairSubmitAct; an empty item_id
     * skips the quick-description request entirely.
     */
    private String item_id;
    private String item_name;

    // 地区
    private String location_id;
    /**
     * location_id and location_name start as the first settled location, are replaced by the
     * picker's result, and an empty location_id blocks btn_next.
     */
    private String location_name;
    @ViewInject(id = R.id.tab_layout)
    private ViewGroup tab_layout;
    @ViewInject(id = R.id.tv_location)
    private TextView tv_location;
    @ViewInject(id = R.id.repair_layout)
    private ViewGroup repair_layout;
    @ViewInject(id = R.id.location_layout)
    private ViewGroup location_layout;
    /**
     * Choices for the location picker, filled by requestData; until that request succeeds the
     * picker opens over an empty list.
     */
    private ArrayList<CommonSelector> mLocationList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_describe);
    }

    @Override
    protected void initData() {
        item_id = getIntent().getStringExtra("item_id");
        item_name = getIntent().getStringExtra("item_name");

        tv_repair_type.setText(item_name);
        // Quick mode is the starting state: quick button selected and the list visible.
        btn_quick.setSelected(true);
        btn_input.setSelected(false);

        tv_repair_type.setFocusable(true);
        tv_repair_type.setFocusableInTouchMode(true);

        mList = new ArrayList<>();
        // A tapped quick description replaces the whole field text, and the cursor is put at its
        // end.
        mAdapter = new DescAdapter(this, R.layout.item_repair_select_type, mList, new DescAdapter.OnDescClickListener() {
            @Override
            public void onClick(String str) {
                et_desc.setText(str);
                et_desc.setSelection(str.length());
            }
        });
        desc_list_view.setLayoutManager(new LinearLayoutManager(this));
        desc_list_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        desc_list_view.setAdapter(mAdapter);
        // These requests do not depend on each other and run without a progress dialog, so their
        // callbacks may arrive in any order.
        queryMemberSettledLocation();
        requestData();

        getQuickDescList();
    }

    /**
     * Sends no extra parameters; only the first entry of the returned data array becomes the
     * preselected site, and a missing or empty array leaves location_id unset and shows the
     * select-a-site prompt instead.
     */
    private void queryMemberSettledLocation() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(paramMap));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject responseJson, Bundle extraData) {
                JSONArray json = responseJson.optJSONArray("data");

                if (json != null && json.length() > 0) {
                    location_id = json.optJSONObject(0).optString("id");
                    location_name = json.optJSONObject(0).optString("name");
                    tv_location.setText(location_name);
                }else {
                    tv_location.setText("请选择报修站点");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.QUERY_MEMBER_SETTLED_LOCATION, params);
    }

    /**
     * Loads the locations offered by the picker with search_type "1"; the list is cleared on every
     * success, so a null or empty result empties the picker rather than keeping older entries.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("search_type", "1");
        params.put("params", RequestParamsUtil.getHttpParamsV2(paramMap));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject responseJson, Bundle extraData) {

                Type listType = new TypeToken<List<CommonSelector>>() {
                }.getType();

                Gson gson = new Gson();

                ArrayList<CommonSelector> list = gson.fromJson(responseJson.optString("data"), listType);

                mLocationList.clear();
                if (list != null && !list.isEmpty()) {
                    mLocationList.addAll(list);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_LOCATIONLIST_V101, params);
    }

    /**
     * Posts item_id and replaces mList with the returned descriptions, then notifies the adapter;
     * an empty or unparsable-to-null result leaves the list empty.
     */
    private void getQuickDescList() {

        if (!StringUtil.isEmpty(item_id)) {
            AjaxParams params = new AjaxParams();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("item_id", item_id);
            params.put("params", RequestParamsUtil.getHttpParamsV2(paramMap));

            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

                @Override
                public void onBusinessSuccess(JSONObject responseJson, Bundle extraData) {

                    Type listType = new TypeToken<List<QuickDescription>>() {
                    }.getType();

                    Gson gson = new Gson();

                    ArrayList<QuickDescription> list = gson.fromJson(responseJson.optString("data"), listType);
                    mList.clear();
                    if (list != null && !list.isEmpty()) {
                        mList.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_QUICK_DESC_LIST, params);
        }
    }

    @Override
    protected void initEvent() {
        btn_quick.setOnClickListener(this);
        btn_input.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        describe_ll.setOnClickListener(this);
        // Runs on every layout pass, so the mode follows the keyboard: any keyboard opening
        // switches to input mode and any closing returns to quick mode, overriding the state set
        // by the mode buttons.
        et_desc.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        // The visible display frame excludes the part of the window covered by the
                        // soft keyboard, which is what makes the height gap below grow when it
                        // opens.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        int screenHeight = getWindow().getDecorView().getRootView()
                                .getHeight();

                        // A gap between the root view's bottom and the visible frame larger than a
                        // quarter of the root height switches to input mode; a smaller gap, such
                        // as a navigation bar, does not. For example, a 1920 px root with a visible
                        // bottom of 1080 gives 840, so the quick list is hidden.
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > screenHeight / 4) {
                            btn_quick.setSelected(false);
                            btn_input.setSelected(true);
                            desc_list_view.setVisibility(View.GONE);
                        } else {
                            btn_quick.setSelected(true);
                            btn_input.setSelected(false);
                            desc_list_view.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.location_layout:
                // isFastClick drops rapid repeat taps; the chosen names and ids replace both
                // location fields and the label, while cancelling keeps the current choice.
                if (!AppUtil.isFastClick() && mLocationList != null) {
                    MultiSelectorDialog mDialog = new MultiSelectorDialog(this, mLocationList, 1,
                            new MultiSelectorDialog.OnSelectEvent() {

                                @Override
                                public void onSelect(String names, String ids) {
                                    location_id = ids;
                                    location_name = names;
                                    tv_location.setText(location_name);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    mDialog.show();
                    mDialog.setTitleText("选择站点");
                }
                break;

            case R.id.btn_next:
                // Location is checked before the description, and RepairSubmitAct starts only when
                // both pass; this screen stays open behind it until a RepairSubmitEvent arrives.
                if (!AppUtil.isFastClick()) {
                    if (StringUtil.isEmpty(location_id)) {
                        ToastUtil.show(this, "请选择报修站点");
                        // Flashes the location label in the highlight color and restores the
                        // normal text color one second later.
                        tv_location.setTextColor(getResources().getColor(R.color.color_fe7437));
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                tv_location.setTextColor(getResources().getColor(R.color.text_333));
                            }
                        }, 1000);
                        return;
                    }
                    // Trimmed, so a description of only spaces counts as empty.
                    String desc = et_desc.getText().toString().trim();

                    if (StringUtil.isNotEmpty(desc)) {
                        Intent intent = new Intent(RepairDescribeAct.this, RepairSubmitAct.class);
                        intent.putExtra("item_id", item_id);
                        intent.putExtra("item_name", item_name);
                        intent.putExtra("describe", desc);

                        intent.putExtra("location_id", location_id);
                        intent.putExtra("location_name", location_name);

                        startActivity(intent);
                    } else {
                        ToastUtil.show(this, "请描述报修的问题");

                        // Empty description: swap in the hint background and shake the field, then
                        // restore the normal background after 400 ms.
                        et_desc.setBackground(getResources().getDrawable(R.drawable.shape_coupon_bg_hint));
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_fast);
                        et_desc.startAnimation(shake);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                et_desc.setBackground(getResources().getDrawable(R.drawable.shape_coupon_bg));
                            }
                        }, 400);
                    }
                }

                break;

            case R.id.btn_cancel:
                // Unlike back, cancel posts RepairCancelEvent on App.EVENTBUS_ACTIVITY before
                // finishing, at once when the field is empty or after the user confirms.
                String str = et_desc.getText().toString().trim();
                if (StringUtil.isNotEmpty(str)) {
                    ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            App.EVENTBUS_ACTIVITY.post(new EventNotify.RepairCancelEvent());
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    dialog.setContentText("点击返回，您描述的内容将取消");
                    dialog.setOkText("确认返回");
                    // The dialog closes only through its buttons; back presses and outside touches
                    // are ignored.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.RepairCancelEvent());
                    finish();
                }
                break;

            case R.id.describe_ll:
                // Tapping the surrounding layout hides the keyboard, after which the layout
                // listener switches back to quick mode.
                ViewHelper.hideSoftInputFromWindow(this);
                break;

            // The list is made visible through message 1 instead of directly, so it is shown on a
            // later pass of the main loop, after the hide-keyboard call.
            case R.id.btn_quick:
                btn_quick.setSelected(true);
                btn_input.setSelected(false);
                ViewHelper.hideSoftInputFromWindow(this);
                mHandler.sendEmptyMessageDelayed(1, 0);
                break;

            case R.id.btn_input:
                btn_quick.setSelected(false);
                btn_input.setSelected(true);
                // Input mode hides the list at once and opens the keyboard through message 2.
                desc_list_view.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(2, 0);
                break;

            default:
                break;
        }
    }

    /**
     * With text entered, back asks for confirmation; unlike btn_cancel it finishes without posting
     * RepairCancelEvent.
     */
    @Override
    public void onBackPressed() {

        String str = et_desc.getText().toString().trim();
        if (StringUtil.isNotEmpty(str)) {
            ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            dialog.setContentText("点击返回，您描述的内容将取消");
            dialog.setOkText("确认返回");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            finish();
        }
    }

    /**
     * Message 1 shows the quick list and message 2 focuses et_desc and opens the keyboard; both
     * are sent with zero delay, so they run after the current click handling returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    desc_list_view.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showSoftView(et_desc);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Routes the hardware back key through onBackPressed so the same confirmation applies, and
     * consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Focus is requested first and the keyboard shown 50 ms later on a new Handler; flag 0 passes
     * no extra show options.
     */
    public static void showSoftView(final EditText et) {
        et.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        }, 50);
    }

    /**
     * Closes this screen whenever a RepairSubmitEvent is delivered to it.
     */
    public void onEvent(EventNotify.RepairSubmitEvent e) {
        finish();
    }
}
