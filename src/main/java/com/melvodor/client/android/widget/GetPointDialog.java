/*
 * Shows a centered, undimmed dialog with a transparent background announcing points gained, and
 * closes it 2000 ms after it is created.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvodor.client.android.R;

public class GetPointDialog extends Dialog {

    private TextView tv_point_count;
    private TextView tv_point_type;


    public GetPointDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_point);
        Window window = this.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        tv_point_count = ((TextView) findViewById(R.id.tv_point_count));
        tv_point_type = ((TextView) findViewById(R.id.tv_point_type));
        // Any message reaching mHandler dismisses the dialog, so this one delay controls how long
        // the dialog stays up.
        mHandler.sendEmptyMessageDelayed(0, 2000);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Call only after show() has run onCreate, since the text views are looked up there. For
     * example, point 5 displays +5.
     */
    public void setInfo(int point, String type) {
        tv_point_count.setText("+" + point);
        tv_point_type.setText(type);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetPointDialog.this.dismiss();

        }
    };
}
