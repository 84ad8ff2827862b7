/*
 * Holds session data mapped by Gson, where SerializedName binds the business_id,
 * cert_info_enterprise and owner_credit_archive keys to camelCase fields. No setters exist.
 * getToken reads the token from userInfo and returns null when userInfo is absent.
 */
package com.melvodor.client.android.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SessionInfo {

    @SerializedName("business_id")
    private String businessId;
    private int status;
    private User userInfo;
    @SerializedName("cert_info_enterprise")
    private EnterpriseCertInfo enterpriseCertInfo;
    @SerializedName("owner_credit_archive")
    private Map<String, Object> ownerCreditArchive;


    public String getBusinessId() {
        return businessId;
    }

    public int getStatus() {
        return status;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return userInfo == null ? null : userInfo.getToken();
    }

}
