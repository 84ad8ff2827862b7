/*
 * Shows a full-screen chooser with two publish actions and a close button. Each action calls the
 * matching listener method, then dismisses the dialog. Close only dismisses. The listener can be
 * replaced through the setter or left null, and it is checked before each call.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;

public class PublishDialog extends Dialog implements View.OnClickListener {

    private TextView release_dynamic;
    private TextView release_answer;
    private ImageView release_close;

    private Context mContext;
    /**
     * Package-private and may be null; onClick checks it before every call.
     */
    PublishListener listener;

    public PublishDialog(Context context, PublishListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish);

        release_dynamic = (TextView) findViewById(R.id.release_dynamic);
        release_answer = (TextView) findViewById(R.id.release_answer);
        release_close = (ImageView) findViewById(R.id.release_close);

        release_dynamic.setOnClickListener(this);
        release_answer.setOnClickListener(this);
        release_close.setOnClickListener(this);

        // 全屏显示对话框窗口
        Window dialogWindow = this.getWindow();
        // Zero decor padding together with MATCH_PARENT on both sides makes the window fill the
        // screen, tinted by the background colour resource.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        dialogWindow.setBackgroundDrawableResource(R.color.color_ccffff);
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_close:
                this.dismiss();
                break;
            case R.id.release_dynamic:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (listener != null) {
                    listener.dynamic();
                }
                this.dismiss();
                break;
            case R.id.release_answer:
                if (listener != null) {
                    listener.answer();
                }
                this.dismiss();
                break;
        }
    }

    public PublishListener getListener() {
        return listener;
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    public static interface PublishListener {
        void dynamic();

        void answer();
    }

}
