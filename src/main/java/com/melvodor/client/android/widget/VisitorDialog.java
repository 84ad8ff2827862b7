/*
 * A centered confirm and cancel dialog whose title, message, button texts and colors are set by
 * the caller, with both buttons reporting through OnDialogEvent. onCreate finds the views, so the
 * setters, which touch those views, must be called after the dialog has been created, for example
 * after show().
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
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

/**
 * 游客模式弹窗
 */
public class VisitorDialog extends Dialog implements View.OnClickListener {

    private OnDialogEvent mListener;
    private Context mContext;

    private TextView dialog_title;
    private TextView dialog_content;
    private TextView btn_cancel;
    private TextView btn_ok;

    public VisitorDialog(Context context, OnDialogEvent listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_visitor);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // Width comes from the app-wide screen size; 0 there means it has not been measured yet,
        // so it is measured through the context, which must then be an Activity for the cast to
        // succeed.
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // The dialog takes 80% of the screen width, 864 px on a 1080 px screen, and its height
        // fits the content.
        window.setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.white);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

    }

    /**
     * Null or empty text leaves the title as it is; otherwise the text is set and the title made
     * visible.
     */
    public void setTitleText(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            dialog_title.setText(titleText);
            dialog_title.setVisibility(View.VISIBLE);
        }
    }

    public void setContentText(String contentText) {
        if (!TextUtils.isEmpty(contentText)) {
            dialog_content.setText(contentText);
            dialog_content.setVisibility(View.VISIBLE);
        }
    }

    public void setOkText(String text) {
        btn_ok.setText(text);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setOkColor(int resId) {
        btn_ok.setTextColor(mContext.getResources().getColor(resId));
    }

    public void setCancelText(String text) {
        btn_cancel.setText(text);
    }

    public void setCancelColor(int resId) {
        btn_cancel.setTextColor(mContext.getResources().getColor(resId));
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then reports which button was tapped; with no listener a tap only
        // closes the dialog.
        dismiss();
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    mListener.onConfirm();
                    break;
                case R.id.btn_cancel:
                    mListener.onCancel();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnDialogEvent {

        void onConfirm();

        void onCancel();

    }

}
