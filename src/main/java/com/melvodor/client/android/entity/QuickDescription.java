/*
 * Holds a single quick_description string, null until set; no validation or trimming happens here.
 */
package com.melvodor.client.android.entity;

public class QuickDescription {
    private String quick_description;

    public String getQuick_description() {
        return quick_description;
    }

    public void setQuick_description(String quick_description) {
        this.quick_description = quick_description;
    }
}
