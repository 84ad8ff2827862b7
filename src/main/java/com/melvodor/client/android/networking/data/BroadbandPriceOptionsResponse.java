/*
 * Gson model for broadband price options: a room space label plus a list of period choices with
 * their total prices.
 */
package com.melvodor.client.android.networking.data;

import com.melvodor.client.android.util.PriceFormatter;

import java.util.List;

public class BroadbandPriceOptionsResponse {

    public String code;
    public String msg;
    public PriceOptionsInfo data;
    public String timestamp;

    public static class PriceOptionsInfo {

        public String room_space;
        public List<BroadbandPriceOption> list;

        public static class BroadbandPriceOption {

            public int periods;
            public Double totalPrice;
            public String name;

            /**
             * Formats totalPrice as it is, without multiplying by periods as the parking option
             * does. A null totalPrice is passed straight to PriceFormatter.text.
             */
            public String getTotalPriceText(){
                return PriceFormatter.text(totalPrice);
            }
        }
    }
}
