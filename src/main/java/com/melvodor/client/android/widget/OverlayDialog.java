/*
 * Shows a full-screen, transparent dialog with no dim behind it, holding a progress bar from
 * dialog_overlay, which the user cannot close by back press or by touching outside.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;

/**
 *
 * 全屏遮罩对话框
 *
 */
public class OverlayDialog extends Dialog {

    private ProgressBar common_progress_bar;// 进度条

    public OverlayDialog(Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_overlay);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Clearing the dim flag keeps the screen behind the overlay at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
        // Because the dialog cannot be cancelled by the user, the caller must dismiss it in code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }


    /**
     * 隐藏进度条
     */
    public void hideProgressBar(){
        // The bar is looked up in onCreate, so this works only after the dialog has been shown
        // once.
        common_progress_bar.setVisibility(View.GONE);
    }


}
