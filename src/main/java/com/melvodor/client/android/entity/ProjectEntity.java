package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * One project of a team, shown as a page of the team's project pager.
 */
public class ProjectEntity implements Serializable {
    private String title;
    private String overview;
    private String pic;
    private String project_url; // 项目详情页

    public String getTitle() {
        return title;
    }

    public String getOverview() {
        return overview;
    }

    public String getPic() {
        return pic;
    }

    public String getProject_url() {
        return project_url;
    }
}
