package com.melvodor.client.android.animutils;

import android.content.res.TypedArray;
import android.os.Handler;
import android.widget.ImageView;

import com.melvodor.client.android.base.App;

/**
 * Frame-by-frame animations drawn into an ImageView from an array resource of drawables, shown
 * at a given number of frames per second. Used for the loading overlay of the base pages.
 */
public class AnimationsContainer {

    private static AnimationsContainer mInstance;

    private int resId;
    private int fps;

    /**
     * The shared container, set to the frames of resId at fps frames per second.
     */
    public static AnimationsContainer getInstance(int resId, int fps) {
        if (mInstance == null) {
            mInstance = new AnimationsContainer();
        }
        mInstance.resId = resId;
        mInstance.fps = fps;
        return mInstance;
    }

    /**
     * A looping animation of the current frames into imageView; it starts on start().
     */
    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, getFrames(resId), fps);
    }

    private int[] getFrames(int resId) {
        TypedArray array = App.getInstance().getResources().obtainTypedArray(resId);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return frames;
    }

    public class FramesSequenceAnimation {
        private final ImageView mImageView;
        private final int[] mFrames;
        private final int mDelayMillis;
        private final Handler mHandler = new Handler();
        private int mIndex;
        private boolean mShouldRun;
        private boolean mIsRunning;

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            mImageView = imageView;
            mFrames = frames;
            mDelayMillis = 1000 / fps;
        }

        /**
         * Shows the frames in turn, from where the animation last stopped, until stop().
         */
        public void start() {
            mShouldRun = true;
            if (!mIsRunning) {
                mIsRunning = true;
                mHandler.post(mNextFrame);
            }
        }

        /**
         * The current frame stays on screen.
         */
        public void stop() {
            mShouldRun = false;
        }

        private final Runnable mNextFrame = new Runnable() {
            @Override
            public void run() {
                if (!mShouldRun) {
                    mIsRunning = false;
                    return;
                }
                mImageView.setImageResource(mFrames[mIndex]);
                mIndex = (mIndex + 1) % mFrames.length;
                mHandler.postDelayed(this, mDelayMillis);
            }
        };
    }
}
