package com.melvodor.client.android.entity;

/**
 * The signed-in member's counters. The collect, focus and fans counts are numeric strings that
 * LoginAction updates in place.
 */
public class UserCatNum {
    private int msgNum; // 未读消息数
    private String collectNum; // 收藏数
    private String focusNum; // 关注数
    private String fansNum; // 粉丝数

    public int getMsgNum() {
        return msgNum;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public String getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(String focusNum) {
        this.focusNum = focusNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }
}
