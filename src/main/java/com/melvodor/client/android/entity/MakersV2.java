/*
 * Holds an organiser's profile with like and follow flags and counts, all stored as Strings. The
 * helpers treat only "1" as true and adjust a count by one in the direction set by the current
 * flag, to update the UI locally.
 */
package com.melvodor.client.android.entity;

import android.text.TextUtils;

public class MakersV2 {

    private String id; //ID
    private String company_picture ; //主办方logo
    private String isFocused; //是否已关注1：已关注 0：未关注
    private String name; // 主办方名称
    /**
     * The shown code does not read this field; it is stored as received.
     */
    private String state; // 状态（1：有活动 2：没活动）
    private String isPraised; // 是否已点赞 1：已点赞
    private String company_overview;
    private String city; //主办方地址
    private String companyDetail; //公司简介

    private String focusCount; // 关注数量
    private String praiseCount; // 点赞数量
    public String getCompanyDetail() {
        return companyDetail;
    }

    public void setCompanyDetail(String companyDetail) {
        this.companyDetail = companyDetail;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_picture() {
        return company_picture;
    }

    public void setCompany_picture(String company_picture) {
        this.company_picture = company_picture;
    }

    public String getIsFocused() {
        return isFocused;
    }

    public void setIsFocused(String isFocused) {
        this.isFocused = isFocused;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(String isPraised) {
        this.isPraised = isPraised;
    }

    public String getCompany_overview() {
        return company_overview;
    }

    public void setCompany_overview(String company_overview) {
        this.company_overview = company_overview;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(String focusCount) {
        this.focusCount = focusCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * TextUtils.equals accepts null, so a missing flag reads as false rather than throwing.
     */
    public boolean isPraised(){
        return TextUtils.equals(isPraised,"1");
    }

    public boolean isFocused(){
        return TextUtils.equals(isFocused,"1");
    }

    /**
     * Example: count "10" with isPraised "1" becomes "9", and with isPraised "0" it becomes "11".
     * The flag is read but not changed here, so call this before flipping the flag; calling it
     * after reverses the direction.
     */
    public void updatePraiseCount(){
        try{
            // A null or non-numeric count throws NumberFormatException, which the catch below
            // absorbs, leaving the count unchanged.
            int c = Integer.parseInt(praiseCount);
            if (isPraised()){
                c--;
            }else {
                c++;
            }
            praiseCount = String.valueOf(c);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the praise update: it reads isFocused without changing it, so the caller flips
     * the flag afterwards. Example: "3" with isFocused "1" becomes "2".
     */
    public void updateFocusCount(){
        try{
            int c = Integer.parseInt(focusCount);
            if (isFocused()){
                c--;
            }else {
                c++;
            }
            focusCount = String.valueOf(c);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
