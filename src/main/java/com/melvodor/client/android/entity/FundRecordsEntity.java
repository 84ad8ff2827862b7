package com.melvodor.client.android.entity;

/**
 * One support given: date, amount and note.
 */
public class FundRecordsEntity {
	private String create_date;
	private String fund;
	private String remark;

	public String getCreate_date() {
		return create_date;
	}

	public String getFund() {
		return fund;
	}

	public String getRemark() {
		return remark;
	}
}
