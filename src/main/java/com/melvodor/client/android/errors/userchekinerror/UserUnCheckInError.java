/*
 * Fixed-message error used when no identity info exists, saying the user has not moved into the
 * community.
 */
package com.melvodor.client.android.errors.userchekinerror;

public class UserUnCheckInError extends UserCheckInError
{

    public UserUnCheckInError()
    {
        super("您还未入住该社区，暂时不能提交报事报修！");
    }
}
