/*
 * Shows a dialog without a title bar that loads the given URL into a WebView and offers OK and
 * cancel buttons. The width is worked out in onCreate from the stored screen width. Either button
 * closes the dialog before telling the listener which one was chosen.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.LogUtil;

public class WebDialog extends Dialog implements View.OnClickListener {

    private Button cancel, Ok;
    private WebView webView;
    private OnAgreeListener mListener;
    private Context mContext;
    private String url;

    public WebDialog(Context context, String url, OnAgreeListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web);
        Window win = getWindow();
        LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        // A zero width means the stored screen size is unset. It is then measured again from the
        // context, which must be an Activity for this cast to succeed.
        int w = App.getInstance().appData.getWidth();
        if (w == 0) {
            LogUtil.i("app","app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            w = App.getInstance().appData.getWidth();
        }
        // The dialog takes 95% of the screen width, so 1080 px gives 1026 px, and its height
        // follows the content.
        win.setLayout((int) (w * 0.95 ), LayoutParams.WRAP_CONTENT);
        cancel = (Button) findViewById(R.id.btn_cancel);
        Ok = (Button) findViewById(R.id.btn_ok);
        Ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        CMSUtils.setWebViewProp(webView, url);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing and the dialog stays open.
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // The dialog is dismissed first, so the callback runs after it has started
                    // closing.
                    dismiss();
                    mListener.onAgree();
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    mListener.onCancel();
                    break;
            }
        }
    }

    public interface OnAgreeListener {
        void onAgree();
        void onCancel();
    }

}
