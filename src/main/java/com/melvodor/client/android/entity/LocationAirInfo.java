/*
 * Serializable tree of air-conditioner booking data: each location holds floors, and each floor
 * holds per-room entries with price and a select flag. Top-level fields carry the server time, the
 * price text and a mode code.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

public class LocationAirInfo implements Serializable {
    public String server_time; // 服务器时间
    /**
     *价格为点数
     */
    public String price_desc;//格式化好的点数字符串
    /**
     * Raw int, so an unknown code passes through with no validation.
     */
    public int is_super;//is_super 0:不是重点学校并且是平时模式 1:平时模式并且是重点学校 2：周末模式
    public List<Location> location_data;

    /**
     * Non-static inner classes keep a reference to their LocationAirInfo, so serializing one also
     * serializes the enclosing object.
     */
    public class Location implements Serializable {
        public String location_id;//地址编号
        public String location_name;//地址名称
        public int weekend_reserve_type;//weekend_reserve_type 0:可约 >0 对应1~7天,不可约，表示当天有部分时段是非周末时段，就能约，同时反馈下需要约非周末时段，否则约不了
        public List<Floor> floor_list;  //获得宿舍楼
    }

    public class Floor implements Serializable {
        public String floor_id;//宿舍楼编号
        public String fname;//宿舍名称
        public List<HouseAir> house_air_conditioner_list;
    }

    public class HouseAir implements Serializable {
        public String house_id;
        public String name;
        public String price;
        public String type;
        /**
         * Defaults to false and is held on the object, so a UI can toggle it without touching the
         * other fields.
         */
        public boolean select;
    }
}
