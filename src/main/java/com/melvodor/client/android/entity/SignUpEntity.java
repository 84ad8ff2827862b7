package com.melvodor.client.android.entity;

/**
 * One project the user has entered for, as listed in the entry list.
 */
public class SignUpEntity {
    private String project_name;
    private String project_descript;

    public String getProject_name() {
        return project_name;
    }

    public String getProject_descript() {
        return project_descript;
    }
}
