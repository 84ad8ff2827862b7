package com.melvodor.client.android.entity;

/**
 * What a feed shares, read by Gson from the feed's share_object JSON (keys id, type, title, desc,
 * imgUrl and link). type says which kind of page id points to.
 */
public class Share {
    private String id;
    private String type;
    private String title;
    private String desc;
    private String imgUrl;
    private String link; // 网页链接

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }
}
