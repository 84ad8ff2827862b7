/*
 * Carries one feed reply as mutable fields, each with a getter and a setter, so a reply object can
 * be built or edited in place as well as read.
 */
package com.melvodor.client.android.entity;

/**
 * One reply under a feed. type 2 is an answer to another reply, whose author is named by
 * reply_member_id and reply_member_name.
 */
public class Reply {
    private String id;
    private String member_id;
    private String name;
    private String content;
    private String create_time;
    /**
     * An int, unlike the string codes elsewhere, so it is 0 when never set; only 2 is given a
     * meaning here.
     */
    private int type; // 2 回复某人
    /**
     * Meant to be read together with type, but the setters do not enforce that pairing, so a
     * caller can set these without setting type to 2, or the reverse.
     */
    private String reply_member_id;
    private String reply_member_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReply_member_id() {
        return reply_member_id;
    }

    public void setReply_member_id(String reply_member_id) {
        this.reply_member_id = reply_member_id;
    }

    public String getReply_member_name() {
        return reply_member_name;
    }

    public void setReply_member_name(String reply_member_name) {
        this.reply_member_name = reply_member_name;
    }
}
