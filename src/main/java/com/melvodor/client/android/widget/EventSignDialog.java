/*
 * A sign-up dialog prefilled with the user's name and mobile number, centered at 80% of the screen
 * width. On submit it checks that the name is filled, that the phone is filled and that the phone
 * passes ViewHelper.isMobileNO. A failed check shows a toast and keeps the dialog open. A passing
 * one hands name, phone and remark to the InfoGetListener and then closes the dialog. The close
 * icon dismisses the dialog without calling the listener.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

/**
 * 事件详情页报名弹框
 *
 */
public class EventSignDialog extends Dialog implements
        android.view.View.OnClickListener {

    Button submit;
    EditText name, phone, remarks;

    private Context mContext;
    /**
     * The user reference is taken when the dialog object is created; its name and mobile are read
     * later, in onCreate.
     */
    private User user = App.getInstance().user;

    public InfoGetListener infoGetListener;

    public EventSignDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_event_sign);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        name.setText(user.getName());
        phone.setText(user.getMobile());
        remarks = (EditText) findViewById(R.id.remarks);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        findViewById(R.id.iv_event_close).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        // A stored width of 0 makes AppUtil.getScreenSize run before the width is read again, so
        // the context must then be an Activity. A width of 1080 gives a dialog 864 pixels wide.
        int screenWidth = App.getInstance().appData.getWidth();

        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }

        window.setLayout((int) (screenWidth * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            String nameText = name.getText().toString();
            String phoneText = phone.getText().toString();
            // The checks run in the order name, empty phone, phone format. The first failure
            // returns before dismiss, so the user can correct the input.
            if (TextUtils.isEmpty(nameText)) {
                ToastUtil.show(mContext, "姓名不能为空");
                return;
            }

            if (TextUtils.isEmpty(phoneText)) {
                ToastUtil.show(mContext, "手机号不能为空");
                return;
            }

            if (!ViewHelper.isMobileNO(phoneText)) {
                ToastUtil.show(mContext, "手机号不正确");
                return;
            }
            // setInfoGetListener must have been called before a valid submit reaches this line.
            infoGetListener.getInfo(nameText, phoneText, remarks.getText()
                    .toString());
        } else if (view.getId() == R.id.iv_event_close) {

        }
        // Reached after a valid submit and also for the close icon, which has no action of its
        // own.
        this.dismiss();
    }

    public void setInfoGetListener(InfoGetListener infoGetListener){
        this.infoGetListener = infoGetListener;
    }

    public interface InfoGetListener{
        void getInfo(String name, String phone, String remark);
    }
}
