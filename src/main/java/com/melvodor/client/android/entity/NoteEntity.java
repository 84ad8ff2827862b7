package com.melvodor.client.android.entity;

/**
 * One handling step in a work order's log, shown newest as the server lists them.
 */
public class NoteEntity {
    private String create_date;
    private String title;
    private String describe; // 处理说明

    public String getCreate_date() {
        return create_date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }
}
