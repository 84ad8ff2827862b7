/*
 * Serializable data holder for one advertisement, with twelve String fields covering its content,
 * skip behaviour, placement and linked business. Each field is reached through a getter and setter
 * that read or overwrite it directly, with no checks or conversion.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it, and previously serialized instances then fail to deserialize
 * with InvalidClassException.
 */
public class AdEvent implements Serializable {


    /**
     * All fields start null, and no constructor is declared, so the implicit no-argument one
     * leaves them unset.
     */
    private String id;
    private String ad_content_type;
    private String ad_skip_type;
    private String ad_content_img;
    private String business_type;
    private String ad_skip_url;
    private String ad_content_url;
    private String business_id;
    private String ad_page_location;
    private String ad_location;
    private String ad_title;
    private String business_title;

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getBusiness_title() {
        return business_title;
    }

    public void setBusiness_title(String business_title) {
        this.business_title = business_title;
    }


    /**
     * ad_skip_type and ad_content_type are free-form strings; nothing here restricts them to known
     * values or ties them to ad_skip_url and ad_content_url.
     */
    public String getAd_skip_type() {
        return ad_skip_type;
    }

    public void setAd_skip_type(String ad_skip_type) {
        this.ad_skip_type = ad_skip_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAd_content_type() {
        return ad_content_type;
    }

    public void setAd_content_type(String ad_content_type) {
        this.ad_content_type = ad_content_type;
    }

    public String getAd_content_img() {
        return ad_content_img;
    }

    public void setAd_content_img(String ad_content_img) {
        this.ad_content_img = ad_content_img;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getAd_skip_url() {
        return ad_skip_url;
    }

    public void setAd_skip_url(String ad_skip_url) {
        this.ad_skip_url = ad_skip_url;
    }

    public String getAd_content_url() {
        return ad_content_url;
    }

    public void setAd_content_url(String ad_content_url) {
        this.ad_content_url = ad_content_url;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public String getAd_page_location() {
        return ad_page_location;
    }

    public void setAd_page_location(String ad_page_location) {
        this.ad_page_location = ad_page_location;
    }

    public String getAd_location() {
        return ad_location;
    }

    public void setAd_location(String ad_location) {
        this.ad_location = ad_location;
    }

}
