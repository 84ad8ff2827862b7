/*
 * Shows card information at 90% of the screen width: a logo image plus three text fields for
 * enterprise, user name and phone. The views are found in onCreate, which Dialog runs when it is
 * first created or shown, so the setters belong after that point. The user can close it only with
 * its close button.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 卡信息对话框
 */
public class MemberSettleInfoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView btn_close;
    private ImageView item_logo;
    private TextView item_enterprise_name;
    private TextView item_user_name;
    private TextView item_user_tel;

    public MemberSettleInfoDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_member_settle_info);

        Window window = this.getWindow();
        LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // 90% of the width, truncated: 1080 px gives 972 px.
        window.setLayout((int) (screenWidth * 0.9), LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Back key and outside touches do not cancel, leaving btn_close as the user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);//外层不能dismiss

        item_logo = (ImageView) findViewById(R.id.item_logo);
        if (mContext != null) {
            // The bundled card_base image goes through Glide with radius 10 and margin 0, rounding
            // only the left corners.
            Glide.with(mContext).load(R.drawable.card_base).bitmapTransform(new RoundedCornersTransformation(mContext, 10, 0, RoundedCornersTransformation.CornerType.LEFT)).into(item_logo);
        }

        btn_close = (ImageView) findViewById(R.id.btn_close);
        item_enterprise_name = (TextView) findViewById(R.id.item_enterprise_name);
        item_user_name = (TextView) findViewById(R.id.item_user_name);
        item_user_tel = (TextView) findViewById(R.id.item_user_tel);
        btn_close.setOnClickListener(this);

    }

    /**
     * Each setter writes straight to a view found in onCreate; before that the field is still
     * null.
     */
    public void setEnterpriseName(String enterprise_name) {
        item_enterprise_name.setText(enterprise_name);
    }

    public void setUserName(String user_name) {
        item_user_name.setText(user_name);
    }

    public void setUserTel(String user_tel) {
        item_user_tel.setText(user_tel);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            default:
                break;
        }
    }

}
