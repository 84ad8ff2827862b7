/*
 * Gson's SerializedName maps snake_case JSON keys onto camelCase fields, while address keeps its
 * own name.
 */
package com.melvodor.client.android.entity;

import com.google.gson.annotations.SerializedName;

public class EnterpriseCertInfo {
    @SerializedName("enterprise_name")
    private String enterpriseName;
    @SerializedName("license_no")
    private String licenseNo;
    private String address;
    @SerializedName("certification_status")
    private int certificationStatus;
}
