package com.melvodor.client.android.entity;

/**
 * A tag that can be chosen in the tag dialog.
 */
public class ItemTagEntity {
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
