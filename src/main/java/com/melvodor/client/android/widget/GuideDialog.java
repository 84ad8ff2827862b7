/*
 * Covers the whole window with a transparent, undimmed overlay that places a guide image a given
 * distance from the top, stretched to the screen width. A tap on the image or on the areas above
 * and below it dismisses the dialog.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;

public class GuideDialog extends Dialog implements View.OnClickListener {

    public static final int GUIDE_INTERVAL = 500;
    /**
     * Height in pixels given to the spacer above the image, which pushes the image down by that
     * amount.
     */
    private int my;
    /**
     * Drawable resource id shown as the guide image.
     */
    private int mRes;
    private Context mContext;

    public GuideDialog(Context context, int y, int res) {
        super(context);
        my = y;
        mRes = res;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        Window window = this.getWindow();

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ImageView iv_guide_img = (ImageView) findViewById(R.id.iv_guide_img);
        iv_guide_img.setImageResource(mRes);
        View v_guide_up = findViewById(R.id.v_guide_up);
        View v_guide_down = findViewById(R.id.v_guide_down);

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) v_guide_up.getLayoutParams();
        llParams.height = my;
        v_guide_up.setLayoutParams(llParams);

        LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) iv_guide_img.getLayoutParams();
        int screenWidth = App.getInstance().appData.getWidth();
        // A width of 0 is taken as not yet known: AppUtil.getScreenSize is run with the context
        // cast to an Activity, and the width is read again.
        if (screenWidth == 0) {
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        llParams1.width = screenWidth;
        iv_guide_img.setLayoutParams(llParams1);

        v_guide_up.setOnClickListener(this);
        v_guide_down.setOnClickListener(this);
        iv_guide_img.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        GuideDialog.this.dismiss();
    }
}
