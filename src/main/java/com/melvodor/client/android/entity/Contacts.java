package com.melvodor.client.android.entity;

/**
 * A contact picked from the phone's address book: its name and phone numbers.
 */
public class Contacts {
	private String name;
	private String[] tel;

	public void setName(String name) {
		this.name = name;
	}

	public String[] getTel() {
		return tel;
	}

	public void setTel(String[] tel) {
		this.tel = tel;
	}
}
