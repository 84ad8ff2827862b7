package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One kind of room a space offers. type "0" to "3" picks the icon; "3" is a meeting room.
 * Only the first price is shown.
 */
public class SpaceHouseType {
    private String type; // 3 会议室
    private String typename;
    private String totalUsable; // 剩余数量
    private List<Price> prices;

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getTotalUsable() {
        return totalUsable;
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * One price and its unit, for example "元/月".
     */
    public static class Price {
        private String price;
        private String unit;

        public String getPrice() {
            return price;
        }

        public String getUnit() {
            return unit;
        }
    }
}
