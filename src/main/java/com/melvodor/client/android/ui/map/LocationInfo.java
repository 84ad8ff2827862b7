/*
 * Data for one map location; its coordinates are strings that RoomLocationInfoViewModel parses
 * into numbers.
 */
package com.melvodor.client.android.ui.map;

class LocationInfo{
    String id;
    String name;
    String city_id;

    String longitude;
    String latitude;

    Integer houseCount;
    Integer roomTypeCount;
    Integer location_type;
    Double min_price;
    String pic;
}
