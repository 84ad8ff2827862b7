/*
 * Plain order record with public String fields and no accessors or logic. Times, hours and amounts
 * are all text, and every field starts null.
 */
package com.melvodor.client.android.entity;

public class AirOrder {

    public String order_id;
    public String begin_time;
    public String end_time;
    public String location_name;
    public String reserve_hours;      // 用电时长
    public String reserve_air_names;  // 房间名称
    public String order_no;
    public String order_status;  // 订单状态

    public String total_amount;
    public String fmt_Reserve_time;
    public String pay_time;
    public String is_allow_cancel;

    public String fname;
    public String member_id;
    public String nick_name;
    public String real_name;
    public String company_id;
}
