/*
 * Carries one reservation's id, name, date, time and picture, all as text. The class has no setter
 * and no constructor, so nothing in it changes them.
 */
package com.melvodor.client.android.entity;

/**
 * One resource reservation shown in the appointment list.
 */
public class Order {
    private String reservation_Id;
    private String reservation_name;
    private String reservation_date;
    private String reservation_time;
    /**
     * pic is returned exactly as it is stored; no address prefix is added here.
     */
    private String pic;

    public String getReservation_Id() {
        return reservation_Id;
    }

    public String getReservation_name() {
        return reservation_name;
    }

    public String getReservation_date() {
        return reservation_date;
    }

    public String getReservation_time() {
        return reservation_time;
    }

    public String getPic() {
        return pic;
    }
}
