package com.melvodor.client.android.entity;

/**
 * A supporting member; only the avatar is shown.
 */
public class MemberEntity {
	private String img;

	public String getImg() {
		return img;
	}
}
