/*
 * Holds a showcased project's name, intro, field and stage code, and turns the stage code into a
 * display label on read. The setter stores the raw code while the getter returns text, so get and
 * set are not symmetric.
 */
package com.melvodor.client.android.entity;

import android.text.TextUtils;

public class MakerShowProject {


//    {   "name": "项目名称",
//        "intro": "项目详情",
//        "project_field": "项目领域",
//        "state" : "1" 项目阶段（1，idea 2，产品研发中 3, 运营中 4, 已关闭）
//        ......
//    },

    private String state;
    private String name;
    private String intro;
    private String project_field;

    /**
     * Examples: "2" returns the in-development label; "5" returns ""; null returns null and ""
     * returns "", because an empty value is passed back unchanged.
     */
    public String getState() {
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("1")) {
                return "idea阶段";
            }else if (state.equals("2")) {
                return "产品研发中";
            }else if (state.equals("3")) {
                return "运营中";
            }else if (state.equals("4")) {
                return "已关闭";
            }else {
                return "";
            }
        }else {
            return state;
        }
    }

    /**
     * Expects a raw code such as "1"; passing back the label from getState would later read as an
     * unknown code and map to "".
     */
    public void setState(String state) {

        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getProject_field() {
        return project_field;
    }

    public void setProject_field(String project_field) {
        this.project_field = project_field;
    }
}
