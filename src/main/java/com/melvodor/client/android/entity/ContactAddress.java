package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * The contact and address an order is delivered to. Passed between screens as a Serializable
 * extra.
 */
public class ContactAddress implements Serializable {
	private String member_receiving_address_id;
	private String contact_name;
	private String contact_number;
	private String contact_detail_address;

	public String getMember_receiving_address_id() {
		return member_receiving_address_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_number() {
		return contact_number;
	}

	public String getContact_detail_address() {
		return contact_detail_address;
	}
}
