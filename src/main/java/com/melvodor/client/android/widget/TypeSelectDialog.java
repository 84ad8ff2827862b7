/*
 * A transparent dropdown dialog placed at the top right of the screen that offers two choices and
 * forwards the tap to an OnClickEvent. onCreate sizes and positions the window and wires the two
 * choice rows and the background. onClick dismisses the dialog and then calls the matching
 * callback, while a tap on the background only dismisses.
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
import android.widget.LinearLayout;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;

/**
 * 类型选择弹窗
 */
public class TypeSelectDialog extends Dialog implements View.OnClickListener {

    private ViewGroup product_layout;
    private ViewGroup resource_layout;
    private View bg;
    private LinearLayout selectview;
    private OnClickEvent mListener;
    private Context mContext;

    public TypeSelectDialog(Context context, OnClickEvent listener) {
        super(context, R.style.Transparent_Dialog);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_type_select);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
        // Width fills the screen; height is the second value from DensityUtil.parserInfo minus
        // 80dp, matching the 80dp vertical offset set below.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.parserInfo(getContext())[1] - DensityUtil.dip2px(getContext(), 80.0F));
        window.setBackgroundDrawableResource(R.color.translucence);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP|RIGHT gravity, x and y are offsets from the top-right corner: x is the first
        // value from parserInfo less 100dp and y is 80dp.
        lp.x = DensityUtil.parserInfo(getContext())[0] - AppUtil.dip2px(mContext, 100.0F); //新位置X坐标
        lp.y = AppUtil.dip2px(mContext, 80.0F); //新位置Y坐标
        window.setAttributes(lp);
        selectview = (LinearLayout) findViewById(R.id.selectview);
        bg = findViewById(R.id.bg);
        product_layout = (ViewGroup) findViewById(R.id.product_layout);
        resource_layout = (ViewGroup) findViewById(R.id.resource_layout);
        product_layout.setOnClickListener(this);
        resource_layout.setOnClickListener(this);
        bg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each choice dismisses before calling back, and a null listener is allowed.
        switch (v.getId()) {
            case R.id.bg:
                dismiss();
                break;
            case R.id.resource_layout:
                dismiss();
                if (mListener != null) {
                    mListener.onResource();
                }
                break;
            case R.id.product_layout:
                dismiss();
                if (mListener != null) {
                    mListener.onProduct();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for the two choices, called after the dialog has been dismissed.
     */
    public interface OnClickEvent {
        void onResource();

        void onProduct();
    }
}
