/*
 * Replays a certification callback URL against the FANJIAN_HOME_PRE host, then refreshes user info
 * before handing back the request's result.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.net.Uri;

import com.melvodor.client.android.data.Config;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import net.tsz.afinal.http.AjaxParams;

public class CertHelper {

    public static Observable<String> certCallbackURL(final Context context, String urlPath) {
        Uri uri = Uri.parse(urlPath);

        AjaxParams params = new AjaxParams();
        // Uri returns decoded query values, which are re-encoded with Uri.encode; a repeated key
        // keeps only its first value.
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, Uri.encode(uri.getQueryParameter(key)));
        }

        Observable<String> url = FanJianRequest.modelWithParam(context, Config.FANJIAN_HOME_PRE + uri.getPath(), CommonHttp.Method.GET, params, null);
        return url.flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull final String path) throws Exception {
                // The refresh result is discarded; the stream emits the path from the first
                // request, and only after the refresh emits.
                return LoginAction.rxRefreshUserInfo(context).map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        return path;
                    }
                });
            }
        });

    }

}
