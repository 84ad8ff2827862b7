/*
 * Holds one team member's entry form data as strings, with a getter and setter for each editable
 * field. id and team_entered_id have getters only, so a member built locally keeps them null.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * One member of an entered project's team. It travels in the entry form and in Intents, so it
 * is Serializable.
 */
public class TeamMember implements Serializable {
    private String id;
    private String team_entered_id;
    private String real_name;
    /**
     * No format check is done here on this value, the years or tel, so any string is accepted.
     */
    private String card_no; // 身份证号
    private String email;
    private String schools;
    private String school_year; // 入学年份
    private String graduated_year; // 毕业年份
    /**
     * education_level and education_name are set separately, so a caller changing one must change
     * the other to keep them in step.
     */
    private String education_level; // 学历
    private String education_name;
    private String major;
    private String tel;

    public String getId() {
        return id;
    }

    public String getTeam_entered_id() {
        return team_entered_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchools() {
        return schools;
    }

    public void setSchools(String schools) {
        this.schools = schools;
    }

    public String getSchool_year() {
        return school_year;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public String getGraduated_year() {
        return graduated_year;
    }

    public void setGraduated_year(String graduated_year) {
        this.graduated_year = graduated_year;
    }

    public String getEducation_level() {
        return education_level;
    }

    public void setEducation_level(String education_level) {
        this.education_level = education_level;
    }

    /**
     * The accessor names differ from the field: getEducation_level_name and
     * setEducation_level_name read and write education_name, so a search for the field name misses
     * these methods.
     */
    public String getEducation_level_name() {
        return education_name;
    }

    public void setEducation_level_name(String education_level_name) {
        this.education_name = education_level_name;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
