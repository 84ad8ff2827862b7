package com.melvodor.client.android.networking.data;

import java.util.List;

public class HomeStyleInfosResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<HomeStyleInfo> data;

    /**
     * The money and size fields are Double and stay null when missing; unboxing them without a
     * check throws NullPointerException.
     */
    public static class HomeStyleInfo {

        public String id;
        public String create_time;
        public String update_time;
        public String create_by;
        public String update_by;
        public Integer del_flag;
        public String name;
        public String img;
        public String brief_introduction;
        public String panorama_url;
        public String orientation;
        public String location_id;
        public String location_name;
        public Double rent_price;
        public Double property_fee;
        public String floor_plan_img;
        public Double area;
        public String space_type;
        public Integer max_person_num;
    }
}
