/*
 * Data for one scattered room row, read by ScatteredRoomViewHolder.
 */
package com.melvodor.client.android.ui.map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class RoomInfo {
    String id;
    String name;
    String location_name;
    Double rent_unit_price;
    String img;
    String label;
    String house_name;

    Double area;
    String floor_name;
    String abusiness;
    String regional_name;
    Integer house_type;

    /**
     * Parses label as a JSON string array, e.g. ["a","b"] gives two entries; a null field or JSON
     * null gives an empty list, so callers never receive null.
     */
    List<String> getLabels() {
        if (label == null) {
            return new ArrayList<>();
        }
        Type listTypeToken = new TypeToken<List<String>>() {
        }.getType();
        List<String> labels = new Gson().fromJson(label, listTypeToken);
        return labels == null ? new ArrayList<>() : labels;
    }

}
