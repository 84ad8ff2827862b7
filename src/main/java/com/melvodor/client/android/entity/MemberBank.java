package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * The bank card bound to the member. Passed between screens as a Serializable extra.
 */
public class MemberBank implements Serializable {
	private String bank;
	private String type;
	private String card_no;

	public String getBank() {
		return bank;
	}

	public String getType() {
		return type;
	}

	public String getCard_no() {
		return card_no;
	}
}
