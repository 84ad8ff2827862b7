package com.melvodor.client.android.entity;

/**
 * One "reply to me" message: someone commented on one of the user's feeds (no reply_pid) or
 * answered one of the user's replies (reply_pid set). id is the feed's id.
 */
public class ReplyMessage {
    private String id; // 动态id
    private String content; // 动态内容
    private String img; // 动态图片
    private String is_share_link; // 1 分享了链接
    private String reply_id;
    private String reply_pid;
    private String reply_member_id;
    private String reply_name;
    private String reply_pic; // 回复人头像
    private String reply_content;
    private String reply_date;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getIs_share_link() {
        return is_share_link;
    }

    public String getReply_id() {
        return reply_id;
    }

    public String getReply_pid() {
        return reply_pid;
    }

    public String getReply_member_id() {
        return reply_member_id;
    }

    public String getReply_name() {
        return reply_name;
    }

    public String getReply_pic() {
        return reply_pic;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getReply_date() {
        return reply_date;
    }
}
