// Stand-in for com.megvii.meglive_sdk.sdk.manager.FaceIdManager (Megvii liveness SDK, not served): no camera, detection reports failure.
package com.megvii.meglive_sdk.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.sdk.listener.FaceIdDetectListener;
import com.megvii.meglive_sdk.sdk.listener.FaceIdInitListener;

/**
 * Face liveness detection. Set-up with a biz token succeeds, but there is no camera to look at a
 * face with, so every detection fails (never 51000, 52000 or 53000). Answers are posted to the
 * main thread, so listeners set right after init or startDetect still hear them.
 */
public class FaceIdManager {
    /** Result code of a detection that could not run. */
    private static final int RESULT_NO_CAMERA = -1;

    private static FaceIdManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String host;
    private String bizToken;
    private FaceIdInitListener initListener;
    private FaceIdDetectListener detectListener;

    public static synchronized FaceIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaceIdManager();
        }
        return instance;
    }

    public void setHost(Context context, String host) {
        this.host = host;
    }

    public void init(String bizToken) {
        this.bizToken = bizToken;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }
        });
    }

    public void setFaceIdInitListener(FaceIdInitListener listener) {
        this.initListener = listener;
    }

    public void setFaceIdDetectListener(FaceIdDetectListener listener) {
        this.detectListener = listener;
    }

    public void startDetect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectListener != null) {
                    detectListener.onFailed(RESULT_NO_CAMERA, "NO_CAMERA");
                }
            }
        });
    }
}
