/*
 * Gson model for the parking price type list. getComposedPriceOption sends the first type's id as
 * type_id.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ParkPriceTypeResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<ParkPriceType> data;

    public static class ParkPriceType {

        public String id;
        public String create_time;
        public String update_time;
        public String name;
    }
}
