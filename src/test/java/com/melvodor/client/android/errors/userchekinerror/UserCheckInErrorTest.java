/*
 * Tests UserCheckInError.create, which maps the identity info on a composed home page to an error
 * subtype, or to null when a repair may be reported. Pages are built by hand with only
 * owner_detail filled in, and the other parts of the page are null.
 */
package com.melvodor.client.android.errors.userchekinerror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomeUserInfoResponse;

import org.junit.Test;

public class UserCheckInErrorTest {

    /**
     * A null type leaves identity_info unset. Otherwise both type and number are set, and the
     * number may be null.
     */
    private static ComposedHomePageInfo pageWithIdentity(Integer type, Integer no) {
        HomeUserInfoResponse.HomeUserInfo userInfo = new HomeUserInfoResponse.HomeUserInfo();
        userInfo.owner_detail = new HomeUserInfoResponse.HomeUserInfo.OwnerDetailBean();
        if (type != null) {
            userInfo.owner_detail.identity_info = new HomeUserInfoResponse.HomeUserInfo.IdentityInfo();
            userInfo.owner_detail.identity_info.identity_type = type;
            userInfo.owner_detail.identity_info.identity_no = no;
        }
        return new ComposedHomePageInfo(null, userInfo, null, null);
    }

    @Test
    public void identityDecidesWhetherARepairMayBeReported() {
        // A null page and a page with no identity both give the not-checked-in error.
        assertTrue(UserCheckInError.create(null) instanceof UserUnCheckInError);
        UserCheckInError noIdentity = UserCheckInError.create(pageWithIdentity(null, null));
        assertTrue(noIdentity instanceof UserUnCheckInError);
        assertEquals("您还未入住该社区，暂时不能提交报事报修！", noIdentity.getMessage());

        // Type 2 with number 1 gives the first unauthorized error. Type 3 with number 2 gives the
        // second.
        assertTrue(UserCheckInError.create(pageWithIdentity(2, 1)) instanceof UserUnAuthorized1Error);
        assertTrue(UserCheckInError.create(pageWithIdentity(3, 2)) instanceof UserUnAuthorized2Error);

        // Type 3 with number 1, type 3 with no number, and type 1 with number 1 all return null.
        assertNull("the first roommate may report", UserCheckInError.create(pageWithIdentity(3, 1)));
        assertNull(UserCheckInError.create(pageWithIdentity(3, null)));
        assertNull("the owner may report", UserCheckInError.create(pageWithIdentity(1, 1)));
    }
}
