/*
 * Describes one station with five string fields and getters only; type and status are raw codes
 * that this class does not define, and nothing here assigns any field.
 */
package com.melvodor.client.android.entity;

/**
 * One station of a space, shown in the space list.
 */
public class Space {
    private String position_name;
    private String position_des;
    private String position_picUrl;
    private String type;
    private String status;

    public String getPosition_name() {
        return position_name;
    }

    public String getPosition_des() {
        return position_des;
    }

    public String getPosition_picUrl() {
        return position_picUrl;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
