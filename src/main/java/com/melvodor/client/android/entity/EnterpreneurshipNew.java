package com.melvodor.client.android.entity;

/**
 * One entry in the entrepreneurship news list.
 */
public class EnterpreneurshipNew {
	private String id;
	private String content;
	private String create_date;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_date() {
		return create_date;
	}
}
