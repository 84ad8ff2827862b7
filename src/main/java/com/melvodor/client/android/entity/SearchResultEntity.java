package com.melvodor.client.android.entity;

/**
 * One hit of the site search. type "1" is an activity and "2" an article.
 */
public class SearchResultEntity {
    private String id;
    private String type; // 1 活动 2 文章
    private String title;
    private String keywords;
    private String createDate;
    private String image;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getImage() {
        return image;
    }
}
