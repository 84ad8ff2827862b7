/*
 * Shows one image in a full-screen dialog without a title bar. The image is loaded from the given
 * source string through the shared Universal Image Loader instance.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.ImageListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZoomImageDialog extends Dialog {

    private ImageView image_view;
    /**
     * Caches loaded images both in memory and on disk, so opening the same image again need not
     * fetch it anew.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private String imgs;

    public ZoomImageDialog(Context context,String imgs) {
        super(context);
        this.imgs = imgs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_imgs);

        Window win = getWindow();
        // Filling the whole window and clearing the background lets the image sit directly over
        // the screen behind it.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        win.setBackgroundDrawableResource(R.color.transparent);
        image_view = (ImageView) findViewById(R.id.image_view);
        ImageLoader.getInstance().displayImage(imgs,image_view, dio, new ImageListener());
    }
}
