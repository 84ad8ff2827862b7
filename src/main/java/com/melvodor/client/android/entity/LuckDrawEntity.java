/*
 * Serializable lucky-draw coupon result with coupon, enterprise and prize fields, each with a
 * getter/setter pair. Earlier fields are public and later ones private, so some values can be
 * reached directly and others only through accessors.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

public class LuckDrawEntity implements Serializable {

    /**
     * Primitive double, so it reads 0.0 when it is unset rather than null.
     */
    public double full_use_money;
    /**
     * Boxed Integer, so it can be null; unboxing the getter's result into an int would then throw
     * NullPointerException.
     */
    public Integer coupon_type;
    public String coupon_name;
    public String enterprise_name;
    /**
     * The amount is kept as a String, unlike the double above, so callers parse it if they need a
     * number.
     */
    public String amount;
    public String use_end_time;

    public double getFull_use_money() {
        return full_use_money;
    }

    public void setFull_use_money(double full_use_money) {
        this.full_use_money = full_use_money;
    }

    public Integer getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(Integer coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public void setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUse_end_time() {
        return use_end_time;
    }

    public void setUse_end_time(String use_end_time) {
        this.use_end_time = use_end_time;
    }

    /**
     * Returns the raw string flag; the class does not interpret it.
     */
    public String getIs_prize_winning() {
        return is_prize_winning;
    }

    public void setIs_prize_winning(String is_prize_winning) {
        this.is_prize_winning = is_prize_winning;
    }

    public String getBusiness_flag() {
        return business_flag;
    }

    public void setBusiness_flag(String business_flag) {
        this.business_flag = business_flag;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    /**
     * Declared after the accessors that use them, which Java allows; these are private, unlike the
     * public fields above.
     */
    private String is_prize_winning;
    private String business_flag;
    private String coupon_id;
    private String enterprise_id;
}
