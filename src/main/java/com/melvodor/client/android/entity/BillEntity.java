/*
 * Plain bill record with public fields and no logic. status, order_status and
 * use_enterprise_wallet are ints that read 0 when never set, and the rest are Strings that read
 * null.
 */
package com.melvodor.client.android.entity;

public class BillEntity {

    public String pic;
    public String typename;
    public String price;
    public String type;
    public String get_in_time;
    public String cycle_month;
    public String deposit;
    public String tenancy;
    public int status;
    public int order_status;
    public int use_enterprise_wallet;
    public String bill_id;
    public String start_date;
    public String houseno;
    public String end_date;
    public String order_tency;    // 租期

    public String lodging_name;
    public String total_amount;
}
