/*
 * Holds home screen state: the login session, home page info loading, and navigation requests
 * produced by user choices. Handlers for banners, service tiles and session changes each reset
 * requestURL first. They may then set a URL, a phone number, a login prompt, a parking flag or a
 * check-in error, which the screen reads afterwards. A change in login status also restarts
 * loading the home page info.
 */
package com.melvodor.client.android.state;

import com.melvodor.client.android.entity.HomeCheckInKind;
import com.melvodor.client.android.entity.HomeCheckInKindExt;
import com.melvodor.client.android.entity.HomeServiceKind;
import com.melvodor.client.android.entity.SessionInfo;
import com.melvodor.client.android.errors.userchekinerror.UserCheckInError;
import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.util.URLProvider;

/*
 * HomeState 主页状态机
 */
public class HomeState {

    public boolean triggerGetHomePageInfo = false;
    public ComposedHomePageInfo homePageInfo;
    public Throwable homePageInfoError;


    public HomeState(URLProvider urlProvider, String requestURL) {
        this.urlProvider = urlProvider;
        this.requestURL = requestURL;
    }

    final URLProvider urlProvider;
    public String telRequest;
    public Boolean parkRequest = false;
    public Boolean loginRequest = false;
    public UserCheckInError userCheckInError;
    public String requestURL;

    public SessionInfo sessionInfo;

    public boolean isLogin() {
        return sessionInfo != null;
    }

    public void onUpdateSessionInfo(SessionInfo sessionInfo) {
        // Reloads only when login status flips, as from null to a session or back; replacing one
        // session with another keeps the current home page info.
        if ((this.sessionInfo != null) != (sessionInfo != null)) {
            this.onTriggerGetHomePageInfo();
        }
        this.sessionInfo = sessionInfo;
        this.showCheckInIfNeeded();
    }

    public void onTriggerGetHomePageInfo() {
        triggerGetHomePageInfo = true;
        homePageInfo = null;
        homePageInfoError = null;
    }

    public void onGetHomePageInfo(ComposedHomePageInfo homePageInfo) {
        triggerGetHomePageInfo = false;
        this.homePageInfo = homePageInfo;
        homePageInfoError = null;
    }

    public void onGetHomePageInfoError(Throwable error) {
        triggerGetHomePageInfo = false;
        homePageInfo = null;
        homePageInfoError = error;
    }

    public void onSelectedBanner(HomePageInfoResponse.HomePageInfo.HomePageInfoBean banner) {

        this.requestURL = null;

        if (banner.jump_type == null) {
            return;
        }

        // Type 0 links inside the app. business_type 0 with an obj_id opens a community detail
        // page, and business_type 1 with both id and obj_id opens a room detail page; anything
        // else leaves requestURL null.
        if (banner.jump_type == 0) {

            if (banner.modular_type == null) {
                return;
            }

            if (banner.business_type == 0 && banner.obj_id != null) {
                this.requestURL = this.urlProvider.getCommunityDetailURL(banner.obj_id);
            }

            if (banner.business_type == 1 && banner.id != null && banner.obj_id != null) {
                String roomId = banner.id;
                String obj_id = banner.obj_id;
                this.requestURL = this.urlProvider.getRoomDetailURL(roomId, obj_id);
            }

            return;
        }

        // Type 1 opens the banner's own URL; type 2 and any other value produce no navigation.
        if (banner.jump_type == 1) {

            if (banner.modular_type == null) {
                return;
            }

            if (banner.obj_url == null) {
                return;
            }

            this.requestURL = banner.obj_url;
            return;
        }

        if (banner.jump_type == 2) {
            return;
        }
    }

    public void onSelectServiceKind(HomeServiceKind homeServiceKind) {

        // All outputs are reset, so only the one set below is pending afterwards.
        this.telRequest = null;
        this.loginRequest = false;
        this.userCheckInError = null;
        this.requestURL = null;
        this.parkRequest = false;

        // The service tile needs no login; every other kind sends a logged-out user to login
        // first.
        if (homeServiceKind == HomeServiceKind.SERVICE) {
            this.telRequest = "10000000000";
        } else if (!this.isLogin()) {
            this.loginRequest = true;
        } else if (homeServiceKind == HomeServiceKind.REPAIR) {
            // Repair waits for home page info. Without it nothing is requested, and with it a
            // check-in error takes precedence over the repair URL.
            if (this.homePageInfo != null) {
                this.userCheckInError = UserCheckInError.create(this.homePageInfo);
                if (this.userCheckInError == null) {
                    this.requestURL = this.urlProvider.getHomeServiceURL(homeServiceKind);
                }
            }
        } else if (homeServiceKind == HomeServiceKind.PARKING) {
            this.parkRequest = true;
        } else {
            this.requestURL = this.urlProvider.getHomeServiceURL(homeServiceKind);
        }
    }

    private void showCheckInIfNeeded() {

        this.requestURL = null;

        if (this.sessionInfo == null) {
            return;
        }

        // The session decides whether a check-in page is needed; when no kind applies or no URL
        // exists, requestURL stays null.
        HomeCheckInKind homeCheckInKind = HomeCheckInKindExt.initWithSessionInfo(this.sessionInfo);
        if (homeCheckInKind == null) {
            return;
        }

        String requestURL = this.urlProvider.getCheckInURL(homeCheckInKind);
        if (requestURL != null && requestURL != this.requestURL) {
            this.requestURL = requestURL;
        }
    }

}
