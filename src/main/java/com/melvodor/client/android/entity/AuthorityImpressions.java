/*
 * Pairs a list of Impression objects with one CommentsData object. The getters return the stored
 * references uncopied, and both fields stay null until their setters run.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class AuthorityImpressions {
    private List<Impression> support_impressions;
    private CommentsData support_comments;
    public List<Impression> getSupport_impressions() {
        return support_impressions;
    }
    public void setSupport_impressions(List<Impression> support_impressions) {
        this.support_impressions = support_impressions;
    }
    public CommentsData getSupport_comments() {
        return support_comments;
    }
    public void setSupport_comments(CommentsData support_comments) {
        this.support_comments = support_comments;
    }

}
