/*
 * Gson model for the user's broadband subscriptions, each with its amount, period label, month
 * count and space name.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class MyBroadbandsResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<BroadbandCard> data;

    public static class BroadbandCard {

        public double broadband_total_amount;
        public String periods_name;
        public int broadband_months;
        public String id;
        public String space_name;
        public String create_time;

        /**
         * Uses Double.toString formatting, so 120 becomes "120.0" and amounts of ten million or
         * more appear in exponent form, unlike the PriceFormatter text used elsewhere.
         */
        public String getTotalPrice(){
            return String.valueOf(broadband_total_amount);
        }
    }
}
