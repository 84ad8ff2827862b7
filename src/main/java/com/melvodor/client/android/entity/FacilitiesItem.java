/*
 * Holds one facility entry: an image URL plus a property name, value and description, all as
 * Strings. The fields are public and also have plain getter/setter pairs, so either access path
 * reads and writes the same storage.
 */
package com.melvodor.client.android.entity;

public class FacilitiesItem {
    /**
     * Public although accessors exist, so code may bypass the setter; both paths share this field.
     */
    public String imgUrl;

    public String propname;

    public String propValue;

    public String propDes;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPropname() {
        return propname;
    }

    public void setPropname(String propname) {
        this.propname = propname;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public String getPropDes() {
        return propDes;
    }

    public void setPropDes(String propDes) {
        this.propDes = propDes;
    }

}
