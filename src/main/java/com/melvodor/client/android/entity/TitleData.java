package com.melvodor.client.android.entity;

/**
 * One sort title of the product search. enable is false while there is nothing to sort.
 */
public class TitleData {
    private String name;
    private boolean select;
    private boolean enable;

    public TitleData(String name, boolean select, boolean enable) {
        this.name = name;
        this.select = select;
        this.enable = enable;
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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
