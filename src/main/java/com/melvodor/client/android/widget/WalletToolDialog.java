/*
 * A full-screen bottom menu of four wallet actions plus cancel, each action reported to a
 * ToolListener. onCreate gives the window a translucent background without the system dim and
 * wires every row and the root view to onClick.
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

import com.melvodor.client.android.R;

/**
 * 钱包 Tool
 */
public class WalletToolDialog extends Dialog implements View.OnClickListener {

    private ToolListener mListener;

    public WalletToolDialog(Context context, ToolListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wallet_tool);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        // The window covers the whole screen so the root view can catch taps outside the menu, and
        // the translucent color takes the place of the dim cleared below.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.translucence_b);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findViewById(R.id.tv_bill).setOnClickListener(this);
        findViewById(R.id.tv_password).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Action rows call the listener first and then dismiss, and a null listener is allowed.
        // Cancel and taps on the root only dismiss.
        switch (v.getId()) {
            case R.id.tv_bill:
                if (mListener != null) {
                    mListener.billClick();
                }
                dismiss();
                break;
            case R.id.tv_password:
                if (mListener != null) {
                    mListener.passwordClick();
                }
                dismiss();
                break;
            case R.id.tv_agreement:
                if (mListener != null) {
                    mListener.agreementClick();
                }
                dismiss();
                break;
            case R.id.tv_help:
                if (mListener != null) {
                    mListener.helpClick();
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
     * One callback per action row; none is called for cancel or for taps outside the menu.
     */
    public interface ToolListener {

        void billClick();

        void passwordClick();

        void agreementClick();

        void helpClick();

    }

}
