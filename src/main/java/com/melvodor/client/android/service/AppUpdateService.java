/*
 * Decides whether the installed app version is new enough: the returned Observable emits a Void
 * when it is and fails with AppOutdatedException when it is not. validAppVersion takes the
 * required version from the copy PersistentService saved after an earlier failure, or else from
 * ConfigNetworking. It compares that version with the install's version name through
 * compareVersion, which uses parseVersion to split both strings on dots and compares them number
 * by number. An outdated result is saved before the error is thrown, so later calls skip the
 * network while the install stays below it. routeToAppDownloadPage opens a store web page for the
 * app.
 */
package com.melvodor.client.android.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melvodor.client.android.base.Void;
import com.melvodor.client.android.networking.ConfigNetworking;
import com.melvodor.client.android.networking.data.AppVersionResponse;
import com.melvodor.client.android.util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

public class AppUpdateService {

    /**
     * Errors are delivered through the returned Observable, never thrown here; a required version
     * the install meets, or one the server leaves empty, yields a Void.
     */
    static public Observable<Void> validAppVersion(Context context) {
        AppVersionResponse.DataBean.AndroidBean value = PersistentService.getAppVersion();
        Observable<AppVersionResponse.DataBean.AndroidBean> obs;
        // A saved version that this install still falls below is checked again without a network request.
        if (value != null && value.android != null
                && compareVersion(AppUtil.getVersionName(context), value.android) < 0) {
            obs = Observable.just(value);
        } else {
            obs = ConfigNetworking.appVersion(context);
        }

        Context appContext = context;

        return obs.map(new Function<AppVersionResponse.DataBean.AndroidBean, Void>() {
            @Override
            public Void apply(@NonNull AppVersionResponse.DataBean.AndroidBean appVersion) throws Exception {
                // 后端如果没有对应版本的数据，就不返回，不阻塞
                Void v;
                if (appVersion.android == null) {
                    v = Void.create();
                } else {
                    // 当前apk版本
                    String currentVersion = AppUtil.getVersionName(appContext);
                    // 比较版本
                    int compareResult = compareVersion(currentVersion, appVersion.android);
                    // 如果当前版本过低，需要更新
                    if (compareResult < 0) {
                        // 保存版本信息
                        PersistentService.setAppVersion(appVersion);
                        throw new AppOutdatedException(appVersion.content);
                    }
                    // 否则就直接过
                    v = Void.create();
                }
                return v;
            }
        });
    }

    public static void routeToAppDownloadPage(Context context) {
        // A VIEW of a fixed https link, so whichever installed app handles web links shows the
        // page; startActivity throws ActivityNotFoundException if none does.
        Uri uri = Uri.parse("https://www.wandoujia.com/apps/com.melvodor.client.android");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 比较版本号，version0比较小，就返回-1，version0比较大，就返回1，相等就返回0
     */
    static int compareVersion(String version0, String version1) {
        List<Integer> vs0 = parseVersion(version0);
        List<Integer> vs1 = parseVersion(version1);

        // Missing trailing parts count as zero, so "1.2" against "1.2.0" walks three positions and
        // returns 0, while "1.2" against "1.10" compares 2 with 10 at the second position and
        // returns -1, a numeric order rather than a text one.
        int count = Math.max(vs0.size(), vs1.size());
        Log.d("AppUpdateService", "count: " + count);
        for (int i = 0; i < count; i++) {
            Log.d("AppUpdateService", "i: " + i);
            int v0 = i < vs0.size() ? vs0.get(i) : 0;
            int v1 = i < vs1.size() ? vs1.get(i) : 0;
            if (v0 > v1) {
                return 1;
            } else if (v0 < v1) {
                return -1;
            }
        }
        return 0;
    }

    static List<Integer> parseVersion(String version) {
        // split takes a regex, hence the escaped dot, and it drops trailing empty parts, so "1.2."
        // parses as [1, 2]. A part that is not a plain integer, such as the empty string from ""
        // or "1..2", makes parseInt throw NumberFormatException, which blockingGet passes up to
        // compareVersion's caller.
        List<String> itemsStr = Arrays.asList(version.split("\\."));
        return Observable.fromIterable(itemsStr)
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(@NonNull String s) throws Exception {
                        return Integer.parseInt(s);
                    }
                })
                .toList()
                .blockingGet();
    }
}
