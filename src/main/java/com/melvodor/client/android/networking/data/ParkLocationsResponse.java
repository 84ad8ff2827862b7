/*
 * Gson model for the parking location list. getComposedPriceOption sends the first entry's
 * location_id as the location_id query parameter.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ParkLocationsResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<ParkLocation> data;

    public static class ParkLocation {

        public String location_id;
        public String name;
    }
}
