/*
 * Fetches the app version record with a GET through FanJianRequest and returns only the Android
 * entry, reached as data.android after Gson parses the body into AppVersionResponse.
 */
package com.melvodor.client.android.networking;

import android.content.Context;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.AppVersionResponse;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ConfigNetworking {
    public static Observable<AppVersionResponse.DataBean.AndroidBean> appVersion(Context context) {
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_APP_VERSION,
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, AppVersionResponse.DataBean.AndroidBean>() {
            @Override
            public AppVersionResponse.DataBean.AndroidBean apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                // Both levels must be present. A missing data throws NullPointerException, and a
                // missing android makes map return null, which RxJava 2 rejects, so either way the
                // Observable errors.
                return gson.fromJson(s, AppVersionResponse.class).data.android;
            }
        });
    }
}
