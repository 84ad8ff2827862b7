/*
 * Holds one set of product and service listings: search keywords, service recommendations, today's
 * hot products, coupons and one set of function images. Service entries nest an EnterpriseData
 * whose hot_pro_list holds HotListData, so data runs from ProductEntity to ServiceData to
 * EnterpriseData to HotListData. The keyword, hot and coupon lists are flat. Every leaf value is a
 * String, so prices, counts, flags and times are never parsed or checked here, and any field never
 * set stays null.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * All seven nested types are non-static inner classes, so code that builds one with new needs an
 * enclosing ProductEntity, as in entity.new HotData(). Each such instance keeps a hidden reference
 * to that outer object.
 */
public class ProductEntity {

    /**
     * Each SearchData holds only a title string, so the list's order is the only ordering
     * information the keywords carry.
     */
    private List<SearchData> search_box_key_word;
    /**
     * Only this list leads to nested data: each ServiceData may carry an EnterpriseData with its
     * own hot_pro_list.
     */
    private List<ServiceData> service_recommendation_list;
    /**
     * Flat list of HotData entries; unlike HotListData, these carry the enterprise id and name
     * directly rather than through an EnterpriseData.
     */
    private List<HotData> hot_today_pro;
    private List<CouponData> coupon_list;//优惠券
    /**
     * A single FunctionsData object rather than a list; getFunctions returns null until it is set,
     * so callers must check before reading its images.
     */
    private FunctionsData functions;

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this entity for every later reader.
     */
    public List<SearchData> getSearch_box_key_word() {
        return search_box_key_word;
    }

    /**
     * Keeps the caller's list reference, as do the other list setters, so later edits to that list
     * show through the getter; passing null clears the field.
     */
    public void setSearch_box_key_word(List<SearchData> search_box_key_word) {
        this.search_box_key_word = search_box_key_word;
    }

    public List<ServiceData> getService_recommendation_list() {
        return service_recommendation_list;
    }

    public void setService_recommendation_list(List<ServiceData> service_recommendation_list) {
        this.service_recommendation_list = service_recommendation_list;
    }

    public List<HotData> getHot_today_pro() {
        return hot_today_pro;
    }

    public void setHot_today_pro(List<HotData> hot_today_pro) {
        this.hot_today_pro = hot_today_pro;
    }

    public List<CouponData> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(List<CouponData> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public FunctionsData getFunctions() {
        return functions;
    }

    public void setFunctions(FunctionsData functions) {
        this.functions = functions;
    }

    /**
     * Five independent image strings; no field depends on another, and any of them can be null.
     */
    public class FunctionsData {

        private String channel_img;
        private String all_type_img;
        private String crowdsource_img;
        private String crowdsourcereward_img;
        private String enterprise_img;

        public String getChannel_img() {
            return channel_img;
        }

        public void setChannel_img(String channel_img) {
            this.channel_img = channel_img;
        }

        public String getAll_type_img() {
            return all_type_img;
        }

        public void setAll_type_img(String all_type_img) {
            this.all_type_img = all_type_img;
        }

        public String getCrowdsource_img() {
            return crowdsource_img;
        }

        public void setCrowdsource_img(String crowdsource_img) {
            this.crowdsource_img = crowdsource_img;
        }

        public String getCrowdsourcereward_img() {
            return crowdsourcereward_img;
        }

        public void setCrowdsourcereward_img(String crowdsourcereward_img) {
            this.crowdsourcereward_img = crowdsourcereward_img;
        }

        public String getEnterprise_img() {
            return enterprise_img;
        }

        public void setEnterprise_img(String enterprise_img) {
            this.enterprise_img = enterprise_img;
        }
    }

    public class SearchData{
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One recommended service entry. enterprise_id appears both here and inside enterprise_info,
     * and nothing in this class keeps the two copies equal, so a change to one does not update the
     * other.
     */
    public class ServiceData{

       private String enterprise_id;
        private String title;
        private String content_id;
        /**
         * style and content_type are free strings; nothing here limits them to a fixed set of
         * values.
         */
        private String style;
        private String subtitle;
        private String img;
        private String content_type;
        private String url;
        /**
         * Null until set, so callers reading hot_pro_list must check both this reference and the
         * list inside it.
         */
        private EnterpriseData enterprise_info;

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent_id() {
            return content_id;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public EnterpriseData getEnterprise_info() {
            return enterprise_info;
        }

        public void setEnterprise_info(EnterpriseData enterprise_info) {
            this.enterprise_info = enterprise_info;
        }
    }

    /**
     * Enterprise data nested under a ServiceData, with its own list of hot products.
     */
    public class EnterpriseData{
        private String enterprise_id;
        private String enterprise_name;
        private String company_picture;
        private String label_name;//标签名称
        /**
         * comment_num and recommend are Strings, so counting or sorting by them needs parsing, and
         * the caller must handle null or non-numeric values.
         */
        private String comment_num;
        private String recommend;

        /**
         * Third level of nesting: HotListData entries are reached only through
         * ServiceData.enterprise_info.
         */
        private List<HotListData> hot_pro_list;

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }


        public String getLabel_name() {
            return label_name;
        }

        public void setLabel_name(String label_name) {
            this.label_name = label_name;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public List<HotListData> getHot_pro_list() {
            return hot_pro_list;
        }

        public void setHot_pro_list(List<HotListData> hot_pro_list) {
            this.hot_pro_list = hot_pro_list;
        }
    }

    /**
     * A hot product listed under an enterprise. It carries a specification price and an old
     * specification price instead of HotData's single price, and buy_num instead of total_buy_num,
     * so code that shows both types in one view must map the fields.
     */
    public class HotListData{

       private String product_id;
        private String product_name;
        /**
         * Both prices are text, so showing a markdown means parsing each: "80" and "100" give a
         * difference of 20, while a null or non-numeric value breaks that arithmetic.
         */
        private String specification_price;
        private String specification_old_price;
        private String pic;
        private String comment_num;
        private String buy_num;
        /**
         * is_fight is a String flag here and in HotData; this class does not check its values.
         */
        private String is_fight;

        public String getIs_fight() {
            return is_fight;
        }

        public void setIs_fight(String is_fight) {
            this.is_fight = is_fight;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getSpecification_price() {
            return specification_price;
        }

        public void setSpecification_price(String specification_price) {
            this.specification_price = specification_price;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public void setBuy_num(String buy_num) {
            this.buy_num = buy_num;
        }

        public String getSpecification_old_price() {
            return specification_old_price;
        }

        public void setSpecification_old_price(String specification_old_price) {
            this.specification_old_price = specification_old_price;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }
    }


    /**
     * Today's hot product entry; unlike HotListData, it names its enterprise directly through
     * enterprise_id and enterprise_name.
     */
    public class HotData{

        private String product_id;
        private String product_name;
        /**
         * A single price string; unlike HotListData, there is no old price to compare against.
         */
        private String price;
        private String pic;
        private String enterprise_id;
        private String enterprise_name;
        /**
         * total_buy_num is a String here, while ProductsAndService holds an int of the same name.
         * Moving a value across needs Integer.parseInt, which throws NumberFormatException on null
         * or non-numeric text.
         */
        private String total_buy_num;
        private String description;
        private String today_hot_sell_title;//今日热卖标题
        private String is_fight;

        public String getIs_fight() {
            return is_fight;
        }

        public void setIs_fight(String is_fight) {
            this.is_fight = is_fight;
        }

        public String getToday_hot_sell_title() {
            return today_hot_sell_title;
        }

        public void setToday_hot_sell_title(String today_hot_sell_title) {
            this.today_hot_sell_title = today_hot_sell_title;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getTotal_buy_num() {
            return total_buy_num;
        }

        public void setTotal_buy_num(String total_buy_num) {
            this.total_buy_num = total_buy_num;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }
    }

    /**
     * One coupon entry with both a denomination and a discount field; nothing here ties either one
     * to coupon_type, so whoever reads coupon_type decides which amount applies.
     */
    public class CouponData{

        private String coupon_id;
        private String coupon_name;
        private String coupon_type;
        /**
         * Amounts are text, so comparing full_use_money against an order total, say "100" against
         * 120.0, needs parsing first, and parsing fails on null.
         */
        private String coupon_denomination;//面额 金额
        private String discount;
        private String enterprise_id;
        private String company_picture;
        /**
         * An end time kept as raw text; any expiry comparison must parse it in whatever format the
         * source sends.
         */
        private String give_end_time;//发放结束时间
        private String full_use_money;//满使用金额

        public String getFull_use_money() {
            return full_use_money;
        }

        public void setFull_use_money(String full_use_money) {
            this.full_use_money = full_use_money;
        }

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public String getCoupon_type() {
            return coupon_type;
        }

        public void setCoupon_type(String coupon_type) {
            this.coupon_type = coupon_type;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        public String getCoupon_denomination() {
            return coupon_denomination;
        }

        public void setCoupon_denomination(String coupon_denomination) {
            this.coupon_denomination = coupon_denomination;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getGive_end_time() {
            return give_end_time;
        }

        public void setGive_end_time(String give_end_time) {
            this.give_end_time = give_end_time;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }
    }
}
