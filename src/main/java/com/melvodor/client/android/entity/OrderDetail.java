/*
 * Holds a retail order: delivery contact, merchant, product lines, amounts, payment, shipments,
 * status and review, with Product, Logistics and Comment as nested types. distribution_type,
 * pay_type and order_status are ints and compare with ==, while order_type and is_comment are
 * strings and need equals. Nothing in the class assigns a field, so an instance keeps whatever it
 * was filled with.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One retail order, mapped by Gson from the order detail request's data object. Amounts are
 * numeric strings; the codes distribution_type, pay_type and order_status are numbers.
 */
public class OrderDetail {
    /**
     * Being an int, an unset value stays at Java's default 0, which is the same as the first
     * listed code. An absent value therefore cannot be told apart from that code.
     */
    private int distribution_type; // 0 无 1 物流配货 2 自提
    private String contact_name;
    private String contact_number;
    private String contact_detail_address;
    private String order_type; // 1 拼团
    private String order_id;
    private String order_no;
    private String enterprise_id;
    private String enterprise_name;
    private String phone; // 商家电话
    private List<Product> product_list;
    /**
     * Both amounts are text, so any arithmetic on them needs parsing first, and parsing fails on a
     * null or empty value.
     */
    private String total_amount; // 商品总额
    private Coupon coupon;
    private String favorable_amount; // 实付金额
    private String remarks;
    /**
     * As with distribution_type, an unset pay_type reads as 0, the first listed code.
     */
    private int pay_type; // 0 微信 1 支付宝 3 个人钱包 7 银联
    private String create_time;
    /**
     * This is a list, so one order can have several shipments, each with its own company and
     * tracking number.
     */
    private List<Logistics> logistics;
    /**
     * An unset order_status also reads as 0, the first listed state.
     */
    private int order_status; // 0 待支付 1 已完成 2 已关闭 3 待发货 4 待收货
    /**
     * This is ready-made text, not a number, so it can be shown as it is but would need parsing
     * before it could be counted down.
     */
    private String count_down_time_desc; // 自动关闭剩余时间
    /**
     * Compare as text, for example "1".equals(getIs_comment()). Null or any other value is not the
     * listed code.
     */
    private String is_comment; // 1 已评价
    private Comment comment;

    public int getDistribution_type() {
        return distribution_type;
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

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public String getPhone() {
        return phone;
    }

    public List<Product> getProduct_list() {
        return product_list;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public String getFavorable_amount() {
        return favorable_amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<Logistics> getLogistics() {
        return logistics;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getCount_down_time_desc() {
        return count_down_time_desc;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * One product line of the order.
     */
    public static class Product {
        private String pic;
        private String product_name;
        private String specification_name;
        private int buy_num;
        private String price; // 单价

        public String getPic() {
            return pic;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getSpecification_name() {
            return specification_name;
        }

        public int getBuy_num() {
            return buy_num;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * One shipment of the order.
     */
    public static class Logistics {
        private String logistics_company_name;
        private String logistics_num;

        public String getLogistics_company_name() {
            return logistics_company_name;
        }

        public String getLogistics_num() {
            return logistics_num;
        }
    }

    /**
     * The buyer's review of the order.
     */
    public static class Comment {
        private String comment_id;
        private String nick_name;
        private String photo;
        private String create_time;
        private String content;
        /**
         * Splitting imgs on "," gives the picture list: "a.jpg,b.jpg" yields two entries, but an
         * empty string still yields one empty entry.
         */
        private String imgs; // 以逗号分隔
        private String enterprise_reply;
        /**
         * This level is an int, while ProductOrderDetail.Comment keeps its level as a double.
         */
        private int comment_level;
        /**
         * Each Specification holds only the name of a specification that the reviewed purchase
         * covered.
         */
        private List<Specification> product_specification_list;

        public String getComment_id() {
            return comment_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public String getImgs() {
            return imgs;
        }

        public String getEnterprise_reply() {
            return enterprise_reply;
        }

        public int getComment_level() {
            return comment_level;
        }

        public List<Specification> getProduct_specification_list() {
            return product_specification_list;
        }

        public static class Specification {
            private String pro_specification_name;

            public String getPro_specification_name() {
                return pro_specification_name;
            }
        }
    }
}
