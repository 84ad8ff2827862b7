// Stand-in for com.megvii.faceidiol.sdk.manager.IDCardManager (Megvii ID-card SDK, not served): no camera, detection reports failure.
package com.megvii.faceidiol.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * ID-card detection. Set-up succeeds, but there is no camera to scan a card with, so every
 * detection finishes with a failure result (never 1001 or 1002). Answers arrive on the main
 * thread.
 */
public class IDCardManager {
    /** Result code of a detection that could not run. */
    private static final int RESULT_NO_CAMERA = -1;

    private static final IDCardManager INSTANCE = new IDCardManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IDCardDetectListener detectListener;

    public static IDCardManager getInstance() {
        return INSTANCE;
    }

    /**
     * No detection service is reachable to check the sign and issue a session token, so the
     * token given to initSuccess is empty.
     */
    public void init(Context context, String sign, String signVersion, UserDetectConfig config,
                     final InitCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.initSuccess("");
            }
        });
    }

    public void setIdCardDetectListener(IDCardDetectListener listener) {
        this.detectListener = listener;
    }

    public void startDetect(Context context, String bizToken, String language) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectListener != null) {
                    detectListener.onIdCardDetectFinish(new IDCardResult(RESULT_NO_CAMERA, "NO_CAMERA"));
                }
            }
        });
    }

    public interface InitCallBack {
        void initSuccess(String bizToken);

        void initFailed(int code, String message);
    }
}
