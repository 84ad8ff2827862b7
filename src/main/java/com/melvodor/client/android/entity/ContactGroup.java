package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A group of contacts in the contact list. type "1" holds those who have joined, "2" those who
 * have not.
 */
public class ContactGroup {
	private String type;
	private List<Contact> list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Contact> getList() {
		return list;
	}

	public void setList(List<Contact> list) {
		this.list = list;
	}
}
