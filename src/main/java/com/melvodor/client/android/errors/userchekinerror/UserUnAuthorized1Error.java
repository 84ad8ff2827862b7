/*
 * Fixed-message error for identity type 2, referring the user to the homeowner.
 */
package com.melvodor.client.android.errors.userchekinerror;

public class UserUnAuthorized1Error extends UserCheckInError
{

    public UserUnAuthorized1Error()
    {
        super("当前暂无权限，请联系房主进行报事报修！");
    }
}
