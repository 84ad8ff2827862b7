/*
 * Holds one activity entry's details as plain fields with getters and setters. All fields are
 * strings except expiration_time, which is an int.
 */
package com.melvodor.client.android.entity;

public class EnterpreneurshipInfo {

	private String desc; // 描述
	private String img; // 图片
	private String location; // 地址
	private String to_email; // 发送邮箱
	/**
	 * begin_time, end_time and closing_time are strings, and no order among them is checked here,
	 * so a closing time before the start is not rejected.
	 */
	private String begin_time; // 比赛开始时间
	private String end_time; // 比赛结束时间
	private String closing_time; // 报名截止时间
	/**
	 * entered_money is a string, so a fee must be parsed before any arithmetic.
	 */
	private String entered_money; // 报名费用
	private String organized; // 组织
	/**
	 * As an int it defaults to 0 when never set, while the string time fields default to null; its
	 * unit is not defined here.
	 */
	private int expiration_time; // 过期时间

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTo_email() {
		return to_email;
	}

	public void setTo_email(String to_email) {
		this.to_email = to_email;
	}

	public String getEntered_money() {
		return entered_money;
	}

	public void setEntered_money(String entered_money) {
		this.entered_money = entered_money;
	}

	public int getExpiration_time() {
		return expiration_time;
	}

	public void setExpiration_time(int expiration_time) {
		this.expiration_time = expiration_time;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getOrganized() {
		return organized;
	}

	public void setOrganized(String organized) {
		this.organized = organized;
	}

	public String getClosing_time() {
		return closing_time;
	}

	public void setClosing_time(String closing_time) {
		this.closing_time = closing_time;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

}
