/*
 * Holds one news entry (time, type, content, images) as private Strings with getter/setter pairs.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

public class NewsEntity implements Serializable {
    private String event_time;
    private String news_type;
    private String content;
    /**
     * Kept as one String; any splitting into several images is left to the caller.
     */
    private String imgs;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

}
