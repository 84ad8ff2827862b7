/*
 * Wraps two callback-based SDK flows as RxJava Observables: an ID-card scan and a face check.
 * detectUserCard signs a request, initialises the ID-card SDK, starts detection once init returns
 * a business token, then emits one DetectUserCardParam and completes. detectFace takes a business
 * token, initialises the face SDK with it, starts detection after init succeeds, and emits one
 * (code, message) pair. Nothing runs until subscription, and each subscriber reruns the whole
 * flow.
 */
package com.melvodor.client.android.sdks.faceid;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;

import com.megvii.faceidiol.sdk.manager.IDCardDetectListener;
import com.megvii.faceidiol.sdk.manager.IDCardManager;
import com.megvii.faceidiol.sdk.manager.IDCardResult;
import com.megvii.faceidiol.sdk.manager.UserDetectConfig;
import com.megvii.meglive_sdk.sdk.listener.FaceIdDetectListener;
import com.megvii.meglive_sdk.sdk.listener.FaceIdInitListener;
import com.megvii.meglive_sdk.sdk.manager.FaceIdManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

public class FaceId {
    static final String TAG = "FaceId";

    /**
     * Shared by both flows for SDK setup and detection.
     */
    private Context context;

    public FaceId(Context context) {
        this.context = context;
    }

    public Observable<DetectUserCardParam> detectUserCard() {
        final Context context = this.context;
        return Observable.create(new ObservableOnSubscribe<DetectUserCardParam>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<DetectUserCardParam> result) throws Exception {
                String keyID = "YOUR_API_KEY";
                String keySecret = "YOUR_API_SECRET";
                // Times are in seconds; the expiry passed to appSign is 86,400 s (24 h) after the
                // start, e.g. a start of 1,000 gives 87,400.
                long currentTime = System.currentTimeMillis() / 1000;
                long timeOut = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
                String sign = GenerateSign.appSign(keyID, keySecret, currentTime, timeOut);

                UserDetectConfig config = new UserDetectConfig();
                config.setScreenDirection(1);
                config.setCaptureImage(0);

                Log.d(TAG, "signVersion: hmac_sha1");

                // Init is asynchronous, so the result arrives only through these callbacks;
                // "hmac_sha1" here must match the signVersion copied into the result below.
                IDCardManager.getInstance().init(context, sign, "hmac_sha1", config, new IDCardManager.InitCallBack() {
                    @Override
                    public void initSuccess(final String bizToken) {
                        // Registered before startDetect so the finish callback has a receiver when
                        // detection ends.
                        IDCardManager.getInstance().setIdCardDetectListener(new IDCardDetectListener() {
                            @Override
                            public void onIdCardDetectFinish(IDCardResult idCardResult) {
                                Log.d("WebViewAct", "resultCode:" + idCardResult.getResultCode());
                                Log.d("WebViewAct", "resultMsg:" + idCardResult.getResultMessage());

                                // Every finished scan, whatever its result code, goes out through
                                // onNext, so subscribers must inspect code to tell success from
                                // failure.
                                DetectUserCardParam param = new DetectUserCardParam(sign, "hmac_sha1", bizToken, idCardResult.getResultCode(), idCardResult.getResultMessage());
                                result.onNext(param);
                                result.onComplete();
                            }
                        });

                        IDCardManager.getInstance().startDetect(context, bizToken, "");
                    }

                    @Override
                    public void initFailed(int i, String s) {
                        Log.e(TAG, s);
                        // The SDK's numeric error code is dropped; only the message reaches
                        // subscribers, wrapped in an Error, and nothing is emitted.
                        result.onError(new Error(s));
                    }
                });
            }
        });
    }

    public Observable<Pair<Integer,String>> detectFace(final String bizToken) {
        return Observable.create(new ObservableOnSubscribe<Pair<Integer, String>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Pair<Integer, String>> result) throws Exception {
                // The host is set before init so the SDK has it when it starts.
                FaceIdManager.getInstance(context).setHost(context, "https://openapi.faceid.com");
                FaceIdManager.getInstance(context).init(bizToken);
                FaceIdManager.getInstance(context).setFaceIdInitListener(new FaceIdInitListener() {
                    @Override
                    public void onSuccess() {
                        FaceIdManager.getInstance(context).startDetect();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // An init failure ends the stream with an error, and startDetect is never
                        // reached.
                        result.onError(new Error(errorMsg));
                    }
                });

                FaceIdManager.getInstance(context).setFaceIdDetectListener(new FaceIdDetectListener() {
                    @Override
                    public void onSuccess(int resultCode, String resultMsg) {
                        Log.d(TAG, "detectFace onSuccess code: " + resultCode);
                        Log.d(TAG, "detectFace onSuccess msg: " + resultMsg);
                        // Success and failure both emit a pair and complete rather than erroring,
                        // so callers separate them by resultCode.
                        result.onNext(Pair.create(resultCode, resultMsg));
                        result.onComplete();
                    }

                    @Override
                    public void onFailed(int resultCode, String resultMsg) {
                        Log.d(TAG, "detectFace onFailed code: " + resultCode);
                        Log.d(TAG, "detectFace onFailed msg: " + resultMsg);
                        result.onNext(Pair.create(resultCode, resultMsg));
                        result.onComplete();
                    }
                });
            }
        });
    }
}
