/*
 * Holds one enterprise member as read-only text: id, name, photo, job, signs and an admin flag. It
 * is Serializable, so any field added must be serializable too.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * A member of an enterprise.
 */
public class EnterpriseMemberEntity implements Serializable {
	private String id;
	private String name;
	private String photo;
	private String job;
	private String signs;
	private String is_admin; //1 管理员

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getJob() {
		return job;
	}

	public String getSigns() {
		return signs;
	}

	public String getIs_admin() {
		return is_admin;
	}
}
