/*
 * Holds one team's detail page data: identity and text, three status flags, counters, and lists of
 * projects, members and news. Only is_support and is_attention have setters, so those two flags
 * can be changed in place; every other field is read-only here.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One team (maker) as the team detail request returns it. It is passed on in an Intent, so it and
 * every object it holds are Serializable. Flags are "0" or "1" strings.
 */
public class ShowMakerDetailEntity implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String img;
    /**
     * The flags are compared as strings, and changing a flag through its setter does not update
     * support_count or attention_count.
     */
    private String is_support; // 0 未支持
    private String is_attention; // 0 未关注
    private String is_facilitator; // 1 服务商
    private String share_url;
    private String about_url;
    private String about_us_overview;
    private String city_industry_scale;
    /**
     * The counts are strings, so changing one requires parsing it and writing it back, and this
     * class has no setters for them.
     */
    private String browse_count;
    private String attention_count;
    private String support_count;
    /**
     * Every list element type must also be Serializable, or serialising this object throws
     * NotSerializableException.
     */
    private List<ProjectEntity> projects;
    private List<EnterpriseMemberEntity> enterprise_members;
    private List<NewsEntity> news;
    private String news_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getIs_support() {
        return is_support;
    }

    public void setIs_support(String is_support) {
        this.is_support = is_support;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getIs_facilitator() {
        return is_facilitator;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getAbout_url() {
        return about_url;
    }

    public String getAbout_us_overview() {
        return about_us_overview;
    }

    public String getCity_industry_scale() {
        return city_industry_scale;
    }

    public String getBrowse_count() {
        return browse_count;
    }

    public String getAttention_count() {
        return attention_count;
    }

    public String getSupport_count() {
        return support_count;
    }

    public List<ProjectEntity> getProjects() {
        return projects;
    }

    public List<EnterpriseMemberEntity> getEnterprise_members() {
        return enterprise_members;
    }

    public List<NewsEntity> getNews() {
        return news;
    }

    public String getNews_url() {
        return news_url;
    }
}
