/*
 * Assembles the home screen data. Four private fetchers each request one part: page info and
 * personal info by POST, and two recommendation lists by GET on one endpoint that differ only in
 * modular_type. Each maps its response to the data field with Gson. getComposedHomePageInfo zips
 * them into one ComposedHomePageInfo, and when user info is not wanted it substitutes a ready-made
 * empty Optional, so that request is never issued. The combined stream fails if any part fails.
 */
package com.melvodor.client.android.networking;

import android.content.Context;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.datastucture.Optional;
import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomeCommunityInfosResponse;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.networking.data.HomeStyleInfosResponse;
import com.melvodor.client.android.networking.data.HomeUserInfoResponse;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;

import java.util.List;

public class HomeNetworking {
    /**
     * Posts with no body and no content type, then keeps only the data part of
     * HomePageInfoResponse.
     */
    private static Observable<HomePageInfoResponse.HomePageInfo> getHomePageInfo(Context context) {
        return FanJianRequest.json(
            context,
            Constant.FANJIAN_HOME_PAGE_INFO,
            CommonHttp.Method.POST,
            null,
            null
        ).map(new Function<String, HomePageInfoResponse.HomePageInfo>() {
            @Override
            public HomePageInfoResponse.HomePageInfo apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, HomePageInfoResponse.class).data;
            }
        });
    }

    /**
     * Same pattern as the page info call. If data is null here, the resulting error fails the
     * whole composed page, not just the user part.
     */
    private static Observable<HomeUserInfoResponse.HomeUserInfo> getHomeUserInfo(Context context) {
        return FanJianRequest.json(
            context,
            Constant.FANJIAN_HOME_PERSONAL,
            CommonHttp.Method.POST,
            null,
            null
        ).map(new Function<String, HomeUserInfoResponse.HomeUserInfo>() {
           @Override
           public HomeUserInfoResponse.HomeUserInfo apply(@NonNull String s) throws Exception {
               Gson gson = new Gson();
               return gson.fromJson(s, HomeUserInfoResponse.class).data;
           }
        });
    }

    private static Observable<List<HomeStyleInfosResponse.HomeStyleInfo>> getHomeStyleInfo(Context context) {
        // modular_type=1 selects this list. getHomeCommunityInfo calls the same endpoint with
        // modular_type=2, and each parses into its own response class.
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_HOME_RECOMMEND + "?modular_type=1",
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, List<HomeStyleInfosResponse.HomeStyleInfo>>() {
            @Override
            public List<HomeStyleInfosResponse.HomeStyleInfo> apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, HomeStyleInfosResponse.class).data;
            }
        });
    }

    private static Observable<List<HomeCommunityInfosResponse.HomeCommunityInfo>> getHomeCommunityInfo(Context context) {
        return FanJianRequest.jsonWithParam(
                context,
                Constant.FANJIAN_HOME_RECOMMEND + "?modular_type=2",
                CommonHttp.Method.GET,
                null,
                null
        ).map(new Function<String, List<HomeCommunityInfosResponse.HomeCommunityInfo>>() {
            @Override
            public List<HomeCommunityInfosResponse.HomeCommunityInfo> apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, HomeCommunityInfosResponse.class).data;
            }
        });
    }

    //
    // 获取首页所有需要的数据，userInfo会跟随getUserInfo变化而改变
    //
    public static Observable<ComposedHomePageInfo> getComposedHomePageInfo(final Context context, boolean getUserInfo) {
        Observable<Optional<HomeUserInfoResponse.HomeUserInfo>> userInfoObservable;
        if (!getUserInfo) {
            // Observable.just emits one item and completes, which is all zip needs to pair it with
            // the first item of each of the other three sources.
            userInfoObservable = Observable.just(Optional.none());
        } else {
            // Wrapping in Optional.some gives both branches the same Observable type, so zip can
            // take either.
            userInfoObservable = getHomeUserInfo(context).map(new Function<HomeUserInfoResponse.HomeUserInfo, Optional<HomeUserInfoResponse.HomeUserInfo>>() {
                @Override
                public Optional<HomeUserInfoResponse.HomeUserInfo> apply(@NonNull HomeUserInfoResponse.HomeUserInfo homeUserInfo) throws Exception {
                    return Optional.some(homeUserInfo);
                }
            });
        }
        // zip waits until each of the four sources has emitted, pairs items by position, and emits
        // at most as many results as the shortest source. An error from any source, including a
        // null data field rejected by a map, ends the whole stream with onError.
        return Observable.zip(
                getHomePageInfo(context),
                userInfoObservable,
                getHomeStyleInfo(context),
                getHomeCommunityInfo(context),
                new Function4<HomePageInfoResponse.HomePageInfo,
                        Optional<HomeUserInfoResponse.HomeUserInfo>,
                        List<HomeStyleInfosResponse.HomeStyleInfo>,
                        List<HomeCommunityInfosResponse.HomeCommunityInfo>,
                        ComposedHomePageInfo>() {
                    @Override
                    public ComposedHomePageInfo apply(
                            @NonNull HomePageInfoResponse.HomePageInfo homePageInfo,
                            @NonNull Optional<HomeUserInfoResponse.HomeUserInfo> homeUserInfoOptional,
                            @NonNull List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos,
                            @NonNull List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos)
                            throws Exception {
                        // The Optional is unwrapped through its value field, so
                        // ComposedHomePageInfo receives whatever Optional.none holds when user
                        // info was not requested.
                        return new ComposedHomePageInfo(
                                homePageInfo,
                                homeUserInfoOptional.value,
                                homeStyleInfos,
                                homeCommunityInfos);
                    }
                });
    }
}
