/*
 * Fixed-message error for identity type 3 with identity_no above 1, referring the user to the dorm
 * head.
 */
package com.melvodor.client.android.errors.userchekinerror;

public class UserUnAuthorized2Error extends UserCheckInError
{

    public UserUnAuthorized2Error()
    {
        super("当前暂无权限，请联系寝室长进行报事报修！");
    }
}
