/*
 * Carries one product's display data, selection state and purchase rules, as a subclass of
 * BaseEvent. Besides name, price, picture and description, it holds the chosen count, the
 * inventory, a chosen specification and the full specification list, both typed
 * ProductDetailEntity.Specification. Int fields start at 0, the boolean at false and every String
 * at null. No method checks, derives or links any value.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

import java.util.List;

public class ProductsAndService extends BaseEvent {

    /**
     * An int flag, while the other is_ fields in this class are Strings, so compare this one
     * numerically and the others as text.
     */
    private int is_use_member_price;//是否使用会员价
    /**
     * select_count is an int and sel_num a String; setting one does not change the other, so code
     * that uses both must keep them in step.
     */
    private int select_count;//选择的数量
    private String point;
    private String product_type;
    private String id;
    private String pic;
    private String price;
    private String pay_type;
    private String description;
    private String name;

    /**
     * Minimum prices as text; the setters accept any string, including null, so parse them before
     * doing arithmetic.
     */
    private String specification_price_min;//最小规格价格
    private String specification_old_price_min;

    private String is_need_receiving_address;//判断是否需要收货地址
    /**
     * Defaults to false; nothing here sets it in response to pro_inventory.
     */
    private boolean change_inventory;
    /**
     * There is no bound check: setSelect_count accepts any int, so a count of 5 against an
     * inventory of 3, or a negative count, is stored unchanged unless the caller compares them
     * first.
     */
    private int pro_inventory;//选择商品的库存
    private String sel_num;


    /**
     * An int here, while ProductEntity.HotData keeps total_buy_num as a String.
     */
    private int total_buy_num;
    private String enterprise_id;
    private String is_allow_buy;//商品活动是否能够购买
    /**
     * Begin and end times are raw strings, so deciding whether now falls inside the window
     * requires parsing both; is_limited_time_buy and is_allow_buy are not derived from them.
     */
    private String limited_end_time;//商品活动结束时间
    private String limited_begin_time;//商品活动开始时间
    private String is_limited_time_buy;//商品活动是否是限时活动

    private String is_fight;

    /**
     * The chosen specification is stored separately from specification_list; nothing checks that
     * it is one of the list's entries or that the list is non-null.
     */
    private ProductDetailEntity.Specification specification;
    private List<ProductDetailEntity.Specification> specification_list;
    private String is_detail;

    public String getIs_fight() {
        return is_fight;
    }

    public void setIs_fight(String is_fight) {
        this.is_fight = is_fight;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getSpecification_price_min() {
        return specification_price_min;
    }

    public void setSpecification_price_min(String specification_price_min) {
        this.specification_price_min = specification_price_min;
    }

    public String getSpecification_old_price_min() {
        return specification_old_price_min;
    }

    public void setSpecification_old_price_min(String specification_old_price_min) {
        this.specification_old_price_min = specification_old_price_min;
    }

    public String getSel_num() {
        return sel_num;
    }

    public void setSel_num(String sel_num) {
        this.sel_num = sel_num;
    }

    public ProductDetailEntity.Specification getSpecification() {
        return specification;
    }

    public void setSpecification(ProductDetailEntity.Specification specification) {
        this.specification = specification;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ProductDetailEntity.Specification> getSpecification_list() {
        return specification_list;
    }

    public void setSpecification_list(List<ProductDetailEntity.Specification> specification_list) {
        this.specification_list = specification_list;
    }

    public String getIs_detail() {
        return is_detail;
    }

    public void setIs_detail(String is_detail) {
        this.is_detail = is_detail;
    }

    public String getIs_need_receiving_address() {
        return is_need_receiving_address;
    }

    public void setIs_need_receiving_address(String is_need_receiving_address) {
        this.is_need_receiving_address = is_need_receiving_address;
    }

    /**
     * Follows the boolean getter naming, so JavaBeans introspection sees a property named
     * change_inventory.
     */
    public boolean isChange_inventory() {
        return change_inventory;
    }

    public void setChange_inventory(boolean change_inventory) {
        this.change_inventory = change_inventory;
    }

    public int getPro_inventory() {
        return pro_inventory;
    }

    public void setPro_inventory(int pro_inventory) {
        this.pro_inventory = pro_inventory;
    }

    public int getTotal_buy_num() {
        return total_buy_num;
    }

    public void setTotal_buy_num(int total_buy_num) {
        this.total_buy_num = total_buy_num;
    }

    public String getLimited_end_time() {
        return limited_end_time;
    }

    public void setLimited_end_time(String limited_end_time) {
        this.limited_end_time = limited_end_time;
    }

    public String getIs_limited_time_buy() {
        return is_limited_time_buy;
    }

    public void setIs_limited_time_buy(String is_limited_time_buy) {
        this.is_limited_time_buy = is_limited_time_buy;
    }

    public String getLimited_begin_time() {
        return limited_begin_time;
    }

    public void setLimited_begin_time(String limited_begin_time) {
        this.limited_begin_time = limited_begin_time;
    }

    public String getIs_allow_buy() {
        return is_allow_buy;
    }

    public void setIs_allow_buy(String is_allow_buy) {
        this.is_allow_buy = is_allow_buy;
    }


    public int getIs_use_member_price() {
        return is_use_member_price;
    }

    public void setIs_use_member_price(int is_use_member_price) {
        this.is_use_member_price = is_use_member_price;
    }

    public int getSelect_count() {
        return select_count;
    }

    public void setSelect_count(int select_count) {
        this.select_count = select_count;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
