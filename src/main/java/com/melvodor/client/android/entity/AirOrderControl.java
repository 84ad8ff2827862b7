/*
 * Serializable order record with public fields, a control-all flag and a list of Air entries, each
 * entry starting from fixed default settings.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

public class AirOrderControl implements Serializable {

    public boolean highLight;        //定时器是否亮灯
    public String order_id;
    public String begin_time;
    public String end_time;
    public String location_name;
    public String reserve_hours;      // 用电时长
    public String reserve_air_names;  // 房间名称
    public String order_no;
    public String order_status;  // 订单状态
    public String total_amount;
    public String pay_time;

    public String fname;
    public String nick_name;        //会员名称
    public String real_name;
    public String company_id;
    public String member_id;
    public String login_name;       //会员登陆名

    public boolean is_control_all;  // 是否启用总控，true是总控
    public String order_transaction_id;

    public List<Air> air_list;

    /**
     * Non-static inner class, so serializing an Air also writes its hidden enclosing
     * AirOrderControl; both classes therefore need to stay Serializable.
     */
    public class Air implements Serializable {
        public String type;
        public String set_power;
        public int set_tep;
        public String set_fun;
        public String air_conditioner_name;
        public String air_conditioner_no;
        public String house_id;
        public String houseno;

        /**
         * A new Air starts with set_power "00", set_tep 26 and set_fun "03", and these values hold
         * until a field is overwritten.
         */
        public Air(){
            set_power = "00";
            set_tep = 26;
            set_fun = "03";
        }
    }
}
