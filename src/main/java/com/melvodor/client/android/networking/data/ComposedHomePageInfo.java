/*
 * Immutable bundle of four separately parsed home-screen payloads (page info, user info, style
 * list and community list), so they can be passed around as one value.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ComposedHomePageInfo {
    public final HomePageInfoResponse.HomePageInfo pageInfo;
    public final List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos;
    public final List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos;
    public final HomeUserInfoResponse.HomeUserInfo userInfo;

    /**
     * The argument order differs from the field order: userInfo comes second, before the two
     * lists, so callers must follow the constructor and not the field list.
     */
    public ComposedHomePageInfo(HomePageInfoResponse.HomePageInfo pageInfo,
                                HomeUserInfoResponse.HomeUserInfo userInfo,
                                List<HomeStyleInfosResponse.HomeStyleInfo> homeStyleInfos,
                                List<HomeCommunityInfosResponse.HomeCommunityInfo> homeCommunityInfos) {
        this.pageInfo = pageInfo;
        this.userInfo = userInfo;
        this.homeStyleInfos = homeStyleInfos;
        this.homeCommunityInfos = homeCommunityInfos;
    }
}
