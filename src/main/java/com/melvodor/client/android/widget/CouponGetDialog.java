/*
 * Shows a centred dialog telling the user which coupon they have just received, with the issuer's
 * picture, the coupon value, its minimum spend and its validity period. The constructor prepares
 * rounded-corner image options, onCreate inflates the layout and finds the views, and setData
 * fills them. setData uses the views found in onCreate, which Dialog runs on the first show, so it
 * must be called after show. The pay button dismisses the dialog and opens the issuer's detail
 * screen.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 领取优惠券弹框
 */
public class CouponGetDialog extends Dialog {
    private ImageView btn_close;
    private ImageView coupon_img;
    private TextView coupon_amount;
    private TextView coupon_total;
    private TextView coupon_time;
    private Button btn_pay;
    private Context mContext;
    /**
     * Shared loader instance. The options built below cache each picture in memory and on disk,
     * and show a default image while loading, on failure or for an empty address.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public CouponGetDialog(Context context) {
        super(context);
        mContext = context;
        // Corner radius in pixels from a dimension resource, applied by RoundedBitmapDisplayer.
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01)
                .cacheOnDisk(true).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon_get);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width cached in the app data. The dialog takes 90% of it, for example 648 px on a
        // 720 px screen.
        int width = App.getInstance().appData.getWidth();
        // A zero width means the cache was never filled, so the screen is measured again. The cast
        // requires the dialog to be built with an Activity context.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        window.setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show at the corners.
        window.setBackgroundDrawableResource(R.color.transparent);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        coupon_img = (ImageView) findViewById(R.id.coupon_img);
        coupon_amount = (TextView) findViewById(R.id.coupon_amount);
        coupon_total = (TextView) findViewById(R.id.coupon_total);
        coupon_time = (TextView) findViewById(R.id.coupon_time);
        btn_pay = (Button) findViewById(R.id.btn_pay);
    }

    public void setData(final Coupon coupon) {
        imageLoader.displayImage(Config.IMG_URL_PRE + coupon.getCompany_picture(), coupon_img, options);
        // Type 1 reads the denomination as a cash amount and type 2 reads the discount rate. Any
        // other type leaves the amount text as the layout set it.
        if (TextUtils.equals(coupon.getCoupon_type(), "1")) {
            coupon_amount.setText("您已领取" + coupon.getEnterprise_name() + coupon.getCoupon_denomination() + "元代金券");
        } else if (TextUtils.equals(coupon.getCoupon_type(), "2")) {
            coupon_amount.setText("您已领取" + coupon.getEnterprise_name() + coupon.getDiscount() + "折折扣券");
        }
        coupon_total.setText("满" + coupon.getFull_use_money() + "可用");
        // Validity is shown as the begin and end strings exactly as the coupon holds them, joined
        // by a connecting character.
        coupon_time.setText(coupon.getGive_begin_time() + "至" + coupon.getGive_end_time());
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                // The detail screen receives the issuer's enterprise id under the extra key id.
                intent.putExtra("id", coupon.getEnterprise_id());
                mContext.startActivity(intent);
            }
        });
    }
}
