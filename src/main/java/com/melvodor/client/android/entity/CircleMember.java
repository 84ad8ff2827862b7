/*
 * Holds one member as listed in a circle: id, name, photo, sign text and chat username, plus a
 * follow flag, which is the only field with a setter.
 */
package com.melvodor.client.android.entity;

public class CircleMember {
	private String id;
	private String name;
	private String photo;
	private String sign;
	private String hx_username;
	private int isAttention; //1 已关注

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSign() {
		return sign;
	}

	public String getHx_username() {
		return hx_username;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
}
