/*
 * Transforms pages of a ViewPager in a style chosen through the nested Build builder. Type 1 dims
 * every page that is off center, type 2 stacks upcoming pages under the current one with a
 * stretch, and type 3 hides every page. The constructor is private, so instances come only from
 * getBuild().setViewType(...).create().
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvodor.client.android.data.Constant;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.95f;

    private Build mBuild;
    private DepthPageTransformer(Build build){
        mBuild = build;
    }

    public static Build getBuild(){
        return new Build();
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        // Each call first restores full opacity, zero offset and unit scale, so values set for an
        // earlier position or branch do not carry over.
        int pageWidth = view.getWidth();
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setScaleX(1);
        view.setScaleY(1);
        switch (mBuild.mViewType) {
            // Type 1 only changes opacity: 0.9 for any page off center and 1 for the centered one,
            // with scale and offset left at their defaults.
            case 1:
                if (position < 0) {

                    view.setAlpha(0.9f);

                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                    view.setScaleX(1);
                    view.setScaleY(1);
                    view.setTranslationX(0);
                } else if (position == 0) {
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else {

                    view.setAlpha(0.9f);

                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                    view.setScaleX(1);
                    view.setScaleY(1);
                    view.setTranslationX(0);
                }
                break;
            case 2:
                // scaleFactor drops by 0.05 per page away from 0. At position -0.5 it is 0.975, so
                // the page is widened to about 1.026 and flattened to 0.975.
                if (position < 0) {

                view.setAlpha(0.9f);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(1 / scaleFactor);
                view.setScaleY(scaleFactor);

                } else if (position == 0) {
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);

                } else if (position > 0 && position < 3) {

                    System.out.println();


                    view.setAlpha(0.9f);
                    float scaleFactor =MIN_SCALE +(1- MIN_SCALE) * (1 - Math.abs(position));
                    view.setScaleX(1 / scaleFactor);
                    view.setScaleY(scaleFactor);
                    System.out.println("--------ScaleX--------" + 1 / scaleFactor);
                    // Shifting by minus position times the width cancels the pager's own
                    // horizontal placement. On a 1000-pixel-wide pager, a page at position 1 moves
                    // back 1000 and sits under the current page.
                    view.setTranslationX(pageWidth * -position);

                }else{

                    // This branch takes pages at position 3 or beyond. scaleFactor keeps falling
                    // (0.85 at position 3), and both axes shrink by it.
                    view.setAlpha(0.9f);
                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    System.out.println("--------ScaleX--------" + 1 / scaleFactor);
                    view.setTranslationX(pageWidth * -position);
                }
                break;
            case 3:
                // Type 3 makes every page fully transparent.
                view.setAlpha(0);
                break;
        }
    }

    public static class Build{
        /**
         * Type 1 applies when setViewType is never called.
         */
        private int mViewType = 1;

        public int getViewType() {
            return mViewType;
        }

        public Build setViewType(@Constant.ViewType int viewType) {
            mViewType = viewType;
            return this;
        }

        public ViewPager.PageTransformer create () {
            return new  DepthPageTransformer(this);
        }
    }
}
