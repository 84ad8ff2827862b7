/*
 * Tests HomeState, which turns user choices and loaded data into request fields that the home
 * screen reads: tel, login, park, URL, check-in error and reload trigger. Each handler replaces
 * the previous request fields, so every check follows straight after its call. Expected URLs are
 * built on the base given to URLProvider.
 */
package com.melvodor.client.android.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melvodor.client.android.entity.HomeServiceKind;
import com.melvodor.client.android.entity.SessionInfo;
import com.melvodor.client.android.errors.userchekinerror.UserUnCheckInError;
import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.networking.data.HomeUserInfoResponse;
import com.melvodor.client.android.util.URLProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeStateTest {

    /**
     * Every expected page URL starts with this base.
     */
    private static final String BASE = "https://home.test";

    private static HomeState state() {
        return new HomeState(new URLProvider(BASE), null);
    }

    private static SessionInfo session(String json) {
        return new Gson().fromJson(json, SessionInfo.class);
    }

    @Test
    public void serviceKindsAskForLoginOrLeadToTheirPage() {
        HomeState state = state();
        // This kind needs no login: it sets a phone number and asks for no login.
        state.onSelectServiceKind(HomeServiceKind.SERVICE);
        assertEquals("10000000000", state.telRequest);
        assertFalse(state.loginRequest);

        // While logged out, a kind that needs login clears telRequest and sets loginRequest.
        state.onSelectServiceKind(HomeServiceKind.LOCK);
        assertNull(state.telRequest);
        assertTrue(state.loginRequest);

        // After a session with status 0 the user counts as logged in, so parking sets parkRequest
        // instead of asking for login.
        state.onUpdateSessionInfo(session("{\"status\":0}"));
        state.onSelectServiceKind(HomeServiceKind.PARKING);
        assertTrue(state.parkRequest);
        assertFalse(state.loginRequest);

        // A kind that leads to a page clears parkRequest and sets requestURL.
        state.onSelectServiceKind(HomeServiceKind.POWER);
        assertFalse(state.parkRequest);
        assertEquals(BASE + "/fjuser/profile/utilities", state.requestURL);

        // Repair checks the residence once the home page is loaded.
        state.onGetHomePageInfo(new ComposedHomePageInfo(null, new HomeUserInfoResponse.HomeUserInfo(), null, null));
        state.onSelectServiceKind(HomeServiceKind.REPAIR);
        assertTrue(state.userCheckInError instanceof UserUnCheckInError);
        assertNull(state.requestURL);

        // Identity type 1 with number 1 passes the check, so the error is cleared and repair opens
        // its list page.
        HomeUserInfoResponse.HomeUserInfo owner = new Gson().fromJson(
                "{\"owner_detail\":{\"identity_info\":{\"identity_type\":1,\"identity_no\":1}}}",
                HomeUserInfoResponse.HomeUserInfo.class);
        state.onGetHomePageInfo(new ComposedHomePageInfo(null, owner, null, null));
        state.onSelectServiceKind(HomeServiceKind.REPAIR);
        assertNull(state.userCheckInError);
        assertEquals(BASE + "/fjuser/profile/repair/list", state.requestURL);
    }

    @Test
    public void sessionStatusLeadsToItsCheckInPageAndOnlyALoginChangeReloads() {
        HomeState state = state();
        // Going from logged out to status 1 is a login change, so a reload is triggered and the
        // welcome check-in page is requested.
        state.onUpdateSessionInfo(session("{\"status\":1}"));
        assertTrue("logging in reloads the home page", state.triggerGetHomePageInfo);
        assertEquals(BASE + "/fjuser/profile/contract/welcomeCheckIn", state.requestURL);

        // The home page is reported loaded before the next session update.
        state.onGetHomePageInfo(null);
        // Status 2 leads to the roommate check-in page, with business_id as its id.
        state.onUpdateSessionInfo(session("{\"status\":2,\"business_id\":\"b7\"}"));
        assertFalse("another session of a logged-in user does not reload", state.triggerGetHomePageInfo);
        assertEquals(BASE + "/fjuser/profile/contract/roommateCheckIn?id=b7", state.requestURL);

        // Status 4 leads to the dorm page, with business_id as its id.
        state.onUpdateSessionInfo(session("{\"status\":4,\"business_id\":\"d3\"}"));
        assertEquals(BASE + "/fjuser/dorm?id=d3", state.requestURL);

        // Status 3 without a business_id gives no page.
        state.onUpdateSessionInfo(session("{\"status\":3}"));
        assertNull("a dorm without its id has no page", state.requestURL);

        // A null session counts as logging out.
        state.onUpdateSessionInfo(null);
        assertTrue("logging out reloads the home page", state.triggerGetHomePageInfo);
        assertFalse(state.isLogin());
    }

    @Test
    public void bannersOpenTheirTargetByJumpType() {
        HomeState state = state();
        HomePageInfoResponse.HomePageInfo.HomePageInfoBean banner = new HomePageInfoResponse.HomePageInfo.HomePageInfoBean();
        // With jump_type 0 and modular_type 1, business_type 0 leads to the community page, with
        // obj_id as its id.
        banner.jump_type = 0;
        banner.modular_type = 1;
        banner.business_type = 0;
        banner.obj_id = "c5";
        state.onSelectedBanner(banner);
        assertEquals(BASE + "/fjuser/community?id=c5&name=Community", state.requestURL);

        // business_type 1 leads to house detail, with id as its id and obj_id as room_type_id.
        banner.business_type = 1;
        banner.id = "r9";
        banner.obj_url = "https://page.test/r9";
        state.onSelectedBanner(banner);
        assertEquals(BASE + "/fjuser/house/detail?id=r9&room_type_id=c5&name=HouseDetail", state.requestURL);

        // jump_type 1 opens obj_url as it stands.
        banner.jump_type = 1;
        state.onSelectedBanner(banner);
        assertEquals("https://page.test/r9", state.requestURL);

        // Without a modular_type there is no URL, even with jump_type 1.
        banner.modular_type = null;
        state.onSelectedBanner(banner);
        assertNull(state.requestURL);

        banner.modular_type = 1;
        // jump_type 2 gives no URL.
        banner.jump_type = 2;
        state.onSelectedBanner(banner);
        assertNull(state.requestURL);
    }
}
