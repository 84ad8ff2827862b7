/*
 * Holds a manager or member contact record (name, ids, signature, phone login, photo, post name)
 * as private Strings with getter/setter pairs. It has no logic beyond storage.
 */
package com.melvodor.client.android.entity;

public class ManagerEntity {

	/**
	 * One declaration holds all seven fields, with doc comments placed between names. Each comment
	 * applies to the field name that follows it.
	 */
	private String member_name,
	/** 会员id */
	member_id, hx_username,
	/** 签名 */
	signs,
	/** 会员手机号 */
	login_name,
	/** 会员头像 */
	photo,post_name;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	/**
	 * Returns the stored username as is, with no fallback when it is unset.
	 */
	public String getHx_username() {
		return hx_username;
	}

	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}

	public String getSigns() {
		return signs;
	}

	public void setSigns(String signs) {
		this.signs = signs;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getPost_name() {
		return post_name;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
