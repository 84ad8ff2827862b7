package com.melvodor.client.android.entity;

/**
 * A phone contact matched against the members: those who have joined and those who have not.
 */
public class Contact {
	private String member_id;
	private String member_name;
	private String remark;
	private String photo;
	private String is_like; //1 已关注

	public String getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getRemark() {
		return remark;
	}

	public String getPhoto() {
		return photo;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}
}
