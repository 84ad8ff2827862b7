/*
 * Holds one point task. The count, pattern and point fields are ints, so an unset value reads as
 * 0, which means not done and no point pattern.
 */
package com.melvodor.client.android.entity;

/**
 * One point task. is_finsih above 0 means done; point_pattern 1 shows the point value.
 */
public class TaskEntity {
    private String title;
    private String desc;
    private int is_finsih; // 完成次数
    /**
     * Only 1 is given a meaning; point holds the value shown in that case.
     */
    private int point_pattern;
    private int point;
    private String icon;
    private String grey_icon; // 未完成时的图标

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getIs_finsih() {
        return is_finsih;
    }

    public int getPoint_pattern() {
        return point_pattern;
    }

    public int getPoint() {
        return point;
    }

    public String getIcon() {
        return icon;
    }

    public String getGrey_icon() {
        return grey_icon;
    }
}
