/*
 * Turns electronic-key data from the network into a stream of QR code bitmaps for opening a door.
 * The fetched map is converted to a key record, and if the fetch fails, the record saved in
 * PersistentService by an earlier success is used instead. The record is checked for the fields
 * the QR needs and saved as the new fallback. It is then re-encoded into a fresh 1200 by 1200
 * bitmap every two minutes until the subscriber disposes.
 */
package com.melvodor.client.android.service.opendoor;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.melvodor.client.android.entity.LockQrInfo;
import com.melvodor.client.android.networking.OpenDoorNetworking;
import com.melvodor.client.android.service.PersistentService;
import com.melvodor.client.android.util.QRCodeEncoder;
import com.melvodor.client.android.util.QrUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/*
 * 开门
 */
public class OpenDoorService {

    final Context context;

    public OpenDoorService(Context context) {
        this.context = context;
    }

    /*
     * 开门二维码生成
     * 通过OpenDoorNetworking，拿到电子钥匙信息，然后本地生成二维码
     * 自动重复生成，每 2 分钟生成一次二维码
     * 有缓存数据时，网络错误，回退使用缓存数据
     * 开门权限不足传播
     */
    public Observable<Bitmap> getOpenDoorQRImage() {

        // The networking layer emits a generic map, so it is serialised back to JSON and parsed
        // again to get the typed record.
        return OpenDoorNetworking.getOpenDoorData(context).map(new Function<LinkedTreeMap<String,Object>, LockQrInfo.DataBean>() {
            @Override
            public LockQrInfo.DataBean apply(@NonNull LinkedTreeMap<String,Object> stringObjectLinkedTreeMap) throws Exception {
                return new Gson().fromJson(new Gson().toJson(stringObjectLinkedTreeMap),LockQrInfo.DataBean.class);
            }
        }).onErrorReturn(new Function<Throwable, LockQrInfo.DataBean>() {
            @Override
            public LockQrInfo.DataBean apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                // On any fetch error the cached record wins, so the door can still be opened
                // without a connection. The error reaches the subscriber only when nothing is
                // cached, and a throwable that is not an Exception is rewrapped as an Error
                // carrying just its message.
                LockQrInfo.DataBean lockQrInfo = PersistentService.getLockQrInfo();
                if (lockQrInfo != null) {
                    return lockQrInfo;
                }
                if (throwable instanceof Exception) {
                    throw (Exception)throwable;
                }
                throw new Error(throwable.getLocalizedMessage());
            }
        }).doOnNext(new Consumer<LockQrInfo.DataBean>() {
            @Override
            public void accept(LockQrInfo.DataBean lockQrInfo) throws Exception {
                // This check comes after the fallback, so cached records are validated too. A
                // record missing any of these five fields ends the stream with the no-permission
                // error instead of being saved.
                if (lockQrInfo.getPrefix() == null
                        || lockQrInfo.getKeys() == null
                        || lockQrInfo.getCut_off_time() == null
                        || lockQrInfo.getQr_valid_min() == null
                        || lockQrInfo.getAuth_data() == null) {
                    throw new Error("无开门权限");
                }
                PersistentService.setLockQrInfo(lockQrInfo);
            }
        }).flatMap(new Function<LockQrInfo.DataBean, ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(@NonNull final LockQrInfo.DataBean lockQrInfo) throws Exception {
                // The first tick fires immediately and later ticks reuse the same record, so the
                // QR refreshes without another network call; ticks and encoding run on the Android
                // main thread.
                return Observable.interval(0, 2, TimeUnit.MINUTES, AndroidSchedulers.mainThread()).map(new Function<Long, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull Long aLong) throws Exception {
                        String url = QrUtil.createQr(lockQrInfo.getPrefix(), lockQrInfo.getKeys(), lockQrInfo.getCut_off_time(), String.valueOf((lockQrInfo.getAuth_flag())), lockQrInfo.getQr_valid_min(),lockQrInfo.getAuth_data());
                        return QRCodeEncoder.encodeAsBitmap(url, 1200, 1200);
                    }
                });
            }
        });
    }

}
