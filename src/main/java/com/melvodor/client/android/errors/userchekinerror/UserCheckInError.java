/*
 * Maps home-page info to the error that blocks submitting a repair report, or null when the user
 * may proceed; each subclass fixes one user-facing message.
 */
package com.melvodor.client.android.errors.userchekinerror;

import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomeUserInfoResponse;

public class UserCheckInError extends Error
{

    UserCheckInError(String msg)
    {
        super(msg);
    }

    public static UserCheckInError create(ComposedHomePageInfo homePageInfo)
    {
        HomeUserInfoResponse.HomeUserInfo.IdentityInfo identityInfo
            = (homePageInfo != null
                && homePageInfo.userInfo != null
                && homePageInfo.userInfo.owner_detail != null
                && homePageInfo.userInfo.owner_detail.identity_info != null) ? homePageInfo.userInfo.owner_detail.identity_info : null;

        // Checks run in order: no identity info gives UserUnCheckInError; identity_type 2 gives
        // UserUnAuthorized1Error; type 3 with identity_no above 1 (e.g. 2) gives
        // UserUnAuthorized2Error; anything else, such as type 3 with identity_no 1, returns null.
        return (identityInfo == null) ? new UserUnCheckInError() :
                (identityInfo.identity_type == 2) ? new UserUnAuthorized1Error() :
                        (identityInfo.identity_no != null && identityInfo.identity_type == 3 && identityInfo.identity_no > 1 ) ? new UserUnAuthorized2Error() : null;
    }
}
