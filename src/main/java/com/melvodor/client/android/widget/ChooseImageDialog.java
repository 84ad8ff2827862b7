/*
 * A full-screen dialog offering gallery, camera or cancel. onClick handles each tap: it calls the
 * matching ChooseImageListener method when a listener was given, then dismisses. Tapping the
 * dialog_root view or cancel only dismisses.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvodor.client.android.R;

public class ChooseImageDialog extends Dialog implements View.OnClickListener {

    private ChooseImageListener mListener;

    public ChooseImageDialog(Context context, ChooseImageListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_choose);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        // Fills the screen with the translucence_b background color in place of the window dim,
        // which is turned off two lines below.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.translucence_b);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findViewById(R.id.tv_from_gallery).setOnClickListener(this);
        findViewById(R.id.tv_from_camera).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_gallery:
                // The listener may be null; the dialog dismisses either way.
                if (mListener != null) {
                    mListener.fromGallery();
                }
                dismiss();
                break;
            case R.id.tv_from_camera:
                if (mListener != null) {
                    mListener.fromCamera();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
            case R.id.dialog_root:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Callbacks for the two choices; each is called just before the dialog dismisses.
     */
    public interface ChooseImageListener {
        void fromGallery();

        void fromCamera();
    }
}
