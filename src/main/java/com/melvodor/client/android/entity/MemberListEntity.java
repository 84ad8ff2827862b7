package com.melvodor.client.android.entity;

/**
 * A member who signed up for an event.
 */
public class MemberListEntity {
	private String member_id;
	private String name;
	private String photo;
	private String signs;

	public String getMember_id() {
		return member_id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSigns() {
		return signs;
	}
}
