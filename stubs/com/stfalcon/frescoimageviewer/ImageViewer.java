// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer (FrescoImageViewer library, not served): a full-screen swipeable image dialog, loaded with Glide.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen viewer for a list of images (urls or paths, as their toString()). Pages swipe; a
 * tap closes the viewer.
 */
public class ImageViewer {

    /**
     * Builds a full-screen dialog around a ViewPager whose pages are made on demand and removed
     * when the pager drops them; this stub loads each image with Glide into a plain ImageView,
     * unlike the library, which displays through Fresco.
     */
    public static class Builder<T> {
        private final Context context;
        private final List<T> images;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public void show() {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ViewPager pager = new ViewPager(context);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Glide.with(context).load(String.valueOf(images.get(position))).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
