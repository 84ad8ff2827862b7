package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * One recommended person, an element of the list the recommend request returns from the
 * uploaded contacts. The list is passed on in an Intent, so this class is Serializable.
 */
public class RecommendContact implements Serializable {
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
