package com.melvodor.client.android.database;

/**
 * One row of the history table: a searched word and the module (search screen) it belongs to.
 */
public class HistoryEntity {

    private int _id;
    private String name;
    private String module;

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
