/*
 * Pairs a prize type code with one nested LuckyDetail that carries fields for every prize kind
 * side by side: amount, coupon fields, text, image and two links.
 */
package com.melvodor.client.android.entity;

/**
 * The prize of a lucky draw. type is "1" for cash, "2" for a coupon and "3" for a blessing.
 */
public class RedPacketEntity {
    /**
     * A string, not an int, so callers must compare it with "1", "2" or "3" as text.
     */
    private String type; // 1-现金红包   2-优惠券红包  3-祝福红包
    private LuckyDetail lucky_detail;

    public String getType() {
        return type;
    }

    public LuckyDetail getLucky_detail() {
        return lucky_detail;
    }

    /**
     * Static nested, so it can be created without a RedPacketEntity instance; its amounts are
     * strings, so any arithmetic needs parsing first.
     */
    public static class LuckyDetail {
        private String log_id;
        private String amount;
        private String text;
        private String coupon_amount;
        private String coupon_name;
        private String img;
        private String share_url;
        private String topic_url;

        public String getLog_id() {
            return log_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getText() {
            return text;
        }

        public String getCoupon_amount() {
            return coupon_amount;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getImg() {
            return img;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getTopic_url() {
            return topic_url;
        }
    }
}
