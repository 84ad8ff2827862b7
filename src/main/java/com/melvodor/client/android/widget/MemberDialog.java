/*
 * Dialog asking for a mobile phone number, sized to 80% of the screen width. On the next button it
 * checks the trimmed input and, only when valid, closes and passes the number to the OnNextEvent
 * listener given to the constructor.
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
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

public class MemberDialog extends Dialog implements View.OnClickListener {

    private OnNextEvent mListener;
    private Context mContext;
    private EditText edit_tel;
    private TextView btn_next;

    public MemberDialog(Context context,
                                  OnNextEvent listener) {
        super(context);
        mListener = listener;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_member);

        Window window = this.getWindow();
        LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        // A cached width of 0 is filled in through AppUtil.getScreenSize, whose cast needs the
        // constructor's context to be an Activity.
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // 80% of the width, truncated: 1080 px gives an 864 px wide dialog.
        window.setLayout((int) (screenWidth * 0.8), LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        edit_tel = (EditText) findViewById(R.id.edit_tel);

        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next:
                String tel = edit_tel.getText().toString().trim();
                // An empty field and a number failing ViewHelper.isMobileNO each show a toast and
                // keep the dialog open.
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(mContext, "手机号不能为空");
                }else if (!ViewHelper.isMobileNO(tel)) {
                    ToastUtil.show(mContext, R.string.tel_invalid);
                }else {
                    // The dialog closes before the listener runs; the listener is called with no
                    // null check, so the constructor needs a non-null one.
                    dismiss();
                    mListener.onNext(tel);
                }
                break;
            default:
                break;
        }
    }

    public interface OnNextEvent {
        void onNext(String tel);
    }

}
