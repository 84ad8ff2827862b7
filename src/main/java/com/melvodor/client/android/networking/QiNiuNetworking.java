/*
 * Uploads an in-memory bitmap, a byte array or a file to Qiniu storage. Every upload first
 * requests an upload token from the server through getUploadToken, then passes the payload and
 * that token to QnTool.upload inside flatMap. The stream of UploadEvent values from QnTool becomes
 * the returned Observable. Nothing is sent to QnTool until a token has been emitted.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import java.io.ByteArrayOutputStream;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.UploadTokenResponse;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.QnTool;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class QiNiuNetworking {
    public static Observable<String> getUploadToken(Context context){
        return FanJianRequest.jsonWithParam(context,Constant.FANJIAN_QINIU_GET_UPTOKEN,
                CommonHttp.Method.GET,null,null)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        UploadTokenResponse response = gson.fromJson(s, UploadTokenResponse.class);
                        // Emits only data.uptoken. A response without data throws
                        // NullPointerException inside map, and that reaches the subscriber as
                        // onError.
                        return response.data.uptoken;
                    }
                });
    }

    public static Observable<QnTool.UploadEvent> uploadBitmap(Context context, final Bitmap bitmap){
        // The bitmap is compressed right away, when uploadBitmap is called, not on subscription.
        // PNG is lossless, so the quality argument 0 is ignored and the whole image is encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        final byte[] data = baos.toByteArray();
        return uploadData(context, data);
    }

    public static Observable<QnTool.UploadEvent> uploadData(Context context, final byte[] data){
        // The captured data array goes to QnTool.upload only after the token arrives.
        return getUploadToken(context).flatMap(new Function<String, Observable<QnTool.UploadEvent>>() {
            @Override
            public Observable<QnTool.UploadEvent> apply(@NonNull String token) throws Exception {
                return QnTool.upload(data, token);
            }
        });
    }

    public static Observable<QnTool.UploadEvent> uploadFile(Context context, final String filePath){
        return getUploadToken(context).flatMap(new Function<String, ObservableSource<QnTool.UploadEvent>>() {
            @Override
            public ObservableSource<QnTool.UploadEvent> apply(@NonNull String token) throws Exception {
                return QnTool.upload(filePath, token);
            }
        });
    }
}
