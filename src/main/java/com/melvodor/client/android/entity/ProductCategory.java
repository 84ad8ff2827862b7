package com.melvodor.client.android.entity;

/**
 * One product category of an enterprise. select marks the category currently shown; the
 * server does not send it.
 */
public class ProductCategory {
    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
