package com.melvodor.client.android.ui.address;

/**
 * One region of any level (province, city, county or street) as the region list returns it. The id
 * is the key sent to fetch the level below.
 */
public class AddressInfo {
	private String id;
	private String fullname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
}
