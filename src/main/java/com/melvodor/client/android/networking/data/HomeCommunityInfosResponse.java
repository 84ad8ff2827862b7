/*
 * Gson model for a list of community records. The snake_case field names match the server's JSON
 * keys directly, because Gson maps keys to field names by default.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class HomeCommunityInfosResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<HomeCommunityInfo> data;

    public static class HomeCommunityInfo {

        public String id;
        public String create_time;
        public String update_time;
        public String create_by;
        public String update_by;
        public Integer del_flag;
        public Integer status;
        public String remarks;
        public String location_no;
        public String name;
        public String city_id;
        public String city_name;
        public String regional_id;
        public String regional_name;
        public String abusiness_circle_id;
        public String abusiness_circle_name;
        public String pic;
        public String environment_img;
        public String address;
        /**
         * longitude, latitude and coordinate are strings, so they must be parsed before any
         * numeric or map use.
         */
        public String longitude;
        public String latitude;
        public String coordinate;
        public String sort;
        /**
         * min_price is the only price field and is a boxed Double, so it is null when the key is
         * absent. Likewise del_flag, status and location_type are boxed Integers that may be null.
         */
        public Double min_price;
        public String brand_id;
        public String brief_introduction;
        public String community_introduction;
        public String detailed_introduction;
        public String matching_info;
        public String ovulive_company_id;
        public String ovulive_company_name;
        public String ovulive_sign_party_a;
        public Integer location_type;
    }
}
