/*
 * Holds one coupon's fields as strings, plus two values set locally: a selection flag and a
 * discount amount. compareTo orders coupons by that discount amount, so sorting a list of them
 * puts the smallest discountMoney first.
 */
package com.melvodor.client.android.entity;

public class Coupon implements Comparable<Coupon> {
	private String id;
	/**
	 * full_use_money and coupon_denomination are strings, so comparing an order total with them
	 * needs parsing first.
	 */
	private String full_use_money;// 满多少才能用
	private String coupon_name;
	private String coupon_type;// 区分点币券和优惠劵
	private String coupon_denomination;// 券面额
	private String enterprise_id;// 企业id
	private String enterprise_name;// 企业名称
	private String company_picture;// 企业图片
	private String discount;// 券的折扣

	private String give_begin_time;// 获得时间
	private String give_end_time;// 到期时间
	private String use_begin_time;// 使用开始时间
	private String use_end_time;// 使用结束时间
	private String has_got;// 是否已经领取了
	private String has_use;// 是否已经使用

	/**
	 * Defaults to false, and only setIs_select changes it.
	 */
	private boolean is_select;// 是否已经选择

	/**
	 * The only numeric field and the sort key for compareTo. It defaults to 0.0, so coupons that
	 * were never given a value compare as equal to each other.
	 */
	private double discountMoney;

	public String getHas_use() {
		return has_use;
	}

	public void setHas_use(String has_use) {
		this.has_use = has_use;
	}

	public String getUse_begin_time() {
		return use_begin_time;
	}

	public void setUse_begin_time(String use_begin_time) {
		this.use_begin_time = use_begin_time;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getGive_begin_time() {
		return give_begin_time;
	}

	public void setGive_begin_time(String give_begin_time) {
		this.give_begin_time = give_begin_time;
	}

	public double getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(double discountMoney) {
		this.discountMoney = discountMoney;
	}

	public boolean isIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

	public String getUse_end_time() {
		return use_end_time;
	}

	public void setUse_end_time(String use_end_time) {
		this.use_end_time = use_end_time;
	}

	public String getHas_got() {
		return has_got;
	}

	public void setHas_got(String has_got) {
		this.has_got = has_got;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public String getCoupon_denomination() {
		return coupon_denomination;
	}

	public void setCoupon_denomination(String coupon_denomination) {
		this.coupon_denomination = coupon_denomination;
	}

	public String getFull_use_money() {
		return full_use_money;
	}

	public void setFull_use_money(String full_use_money) {
		this.full_use_money = full_use_money;
	}

	public String getGive_end_time() {
		return give_end_time;
	}

	public void setGive_end_time(String give_end_time) {
		this.give_end_time = give_end_time;
	}

	public String getCompany_picture() {
		return company_picture;
	}

	public void setCompany_picture(String company_picture) {
		this.company_picture = company_picture;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public void setEnterprise_name(String enterprise_name) {
		this.enterprise_name = enterprise_name;
	}

	/**
	 * Compares discountMoney with plain < and >. For example, 5.0 against 8.0 gives -1, 8.0
	 * against 5.0 gives 1, and equal amounts give 0. If either side is NaN, both tests fail and it
	 * returns 0. Passing null as another throws NullPointerException at getDiscountMoney.
	 */
	@Override
	public int compareTo(Coupon another) {
		return discountMoney < another.getDiscountMoney() ? -1 : discountMoney > another.getDiscountMoney() ? 1 : 0;
	}

}
