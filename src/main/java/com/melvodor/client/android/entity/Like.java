/*
 * Holds one liker's member id and nickname. Unlike most entities here, both fields have setters,
 * so callers can fill the object as well as read it.
 */
package com.melvodor.client.android.entity;

/**
 * A member who liked a post.
 */
public class Like {
	private String member_id;
	private String nick_name;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
