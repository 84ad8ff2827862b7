package com.melvodor.client.android.entity;

/**
 * One entry of the user's point field, a JSON array of point kinds. type names the kind, for
 * example "active"; value is the amount as text.
 */
public class Point {
    private String type;
    private String name;
    private String value;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
