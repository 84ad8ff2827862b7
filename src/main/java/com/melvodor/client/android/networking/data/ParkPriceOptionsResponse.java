/*
 * Gson model for parking price options, each tied to a location and price type with a unit price
 * and a period count.
 */
package com.melvodor.client.android.networking.data;

import com.melvodor.client.android.util.PriceFormatter;

import java.util.List;

public class ParkPriceOptionsResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<ParkPriceOption> data;

    public static class ParkPriceOption {

        public int periods;
        public String type_id;
        public String name;
        public Double price;
        public String discount;
        public String location_id;

        /**
         * Multiplies the unit price by periods before formatting; for example, price 150.0 with
         * periods 3 gives 450.0. price is unboxed, so a null price throws NullPointerException.
         */
        public String getTotalPriceText(){
            Double totalPrice = price * periods;
            return PriceFormatter.text(totalPrice);
        }
    }
}
