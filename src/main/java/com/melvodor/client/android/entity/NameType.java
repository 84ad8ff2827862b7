package com.melvodor.client.android.entity;

/**
 * A choice shown by name in the choose-item dialogs. id and type tell the chosen entry to the
 * caller; which of them is used depends on the screen.
 */
public class NameType {
    private String id;
    private String name;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
