package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One group of member tags, as the tag list request returns it.
 */
public class UserTag {
    private List<Tags> tagList;

    public List<Tags> getTagList() {
        return tagList;
    }

    /**
     * One tag. fontColor is a colour string such as "#ff7437".
     */
    public static class Tags {
        public String id;
        public String tagContent;
        public String fontColor;
    }
}
