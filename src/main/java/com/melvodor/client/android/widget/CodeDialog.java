/*
 * A centered dialog with a transparent background that shows a name, a round-cornered logo and a
 * QR code generated from an id string. The platform calls onCreate when the dialog is first shown,
 * and it is onCreate that looks up the three views. setData writes into those views, so it must be
 * called after show(); before that the fields are null.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.QRCodeEncoder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CodeDialog extends Dialog{

    private Context mContext;
    /**
     * Package-private and assigned only in onCreate, so these stay null until the dialog has been
     * shown.
     */
    TextView name;
    ImageView logo,codeImage;

    public CodeDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_code);

        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(R.color.transparent);

        name = (TextView)findViewById(R.id.name);
        logo = (ImageView)findViewById(R.id.logo);
        codeImage = (ImageView)findViewById(R.id.code);
    }

    public void setData(String circleName,String logoUrl,String circleId){

        name.setText(circleName);

        // The corner radius is 55 dp converted to pixels, and it is applied by
        // RoundedBitmapDisplayer. The logo is cached in memory and on disk, and a default avatar
        // appears if loading fails.
        int radius = AppUtil.dip2px(mContext,55);
        DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(radius))
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.group_member_index_img_avator)
            .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + logoUrl,logo,dio);

        // The id string is encoded into a square bitmap with both sides at 390 dp in pixels. The
        // result is set directly on the code image.
        Bitmap bitmap = QRCodeEncoder.encodeAsBitmap(circleId, DensityUtil.dip2px(mContext,390), DensityUtil.dip2px(mContext,390));
        codeImage.setImageBitmap(bitmap);
    }
}
