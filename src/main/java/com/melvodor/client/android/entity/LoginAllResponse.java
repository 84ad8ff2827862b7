/*
 * Wraps a member-info response; among the shown fields, only data has an accessor.
 */
package com.melvodor.client.android.entity;

/**
 * 获取会员信息
 */
public class LoginAllResponse {

    private String code;
    private String msg;
    private String timestamp;
    private SessionInfo data;

    /**
     * Returns null when the response carried no data object, so callers should check it.
     */
    public SessionInfo getData() {
        return data;
    }


}
