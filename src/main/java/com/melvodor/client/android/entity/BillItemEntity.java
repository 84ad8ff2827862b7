/*
 * Holds one bill's details as plain string fields, each with a getter and setter and no logic
 * between them. It implements Serializable but declares no serialVersionUID, so Java computes one
 * from the class shape, and adding or removing a field changes it.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * 新账单item
 * 
 */
public class BillItemEntity implements Serializable {

	/**
	 * Every field is a String, amounts and times included, so any arithmetic or date comparison
	 * must parse first and must handle a null left by a value that was never set.
	 */
	private String bill_id;// 账单编号
	private String location_name;// 工位名称
	private String begin_time;// 起租时间
	private String end_time;// 到期时间
	private String confirm_amount;// 账单金额
	/**
	 * Holds a string rather than a boolean, and nothing here checks which values it may take.
	 */
	private String is_pay;// 账单状态
	private String room_names;// 房间名称
	private String monthly_rent;// 月租金
	private String deposit_price;// 押金

	public String getBill_id() {
		return bill_id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getConfirm_amount() {
		return confirm_amount;
	}

	public void setConfirm_amount(String confirm_amount) {
		this.confirm_amount = confirm_amount;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}

	public String getRoom_names() {
		return room_names;
	}

	public void setRoom_names(String room_names) {
		this.room_names = room_names;
	}

	public String getMonthly_rent() {
		return monthly_rent;
	}

	public void setMonthly_rent(String monthly_rent) {
		this.monthly_rent = monthly_rent;
	}

	public String getDeposit_price() {
		return deposit_price;
	}

	public void setDeposit_price(String deposit_price) {
		this.deposit_price = deposit_price;
	}

}
