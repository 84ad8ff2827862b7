/*
 * Holds a product order: status flags, delivery contact, merchant, product lines, coupon, amounts,
 * payment and review, with Product, Coupon and Comment as nested types. Status, flags and pay_type
 * are string codes compared as text, while the three amounts are doubles. Nothing in the class
 * assigns a field, so an instance holds only what it was filled with.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One product order, mapped by Gson from the order detail request's data object. The amounts
 * are numbers, so the coupon's share can be worked out from them.
 */
public class ProductOrderDetail {
    private String order_id;
    private String order_no;
    /**
     * order_status is text, so compare it with equals against "0", "1" or "2". Null matches none
     * of them.
     */
    private String order_status; // 0未付款，1已付款，2已关闭
    /**
     * is_refund, is_write_off and is_comment are separate string flags. Each is read on its own,
     * and null matches no listed code.
     */
    private String is_refund; // 1 已退款
    private String is_write_off; // 0 未使用 1 已使用
    private String is_comment; // 0 未评价
    private String contact_name;
    private String contact_number;
    private String contact_detail_address;
    private String enterprise_id;
    private String enterprise_name;
    private String company_picture;
    private String linkmans; // 商家电话
    private List<Product> product_list;
    private Coupon coupon;
    /**
     * Unlike OrderDetail, these amounts are doubles, so they can be used in arithmetic without
     * parsing. An unset amount reads as 0.0.
     */
    private double total_amount;
    private double deduction_amount; // 积分抵扣
    private double favorable_amount; // 实付金额
    /**
     * pay_type is a string here but an int in OrderDetail, so the two classes cannot share
     * comparison code.
     */
    private String pay_type;
    private String create_time;
    private String remarks;
    private Comment comment;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public String getIs_write_off() {
        return is_write_off;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getContact_detail_address() {
        return contact_detail_address;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public String getCompany_picture() {
        return company_picture;
    }

    public String getLinkmans() {
        return linkmans;
    }

    public List<Product> getProduct_list() {
        return product_list;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public double getDeduction_amount() {
        return deduction_amount;
    }

    public double getFavorable_amount() {
        return favorable_amount;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * One product line of the order.
     */
    public static class Product {
        private String pro_name;
        private int buy_num;
        /**
         * No arithmetic links total_price to buy_num here; both are kept exactly as received.
         */
        private String total_price;

        public String getPro_name() {
            return pro_name;
        }

        public int getBuy_num() {
            return buy_num;
        }

        public String getTotal_price() {
            return total_price;
        }
    }

    /**
     * The coupon used on the order.
     */
    public static class Coupon {
        /**
         * All four coupon values are text, including the money amounts, so arithmetic on them
         * needs parsing first.
         */
        private String coupon_type; // 类型：1满减，2折扣
        private String full_use_money;
        private String coupon_denomination;
        private String discount;

        public String getCoupon_type() {
            return coupon_type;
        }

        public String getFull_use_money() {
            return full_use_money;
        }

        public String getCoupon_denomination() {
            return coupon_denomination;
        }

        public String getDiscount() {
            return discount;
        }
    }

    /**
     * The buyer's review of the order.
     */
    public static class Comment {
        private String comment_id;
        private String nick_name;
        private String photo;
        /**
         * A double, so a level can hold a fraction such as 4.5, unlike the int level in
         * OrderDetail.Comment.
         */
        private double comment_level;
        private String create_time;
        private String content;
        private String enterprise_reply;
        /**
         * Comma-separated like the other imgs fields. An empty value still splits into one empty
         * entry.
         */
        private String imgs; // 以逗号分隔

        public String getComment_id() {
            return comment_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPhoto() {
            return photo;
        }

        public double getComment_level() {
            return comment_level;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public String getEnterprise_reply() {
            return enterprise_reply;
        }

        public String getImgs() {
            return imgs;
        }
    }
}
