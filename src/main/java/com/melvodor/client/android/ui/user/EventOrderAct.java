/*
 * Shows the details of one event registration order and lets the user cancel it. initData reads
 * the order id from the intent and asks EventPresent to load it. The presenter answers through the
 * EventContract.View callbacks: fillData(info) fills the screen, and fail() shows a retry state
 * that repeats the same load. The cancel flow runs from the submit button to a ConfirmDialog, then
 * present.cancle, then goToList, which announces the cancellation on the activity event bus and
 * closes the screen. The same id field drives the first load, every retry and the cancel request.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.contract.EventContract;
import com.melvodor.client.android.ui.user.eventBean.EventOrderInfo;
import com.melvodor.client.android.ui.user.presenter.EventPresent;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.LuckDrawDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class EventOrderAct extends BaseAct implements View.OnClickListener, EventContract.View {

    @ViewInject(id = R.id.order_time_cancel)
    TextView order_time_cancel;
    @ViewInject(id = R.id.title)
    TextView title;
    @ViewInject(id = R.id.order_no)
    TextView order_no;
    @ViewInject(id = R.id.order_time)
    TextView order_time;
    @ViewInject(id = R.id.time)
    TextView time;
    @ViewInject(id = R.id.address)
    TextView address;
    @ViewInject(id = R.id.money_item)
    View money_item;
    @ViewInject(id = R.id.money)
    TextView money;
    @ViewInject(id = R.id.et_username)
    TextView et_username;
    @ViewInject(id = R.id.et_phone)
    TextView et_phone;
    @ViewInject(id = R.id.et_remark)
    TextView et_remark;
    @ViewInject(id = R.id.btn_submit)
    Button btn_submit;

    String id;
    EventPresent present;
    LuckDrawDialog drawDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_event_info);
    }

    @Override
    protected void initData() {
        // The "id" extra is read once here and reused by every later presenter call, so it must be
        // set before fillData or cancle are triggered.
        id = getIntent().getStringExtra("id");
        present = new EventPresent(this);
        // Puts the screen into its loading state before the request; fillData switches it to
        // success and fail switches it to failure.
        setRequestInit();

        // When the lottery dialog is confirmed, it opens the resource detail screen for the rid it
        // returns and closes this order screen.
        drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
            @Override
            public void onConfirm(String rid) {
                Intent in = new Intent(EventOrderAct.this, ResourceDetailV4Act.class);
                in.putExtra("id", rid);
                startActivity(in);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_resource_order_info));
        present.fillData(this, id);
    }

    @Override
    protected void initEvent() {
        btn_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // isFastClick filters out rapid repeat taps, so one tap cannot open two
                // confirmation dialogs.
                if (!AppUtil.isFastClick()) {
                    ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // The cancel request is only sent from the dialog's confirm button;
                            // the dialog's own cancel does nothing.
                            present.cancle(EventOrderAct.this, id);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    dialog.setContentText("确定要取消报名吗？如果是收费活动，提前24小时取消报名，费用将返还到您的个人钱包，如果取消时间距活动开始时间不足24小时，费用将不返还。");
                    dialog.setCancelText("暂不取消");
                    dialog.setOkText("取消报名");
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void goToList() {
        ToastUtil.show(this, "报名取消成功。");
        // Posting CancelOrder lets subscribers of App.EVENTBUS_ACTIVITY react to the cancellation
        // before this screen finishes.
        App.EVENTBUS_ACTIVITY.post(new EventNotify.CancelOrder());
        this.finish();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void fail() {
        // The retry listener restores the loading state and repeats the same load with the same
        // id, so a retry behaves exactly like the first load in initData.
        setRequestFailure(new RefreshListener() {
            @Override
            public void onRefresh() {
                setRequestInit();
                present.fillData(EventOrderAct.this, id);
            }
        });
    }

    @Override
    public void fillData(EventOrderInfo info) {
        setRequestSuccess();
        fill(info);
    }

    void fill(EventOrderInfo bean) {

        // The type name is wrapped in 【】 brackets before the title, for example type "Salon" and
        // title "Demo" give "【Salon】Demo".
        title.setText("【" + bean.getType_name() + "】" + bean.getTitle());
        time.setText("时间：" + TimeUtils.activityTime(bean.getStart_date(), bean.getEnd_date(), true));
        address.setText("地址：" + bean.getAddress());
        money.setText(bean.getActual_amount() + "元");
        et_username.setText(bean.getLinkmen());
        et_phone.setText(bean.getPhone());
        et_remark.setText("备注：" + bean.getRemarks());
        // The remark text is set first, but the whole view is hidden when the remarks are empty,
        // so an empty "备注：" label never shows.
        if (StringUtil.isEmpty(bean.getRemarks())) {
            et_remark.setVisibility(View.GONE);
        } else {
            et_remark.setVisibility(View.VISIBLE);
        }

        order_no.setText("订单编号：" + bean.getOrder_no());
        order_time.setText("报名时间：" + bean.getCreate_date());
        // The amount is hidden when it is empty or exactly the string "0.00". Because this is a
        // string comparison, "0.00" hides the row while "0" or "0.0" stay visible as "0元".
        if (StringUtil.isNotEmpty(bean.getActual_amount())) {
            if (TextUtils.equals("0.00", bean.getActual_amount())) {
                money.setVisibility(View.GONE);
                money_item.setVisibility(View.GONE);
            }
        } else {
            money.setVisibility(View.GONE);
            money_item.setVisibility(View.GONE);
        }

        // The cancellation time row appears only when the order carries a cancel_time.
        if (StringUtil.isNotEmpty(bean.getCancel_time())) {
            order_time_cancel.setVisibility(View.VISIBLE);
            order_time_cancel.setText("报名取消时间：" + bean.getCancel_time());
        } else {
            order_time_cancel.setVisibility(View.GONE);
        }

        String status = bean.getOrder_status();
        // The cancel button is visible only when the order status is exactly "1"; an empty status
        // or any other value hides it.
        if (StringUtil.isNotEmpty(status)) {
            if (TextUtils.equals(status, "1")) {
                btn_submit.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setVisibility(View.GONE);
            }
        } else {
            btn_submit.setVisibility(View.GONE);
        }

        // 报名截止时间已过则不能取消
        String applyDate = bean.getApplyend_date();
        // The current time is formatted in the same "yyyy-MM-dd HH:mm:ss" text form so it can be
        // compared with applyend_date. This check runs after the status check, so it can only hide
        // the button, never show it.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());
        if (TimeUtils.compare_date(time, applyDate) > 0) {
            btn_submit.setVisibility(View.GONE);
        }
    }

}
