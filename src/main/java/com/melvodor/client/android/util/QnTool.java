/*
 * Wraps Qiniu uploads of a file path or a byte array as RxJava Observables of UploadEvent. Each
 * Observable is cold: nothing uploads until subscription, and every subscription starts its own
 * put on the shared static _uploadManager. Subscribers see zero or more UploadProgress events,
 * then either one UploadComplete followed by completion, or an error. observeOn moves all of these
 * to the Android main thread. The two-argument overloads pick a random UUID key, and pathFormText
 * turns a stored key into a full image URL.
 */
package com.melvodor.client.android.util;

import android.util.Log;

import com.melvodor.client.android.data.Config;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QnTool {
    /**
     * One manager, configured for zone0, serves every upload in the process.
     */
    private static UploadManager _uploadManager = new UploadManager(new Configuration.Builder().zone(Zone.zone0).build());

    /**
     * Anything not starting with "http" is treated as a relative key, so "a.jpg" becomes
     * Config.IMG_URL_PRE + "/a.jpg"; full URLs, including https ones, come back unchanged. text
     * must not be null.
     */
    public static String pathFormText(String text){
        if(!text.startsWith("http")) {
            return Config.IMG_URL_PRE + "/" + text;
        }
        return text;
    }

    /**
     * Uses a fresh random UUID as the key, so repeated uploads of one file get distinct keys;
     * params and mime type are null and CRC checking is off.
     */
    public static Observable<UploadEvent> upload(final String filePath,
                                                 final String token) {
        String key = UUID.randomUUID().toString();
        return upload(filePath, key, token, null, null, false);
    }

    /**
     * The subscribe body only starts the put, and events arrive later from the SDK callbacks
     * through the emitter. Success needs both an OK response and a "key" in the reply. A missing
     * key becomes a JSONException error, and a non-OK response becomes an Error carrying the SDK's
     * error text. Progress values are the SDK's percent, passed on unchanged.
     */
    public static Observable<UploadEvent> upload(final String filePath,
                                                 final String key,
                                                 final String token,
                                                 final Map<String, String> params,
                                                 final String mimeType,
                                                 final boolean checkCrc) {
        return Observable.create(new ObservableOnSubscribe<UploadEvent>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<UploadEvent> emitter) throws Exception {
                Log.d("QnTool", "upload subscribed");
                _uploadManager.put(
                        filePath,
                        key,
                        token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if(info.isOK()) {
                                    try {
                                        String qiniuKey = response.getString("key");
                                        emitter.onNext(new UploadComplete (qiniuKey));
                                        emitter.onComplete();
                                    } catch (JSONException error) {
                                        emitter.onError(error);
                                    }
                                } else {
                                    emitter.onError(new Error(info.error));
                                }
                            }
                        },
                        new UploadOptions(
                                params,
                                mimeType,
                                checkCrc,
                                new UpProgressHandler() {
                                    public void progress(String key, double percent) {
                                        emitter.onNext(new UploadProgress(percent));
                                    }
                                },
                                null
                        )
                );
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Byte-array counterpart of the file-path overload, with the same random key and defaults.
     */
    public static Observable<UploadEvent> upload(final byte[] data, final String token) {
        String key = UUID.randomUUID().toString();
        return upload(data, key, token, null, null, false);
    }

    /**
     * Same event contract as the file-path version; only the source passed to put differs.
     */
    public static Observable<UploadEvent> upload(final byte[] data,
                                                 final String key,
                                                 final String token,
                                                 final Map<String, String> params,
                                                 final String mimeType,
                                                 final boolean checkCrc) {
        return Observable.create(new ObservableOnSubscribe<UploadEvent>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<UploadEvent> emitter) throws Exception {
                Log.d("QnTool", "upload subscribed");
                _uploadManager.put(
                        data,
                        key,
                        token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    try {
                                        String qiniuKey = response.getString("key");
                                        emitter.onNext(new UploadComplete(qiniuKey));
                                        emitter.onComplete();
                                    } catch (JSONException error) {
                                        emitter.onError(error);
                                    }
                                } else {
                                    emitter.onError(new Error(info.error));
                                }
                            }
                        },
                        new UploadOptions(
                                params,
                                mimeType,
                                checkCrc,
                                new UpProgressHandler() {
                                    public void progress(String key, double percent) {
                                        emitter.onNext(new UploadProgress(percent));
                                    }
                                },
                                null
                        )
                );
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Marker type that lets one stream carry both progress and completion; subscribers branch on
     * the concrete class.
     */
    public interface UploadEvent {
    }

    /**
     * Final event of a successful upload; key is the one the server reported, which callers can
     * pass to pathFormText.
     */
    public static class UploadComplete implements UploadEvent {
        public final String key;

        public UploadComplete(String qiniuKey) {
            key = qiniuKey;
        }
    }

    /**
     * Emitted from the SDK's progress callback, possibly many times per upload.
     */
    public static class UploadProgress implements UploadEvent {
        public final double percent;


        public UploadProgress(double percent) {
            this.percent = percent;
        }
    }
}
