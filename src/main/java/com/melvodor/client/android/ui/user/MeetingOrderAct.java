/*
 * Shows the signed-in user's meeting-room reservations as a paged, pull-to-refresh list, and lets
 * the user cancel a reservation or mark entering and leaving the room. getList requests the page
 * at pageNo; its success handler replaces the list when pageNo is 0 and appends otherwise, then
 * sets the load-more footer and the empty-state view. onRefresh resets pageNo to 0, while the
 * list's loadNextPage increments it before fetching. The nested adapter holds the same list object
 * as the activity, so status changes made in either place appear after notifyDataSetChanged. A
 * successful enter or exit also refetches the device list and caches it in shared preferences.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 会议室订单
 */
public class MeetingOrderAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * List with a load-more footer; its loadNextPage callback, wired in initEvent, drives paging.
     */
    @ViewInject(id = R.id.lv_meeting_order)
    private ListViewMore lv_meeting_order;
    /**
     * Backing list passed by reference to the adapter, so adding, clearing or editing items here
     * changes what the adapter shows once it is notified.
     */
    private List<Meeting> mList;
    private MeetingOrderAdapter mAdapter;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.tv_no_data)
    private View tv_no_data;
    private XGViewHelper xgViewHelper;
    /**
     * Zero-based page index sent to the server; 0 means the next response replaces mList instead
     * of appending to it.
     */
    int pageNo = 0;
    /**
     * Taken from the latest page response and compared with mList's size to decide whether more
     * pages remain.
     */
    private int totalCount;//总数量

    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_order);
    }

    @Override
    protected void initData() {
        // Registers this activity as the swipe listener, so a pull-down gesture calls onRefresh.
        ViewHelper.setRefreshData(refresh_layout, this);
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_tab9));
        setRequestInit();
        // The list must exist before the adapter is built, because the adapter keeps this exact
        // instance.
        mList = new ArrayList<>();
        mAdapter = new MeetingOrderAdapter(this, R.layout.meeting_order_item, mList);
        lv_meeting_order.addFooterView();
        lv_meeting_order.setAdapter(mAdapter);
        // First request runs with pageNo 0, so its response fills an empty list.
        getList();
        xgViewHelper = new XGViewHelper(this);
    }

    @Override
    public void onStart() {
        LogUtil.e(TAG,"======信鸽推送点滴====");
        super.onStart();
        xgViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    /**
     * 获取会议室列表
     */
    private void getList() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        // Page size is fixed at 20; with a totalCount of 45, pages 0, 1 and 2 bring 20, 20 and 5
        // rows.
        map.put("pageNo", pageNo);
        map.put("pageSize", 20);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(MeetingOrderAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The swipe spinner is stopped first so it also stops when the response carries no
                // data or page object.
                ViewHelper.setRefreshing(refresh_layout, false);
                JSONObject jsonObject = resp.optJSONObject("data");
                setRequestSuccess();
                // A missing data or page object returns early and leaves the current rows, footer
                // and empty-state view unchanged.
                if (jsonObject == null) {
                    return;
                }
                JSONObject js = jsonObject.optJSONObject("page");
                if (js == null) {
                    return;
                }

                Type listType = new TypeToken<List<Meeting>>() {
                }.getType();
                // The page's data field is a JSON array string that Gson turns into Meeting
                // objects via the generic list type.
                List<Meeting> list = new Gson().fromJson(js.optString("data"), listType);
                totalCount = js.optInt("totalCount");
                // Only the first page clears old rows, which makes a pull-to-refresh replace the
                // list while later pages append.
                if (pageNo == 0) {
                    mList.clear();
                }

                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // With 40 of 45 rows loaded the footer keeps offering more; at 45 of 45 it is
                // hidden.
                if (mList.size() < totalCount) {
                    lv_meeting_order.onLoadingMore();
                } else {
                    lv_meeting_order.hideFooterView2();
                }
                // An empty result hides the refresh layout and shows the no-data view; any rows
                // swap them back.
                if (mList.size() <= 0) {
                    tv_no_data.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry action reruns getList with the current pageNo unchanged, so a failed
                // next-page load asks for the same page again.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // A connection error gets the same retry action as a business failure.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getList();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.GET)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.MEETING_ORDER_LIST, params);
    }

    @Override
    protected void initEvent() {
        lv_meeting_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MeetingOrderAct.this, MeetingDetailReserveAct.class);
                // The clicked position indexes mList directly, and the reservation id travels to
                // the detail screen as the "id" extra.
                intent.putExtra("id", mList.get(position).getMeetReserveId());
                startActivity(intent);
            }
        });
        lv_meeting_order.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // pageNo is raised before the request, so the response is appended rather than
                // replacing the list.
                pageNo++;
                getList();
            }

            @Override
            public void loadCurrentPage() {

            }
        });
    }

    /**
     * Receiving a meeting-order event closes this screen.
     */
    public void onEvent(EventNotify.MeetingOrderEvent e) {
        finish();
    }

    /**
     * 取消会议成功
     */
    public void cancelMeetingSuccess(int index) {
        ToastUtil.show(MeetingOrderAct.this, getResources().getString(R.string.makerstar_tab4_member_meeting_cancel));
        mList.get(index).setUseStatus("3");
        mAdapter.notifyDataSetChanged();
        if (mList.isEmpty()) {
            tv_no_data.setVisibility(View.VISIBLE);
            refresh_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 会员 中心获得 会议 预约 列表
     *
     */
    public static class MeetingOrderAdapter extends CommonAdapter<Meeting> implements View.OnClickListener {
        private Context mContext;
        /**
         * Same list object the activity passed in; onClick looks items up by the row position
         * stored in each button's tag.
         */
        private List<Meeting> adapterList;

        public MeetingOrderAdapter(Context context, int layoutId, List<Meeting> datas) {
            super(context, layoutId, datas);
            mContext = context;
            adapterList = datas;
        }

        @Override
        public void convert(final ViewHolder holder, final Meeting t) {
            // Binds one row: time text, status label and action-row visibility by useStatus, then
            // name, capacity and devices.
            final ViewGroup devices_layout = holder.getView(R.id.devices_layout);
            holder.setText(R.id.tv_meeting_time, getReservesTime(t));
            TextView tv_meeting_status = holder.getView(R.id.tv_meeting_status);
            TextView tv_modify_status = holder.getView(R.id.tv_modify_status);
            TextView tv_meeting_cancel = holder.getView(R.id.tv_meeting_cancel);
            View view = holder.getView(R.id.line);
            ViewGroup rl_meeting_handle = holder.getView(R.id.rl_meeting_handle);
            // Statuses "0" and "1" look the same here; they differ only in which endpoint
            // tv_modify_status calls when clicked.
            if (TextUtils.equals("0", t.getUseStatus())) {//0-未进入会议室&&&未离开会议室
                tv_meeting_status.setText(R.string.meeting_order_is_pay);
                rl_meeting_handle.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setText(mContext.getResources().getString(R.string.meeting_cancle_order));
            } else if (TextUtils.equals("1", t.getUseStatus())) {//1-已进入会议室&&&未离开会议室
                tv_meeting_status.setText(R.string.meeting_order_is_pay);
                rl_meeting_handle.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setText(mContext.getResources().getString(R.string.meeting_cancle_order));
            } else if (TextUtils.equals("2", t.getUseStatus())) {//2-已离开会议室
                tv_meeting_status.setText(R.string.meeting_order_is_end);
                view.setVisibility(View.GONE);
                rl_meeting_handle.setVisibility(View.GONE);
            } else if (TextUtils.equals("3", t.getUseStatus())) {//3取消预约
                tv_meeting_status.setText(R.string.makerstar_tab4_member_meeting_have_cancel);
                view.setVisibility(View.GONE);
                rl_meeting_handle.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_meeting_name, t.getMeetName());
            // Capacity is shown as the number followed by the localized people suffix.
            holder.setText(R.id.tv_meeting_hold_num, t.getHoldNum() + mContext.getResources().getString(R.string.people_activity));
            holder.setText(R.id.tv_meeting_devices, t.getDevice());
            // The device row is hidden when the meeting lists no devices.
            devices_layout.setVisibility(StringUtil.isEmpty(t.getDevice()) ? View.GONE : View.VISIBLE);
            // The row position is stored as each button's tag, letting this one adapter serve as
            // the click listener for every row.
            int index = holder.getPosition();
            tv_meeting_cancel.setTag(index);
            tv_modify_status.setTag(index);
            tv_meeting_cancel.setOnClickListener(this);
            tv_modify_status.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Reads back the Integer tag set in convert to find the clicked item.
            final int index = (int) v.getTag();
            final Meeting meeting = getItem(index);
            // Both actions send only the reservation id, so the parameters are built once before
            // the switch.
            AjaxParams params = HttpParamsBuilder.begin()
                    .add("meetReserveId", meeting.getMeetReserveId())
                    .end();
            switch (v.getId()) {
                case R.id.tv_meeting_cancel:
                    // Cancelling runs only after the user confirms in the dialog.
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                                @Override
                                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                    // The row update is handed to the activity only when the
                                    // adapter's context is this activity type.
                                    if (mContext instanceof MeetingOrderAct) {
                                        ((MeetingOrderAct) mContext).cancelMeetingSuccess(index);
                                    }
                                }
                            }).configMethod(CommonHttp.Method.POST)
                                    .canCancel(false)
                                    .sendRequest(Constant.MEETING_CANCEL, params);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The dialog's button and body texts are set on the same instance right after
                    // it is shown.
                    dialog.show();
                    dialog.setCancelText(mContext.getResources().getString(R.string.makerstar_resource_quit_pay));
                    dialog.setOkText(mContext.getResources().getString(R.string.meeting_cancle_order));
                    dialog.setContentText(mContext.getResources().getString(R.string.meeting_cancle_order_hint));
                    break;
                case R.id.tv_modify_status:
                    final ConfirmDialog dialog1 = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            String url;
                            // Status "0" calls the enter endpoint; any other status reaching here
                            // calls the exit endpoint.
                            if (TextUtils.equals("0", meeting.getUseStatus())) {
                                url = Constant.MEETING_ENTER;
                            } else {
                                url = Constant.MEETING_EXIT;
                            }
                            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                                @Override
                                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                    // On success the status advances locally, "0" to "1" or
                                    // otherwise to "2", so the row redraws without a reload.
                                    if (TextUtils.equals("0", meeting.getUseStatus())) {
                                        meeting.setUseStatus("1");
                                    } else {
                                        meeting.setUseStatus("2");
                                    }
                                    notifyDataSetChanged();
                                    // After an enter or exit the shared device cache is refreshed
                                    // from the server.
                                    getAllDevice(mContext);
                                }
                            }).configMethod(CommonHttp.Method.POST)
                                    .canCancel(false)
                                    .sendRequest(url, params);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog1.show();
                    // The prompt text follows the same status test as the endpoint choice.
                    if (TextUtils.equals("0", meeting.getUseStatus())) {
                        dialog1.setContentText(mContext.getResources().getString(R.string.makerstar_tab4_member_sure_present));
                    } else {
                        dialog1.setContentText(mContext.getResources().getString(R.string.makerstar_tab4_member_sure_left));
                    }
                    break;
            }
        }

        String s;

        private String getShowTime(Meeting t) {
            StringBuffer timeBuffer = new StringBuffer();
            String monthFormat = "yyyy-MM-dd HH:mm";
            String timeFormat = "HH:mm";
            try {
                DateTime dt = new DateTime(t.getUseDate());
                DateTime tempDT = dt.withHourOfDay(Integer.parseInt(t.getStart()));
                timeBuffer.append(tempDT.toString(monthFormat));
                tempDT = dt.withHourOfDay(Integer.parseInt(t.getEnd()));
                timeBuffer.append("-").append(tempDT.toString(timeFormat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

    }

    /**
     * 会议室订单开始时间结束时间的有效时间
     */
    public static String getReservesTime(Meeting t) {
        String start;
        if ((int) (Double.parseDouble(t.getStart()) * 2) % 2 == 0) {
            start = ((int) (Double.parseDouble(t.getStart()) * 2) / 2) + ":00";
        } else {
            start = ((int) (Double.parseDouble(t.getStart()) * 2) / 2) + ":30";
        }
        String end;
        if ((int) (Double.parseDouble(t.getEnd()) * 2) % 2 == 0) {
            end = ((int) (Double.parseDouble(t.getEnd()) * 2) / 2) + ":00";
        } else {
            end = ((int) (Double.parseDouble(t.getEnd()) * 2) / 2) + ":30";
        }
        return t.getUseDate() + " " + start + "-" + end;
    }

    /**
     * 点击会议列表
     *
     * @param context
     */
    public static void toMeetingView(Context context) {
        // Opens this screen for a signed-in user and the login screen otherwise.
        Intent intent;
        if (LoginAction.isLogin(context)) {
            intent = new Intent(context, MeetingOrderAct.class);
        } else {
            intent = new Intent(context, LoginAct.class);
        }
        context.startActivity(intent);
    }

    /**
     * Sends signed-in users to the meeting list screen and others to login.
     */
    public static void toMeetingOrderView(Context context) {
        if (!LoginAction.isLogin(context)) {
            Intent intent = new Intent(context, LoginAct.class);
            context.startActivity(intent);
        } else {
            if (!TextUtils.equals("1", App.getInstance().user.getIsStay())) {
            }
            Intent intent = new Intent(context, MeetingList2Act.class);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A payment-result event also closes this screen.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

    /**
     * Posts an empty parameter map with a 30-second timeout and no dialog or toast, and on success
     * stores the raw "data" string from the response in the "device_data" preferences under
     * LoginAct.PRE_DEVICE_KEY.
     */
    private static void getAllDevice(final Context context) {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                SharedPreferences mPreferences = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(LoginAct.PRE_DEVICE_KEY, resp.optString("data"));
                // commit writes the preferences synchronously and on the calling thread; on
                // failure or a connection error the previously cached value is left untouched.
                editor.commit();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).configTimeout(30000).showToast(false).showDialog(false).sendRequest(Constant.GET_ALL_DEVICE, params);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the response clear and refill the list, also restarting paging
        // from the first page.
        pageNo = 0;
        getList();
    }
}
