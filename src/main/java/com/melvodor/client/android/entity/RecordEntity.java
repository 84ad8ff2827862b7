/*
 * Holds one visitor invitation as string fields with getters only; nothing in the class assigns
 * them, so each stays null unless filled from outside.
 */
package com.melvodor.client.android.entity;

/**
 * One visitor invitation in the visitor record list.
 */
public class RecordEntity {
    private String id;
    private String phone;
    private String locationName;
    /**
     * Both visit dates are kept as unparsed strings, and this class does not check that the start
     * comes before the end.
     */
    private String visit_start_date;
    private String visit_end_date;
    private String shareUrl; // 邀请页地址

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getVisit_start_date() {
        return visit_start_date;
    }

    public String getVisit_end_date() {
        return visit_end_date;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
