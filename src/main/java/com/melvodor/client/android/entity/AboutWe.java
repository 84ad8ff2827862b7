/*
 * Plain data holder, extending BaseEvent, for one record with company, contact, location, coupon,
 * rating and service fields, most of them kept as strings behind getter and setter pairs named
 * exactly after the fields. Nested values are a ProductCategory list, two Coupon objects and one
 * instance of the inner class Special. No accessor converts, validates or copies anything: each
 * getter hands back the stored reference and each setter overwrites it. Every field is null, or
 * zero for the one int, until it is set.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

import java.util.List;

public class AboutWe extends BaseEvent {

    /**
     * Numeric-looking values such as lat, distance, coupon_count and pro_inventory are stored as
     * text, so callers must parse them before any arithmetic and must handle null or non-numeric
     * content themselves.
     */
    private String company_address;
    private String item_list;
    private String company_picture;
    private String del_flag;
    private String company_detail;
    private String password;
    private String city;
    private String id;
    private String email;
    private String is_activation;
    private String name;
    private String login_name;
    private String create_time;
    private String province;
    private String role;
    /**
     * This is the only field that starts with a capital letter. Its accessors are still named
     * getInvite_code and setInvite_code, so any mapping by field name must use this exact
     * spelling.
     */
    private String Invite_code;
    private String company_overview;
    private String lat;
    private String zone;
    private String main_item;
    private String phone;
    private String linkmans;
    private String distance;
    private String label_names;
    private String new_is_delivery;
    private String pro_inventory;
    private String coupon_count;
    private String is_favorite;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are visible
     * through this object.
     */
    public List<ProductCategory> getEnterprise_product_category_list() {
        return enterprise_product_category_list;
    }

    public void setEnterprise_product_category_list(List<ProductCategory> enterprise_product_category_list) {
        this.enterprise_product_category_list = enterprise_product_category_list;
    }

    /**
     * Null until setEnterprise_product_category_list runs; no empty list is created by default.
     */
    private List<ProductCategory> enterprise_product_category_list;
    public String getFacilitator_synopsis() {
        return facilitator_synopsis;
    }

    public void setFacilitator_synopsis(String facilitator_synopsis) {
        this.facilitator_synopsis = facilitator_synopsis;
    }

    private String facilitator_synopsis;

    public String getLabel_names() {
        return label_names;
    }

    public void setLabel_names(String label_names) {
        this.label_names = label_names;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(String coupon_count) {
        this.coupon_count = coupon_count;
    }

    /**
     * coupon_max and coupon are separate Coupon references, and setting one leaves the other
     * untouched.
     */
    public Coupon getCoupon_max() {
        return coupon_max;
    }

    public void setCoupon_max(Coupon coupon_max) {
        this.coupon_max = coupon_max;
    }

    private Coupon coupon_max;

    public String getNew_is_delivery() {
        return new_is_delivery;
    }

    public void setNew_is_delivery(String new_is_delivery) {
        this.new_is_delivery = new_is_delivery;
    }

    public String getPro_inventory() {
        return pro_inventory;
    }

    public void setPro_inventory(String pro_inventory) {
        this.pro_inventory = pro_inventory;
    }

    /**
     * is_favorite, like new_is_delivery, is_activation and del_flag, is a String rather than a
     * boolean, so callers compare text and must handle null.
     */
    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getService_agreement_url() {
        return service_agreement_url;
    }

    public void setService_agreement_url(String service_agreement_url) {
        this.service_agreement_url = service_agreement_url;
    }

    /**
     * Stored exactly as given; nothing here checks that it is well formed or prefixes it with any
     * of Config's bases.
     */
    private String service_agreement_url;

    public String getMember_card_service_id() {
        return member_card_service_id;
    }

    public void setMember_card_service_id(String member_card_service_id) {
        this.member_card_service_id = member_card_service_id;
    }

    private String member_card_service_id;

    private String transfer_tel;
    private String lng;
    private String imgs;     //图片

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    private Coupon coupon;

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * This is the only primitive in the outer class, so it reads 0 rather than null when never
     * set, and an unset count cannot be told apart from a real zero.
     */
    private int comment_count;

    public Special getSpecial_service() {
        return special_service;
    }

    public void setSpecial_service(Special special_service) {
        this.special_service = special_service;
    }

    /**
     * Holds an instance of the inner class Special and is null until setSpecial_service is called.
     */
    private Special special_service;


    /**
     * Non-static inner class: each instance carries a hidden reference to an enclosing AboutWe.
     * Outside this class it has to be created as outer.new Special() and cannot be built without
     * an outer instance.
     */
    public class Special {
        /**
         * service_id is declared above the accessors and the other four fields below them; all
         * five are plain strings with no defaults.
         */
        private String service_id;

        public String getService_id() {
            return service_id;
        }

        public void setService_id(String service_id) {
            this.service_id = service_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getIs_ydbg() {
            return is_ydbg;
        }

        public void setIs_ydbg(String is_ydbg) {
            this.is_ydbg = is_ydbg;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getReserve_receive_tel() {
            return reserve_receive_tel;
        }

        public void setReserve_receive_tel(String reserve_receive_tel) {
            this.reserve_receive_tel = reserve_receive_tel;
        }

        private String product_name;
        private String is_ydbg;
        private String remarks;
        private String reserve_receive_tel;
    }

    /**
     * imgs is one String, not a list, and nothing here splits it into separate entries.
     */
    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    /**
     * distance holds whatever text was set; nothing here computes it from lat and lng.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTransfer_tel() {
        return transfer_tel;
    }

    public void setTransfer_tel(String transfer_tel) {
        this.transfer_tel = transfer_tel;
    }

    public String getMain_item() {
        return main_item;
    }

    public void setMain_item(String main_item) {
        this.main_item = main_item;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkmans() {
        return linkmans;
    }

    public void setLinkmans(String linkmans) {
        this.linkmans = linkmans;
    }


    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    /**
     * item_list is a single String, separate from the typed enterprise_product_category_list.
     */
    public String getItem_list() {
        return item_list;
    }

    public void setItem_list(String item_list) {
        this.item_list = item_list;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCompany_picture() {
        return company_picture;
    }

    public void setCompany_picture(String company_picture) {
        this.company_picture = company_picture;
    }

    public String getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }

    public String getCompany_detail() {
        return company_detail;
    }

    public void setCompany_detail(String company_detail) {
        this.company_detail = company_detail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIs_activation() {
        return is_activation;
    }

    public void setIs_activation(String is_activation) {
        this.is_activation = is_activation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompany_overview() {
        return company_overview;
    }

    public void setCompany_overview(String company_overview) {
        this.company_overview = company_overview;
    }

    public String getInvite_code() {
        return Invite_code;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no this qualifier
     * and still writes the field.
     */
    public void setInvite_code(String invite_code) {
        Invite_code = invite_code;
    }

    /**
     * lat and lng are separate strings with separate setters, and nothing here keeps them in step,
     * so a caller changing one should set the other too.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
