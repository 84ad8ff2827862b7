package com.melvodor.client.android.entity;

/**
 * One entry of an enterprise's service range, shown by name.
 */
public class RangeEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
