/*
 * Holds one order line's house name, space name, one_time value and space price, all as Strings.
 * The fields are public and also have getters and setters, so direct writes and setter calls
 * change the same state. Unset fields stay null.
 */
package com.melvodor.client.android.entity;

public class OrderDetailItem {
    public String house_name;
    public String space_name;
    public String one_time;
    public String space_price;

    public String getHouse_name() {
        return house_name;
    }

    public void setHouse_name(String house_name) {
        this.house_name = house_name;
    }

    public String getSpace_name() {
        return space_name;
    }

    public void setSpace_name(String space_name) {
        this.space_name = space_name;
    }

    public String getOne_time() {
        return one_time;
    }

    public void setOne_time(String one_time) {
        this.one_time = one_time;
    }

    public String getSpace_price() {
        return space_price;
    }

    public void setSpace_price(String space_price) {
        this.space_price = space_price;
    }
}
