package com.melvodor.client.android.entity;

/**
 * One system message as listed in the messages array.
 */
public class NoticeEntity {
    private String updateDate;
    private String msgTitle;
    private String msgContent;

    public String getUpdateDate() {
        return updateDate;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
