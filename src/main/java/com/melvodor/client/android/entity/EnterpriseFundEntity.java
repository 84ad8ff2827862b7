package com.melvodor.client.android.entity;

/**
 * One supporter of an enterprise and the fund given.
 */
public class EnterpriseFundEntity {
	private String memberName;
	private String pic;
	private String fund;

	public String getMemberName() {
		return memberName;
	}

	public String getPic() {
		return pic;
	}

	public String getFund() {
		return fund;
	}
}
