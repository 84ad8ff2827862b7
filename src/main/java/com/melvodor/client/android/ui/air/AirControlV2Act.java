/*
 * Shows the user's current air-conditioner orders and sends control commands for them. initData
 * binds an adapter to mList and calls getCurrentAirOrderList, whose success path runs parseResult.
 * parseResult fills mList from the server, applies defaults, overlays air settings saved in
 * SharedPreferences and then calls addTimer, which schedules RequestTimerTask to repeat the whole
 * fetch. User changes arrive through onEvent, which saves mList locally and posts a delayed
 * message that mHandler turns into sendAirRemoteControl. The timer, mHandler and mList are shared
 * by these paths, and onDestroy stops the first two.
 */
package com.melvodor.client.android.ui.air;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.AirControlAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AirOrderControl;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AirControlV2Act extends BaseAct {
    private SharedPreferences mPreferences;
    /**
     * The preferences file name doubles as the key that holds the JSON of mList; onEvent writes it
     * and parseResult reads it back.
     */
    private final static String PRE_AIR_NAME = "air_status_data_v2";
    @ViewInject(id = R.id.air_list_view)
    private ListView air_list_view;
    private AirControlAdapter mAdapter;
    /**
     * Orders shown on screen. The adapter holds this same list, so it is cleared and refilled in
     * place and then followed by notifyDataSetChanged.
     */
    private List<AirOrderControl> mList;
    /**
     * Server clock from the last response, compared against each order's begin and end time in
     * addTimer.
     */
    private String server_time;
    /**
     * Timer for the next automatic reload. addTimer replaces it after each successful parse, and
     * each fetch cancels it first.
     */
    private Timer timer;
    /**
     * Orders last saved locally, used only to overlay their air_list onto matching server orders.
     */
    private List<AirOrderControl> memoryList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_control_v2);
    }

    @Override
    protected void initData() {
        mPreferences = getSharedPreferences(PRE_AIR_NAME, MODE_PRIVATE);

        timer = new Timer();
        initLeftIv();
        initRightTwo2(getResources().getString(R.string.air_reserve_again), R.color.black, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirControlV2Act.this, AirReserveV2Act.class);
                intent.putExtra("is_exist", "1");
                startActivity(intent);
                // finish() removes this screen so it is not left on the back stack behind the
                // reserve screen.
                finish();
            }
        });
        memoryList = new ArrayList<>();
        mList = new ArrayList<>();
        mAdapter = new AirControlAdapter(AirControlV2Act.this, R.layout.item_air_control_v2, mList);
        air_list_view.setAdapter(mAdapter);
        getCurrentAirOrderList();
    }

    /**
     * 获取当前房间的空调预订时间段
     */
    private void getCurrentAirOrderList() {
        // Cancelling first means a reload started by the timer task or by a retry does not leave
        // an earlier scheduled reload pending; addTimer creates a fresh timer once the result is
        // parsed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        // The map is empty, so the request carries no order-specific fields.
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(AirControlV2Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                // On a network or business failure the page shows its failure state, and the
                // refresh listener resets it and repeats this same request.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCurrentAirOrderList();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                parseResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCurrentAirOrderList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).
                sendRequest(Constant.GET_CURRENT_AIR_ORDER_LIST, params);
    }

    /**
     * 解析结果
     *
     * @param resp
     */
    private void parseResult(JSONObject resp) {
        JSONObject obj = resp.optJSONObject("data");
        if (obj != null) {
            server_time = obj.optString("server_time");
            Type listType = new TypeToken<List<AirOrderControl>>() {
            }.getType();
            List<AirOrderControl> list = new Gson().fromJson(obj.optString("order_list"), listType);
            // mList is cleared only when a data object is present; with no data object the
            // previous list stays and is merged again below.
            mList.clear();
            // With no orders left, the dialog says the reserved air conditioning has reached its
            // end time and its only button closes the screen. The early return also skips
            // addTimer.
            if (list == null || list.isEmpty()) {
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
                dialog.setContentText("您预定的空调已到结束时间");
                dialog.setCancelVisible(View.GONE);
                dialog.setOkText("我知道了");
                return;
            }
            mList.addAll(list);
        }
        //保存的本地数据
        String localData = mPreferences.getString(PRE_AIR_NAME, null);
        // Saved data replaces memoryList entirely; if nothing is saved, the list from an earlier
        // parse is kept.
        if (StringUtil.isNotEmpty(localData)) {
            Type listType = new TypeToken<List<AirOrderControl>>() {
            }.getType();
            List<AirOrderControl> list = new Gson().fromJson(localData, listType);
            memoryList.clear();
            memoryList.addAll(list);
        }
        //成功，填写默认值
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < mList.get(i).air_list.size(); j++) {
                // A blank set_power becomes "00" and a set_tep of 0 becomes 26, so each unit has a
                // value to display and send.
                if (StringUtil.isEmpty(mList.get(i).air_list.get(j).set_power)) {
                    mList.get(i).air_list.get(j).set_power = "00";
                }
                if (mList.get(i).air_list.get(j).set_tep == 0) {
                    mList.get(i).air_list.get(j).set_tep = 26;
                }
            }
            // Saved settings win over the server, because a matching order_no replaces the whole
            // air_list, defaults included. For example, a server unit with set_tep 0 first gets
            // 26, but if the saved copy of that order holds 22, the saved list with 22 is shown.
            if (memoryList != null && !memoryList.isEmpty()) {
                for (int j = 0; j < memoryList.size(); j++) {
                    if (TextUtils.equals(mList.get(i).order_no, memoryList.get(j).order_no)) {
                        mList.get(i).air_list = memoryList.get(j).air_list;
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        addTimer();
    }

    /**
     * 按订单的开始或结束时间定时刷新列表
     */
    private void addTimer() {
        // With no orders no timer is created, and the screen never reloads by itself. None is
        // created after onDestroy either, which clears mHandler.
        if (mHandler == null || mList == null || mList.isEmpty()) {
            return;
        }
        // time1 ends as the smallest candidate over all orders. time2 is the current order's
        // candidate and is not reset between orders, so an order matching neither branch reuses
        // the previous value.
        long time1 = -1;
        long time2 = -1;
        timer = new Timer();
        for (int i = 0; i < mList.size(); i++) {
            AirOrderControl airOrderControl = mList.get(i);
            // The compareDate2 tests pick the candidate time. The end time is used when the begin
            // test passes and the end test fails, and the begin time is used when the begin test
            // fails.
            if (ViewHelper.compareDate2(server_time, airOrderControl.begin_time) && !ViewHelper.compareDate2(server_time, airOrderControl.end_time)) {
                time2 = ViewHelper.getMillisecond(airOrderControl.end_time);
            } else if (!ViewHelper.compareDate2(server_time, airOrderControl.begin_time)) {
                time2 = ViewHelper.getMillisecond(airOrderControl.begin_time);
            }
            if (time1 == -1 || time1 > time2) {
                time1 = time2;
            }
            // If the end test passes for any order, the reload is made immediate and the loop
            // stops.
            if (ViewHelper.compareDate2(server_time, airOrderControl.end_time)) {
                LogUtil.e(TAG, "异常订单， 立即刷新");
                time1 = 0;
                break;
            }
        }
        // The getMillisecond result is used as a delay in milliseconds, with 30 seconds added.
        // Candidates of 120000 and 60000 give 60000 + 30000 = 90000 ms, and the immediate case
        // gives 30000 ms.
        timer.schedule(new RequestTimerTask(), (time1 + 30 * 1000));
    }

    @Override
    protected void initEvent() {

    }

    /**
     * 空调状态改变：保存到本地并延时发送指令
     *
     * @param e
     */
    public void onEvent(EventNotify.AirChangeEvent e) {
        AirOrderControl airOrderControl = e.airOrderControl;
        AirOrderControl.Air air = e.air;
        int handle_type = e.handle_type;
        // Only the air_list of the order with the same order_no is replaced. The whole of mList is
        // then written with commit, which writes synchronously, so parseResult reapplies these
        // settings after every reload.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(mList.get(i).order_no, airOrderControl.order_no)) {
                mList.get(i).air_list = airOrderControl.air_list;
            }
        }
        mPreferences.edit().putString(PRE_AIR_NAME, new Gson().toJson(mList)).commit();

        // Removing any pending message 1 before posting a new one means only the last change made
        // within one second is sent, whichever order or unit it belongs to.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
        Message m = new Message();
        m.what = 1;
        Bundle b = new Bundle();
        b.putString("order_id", airOrderControl.order_id);
        b.putString("handle_type", "" + handle_type);
        // The Air object travels as a Serializable inside the Bundle until mHandler unpacks it.
        b.putSerializable("air", air);
        m.setData(b);
        mHandler.sendMessageDelayed(m, 1000);
    }

    /**
     * 发送指令
     *
     * @param order_id
     * @param handle_type
     * @param air
     */
    private void sendAirRemoteControl(String order_id, String handle_type, AirOrderControl.Air air) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        // is_control_all is "0", and the single unit is named by its number, type and house_id
        // together with the order_id.
        map.put("is_control_all", "0");
        map.put("order_id", order_id);
        map.put("handle_type", handle_type);
        map.put("set_power", air.set_power);
        map.put("set_fun", air.set_fun);
        map.put("set_tep", air.set_tep + "");
        map.put("type", air.type);
        map.put("air_conditioner_no", air.air_conditioner_no);
        map.put("house_id", air.house_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        System.out.println("---------------"+air.set_fun);
        new CommonHttp(AirControlV2Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Only success redraws the adapter. With toasts and dialogs turned off, a failure
                // shows nothing.
                mAdapter.refresh();
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).
                sendRequest(Constant.AIR_REMOTE_CONTROL, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending reload, and clearing mHandler drops any command
        // still waiting out its one-second delay.
        if (timer != null) {
            timer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, and only
     * what 1 is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String order_id = bundle.getString("order_id");
                    String handle_type = bundle.getString("handle_type");
                    AirOrderControl.Air air = (AirOrderControl.Air) bundle.getSerializable("air");
                    sendAirRemoteControl(order_id, handle_type, air);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 定时刷新
     */
    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread and starts a fresh fetch, which cancels this timer
            // and lets parseResult schedule the next one.
            getCurrentAirOrderList();
        }
    }
}
