package com.melvodor.client.android.entity;

/**
 * An impression left by supporters and how many gave it.
 */
public class Impression {
	private String content;
	private String count;

	public String getContent() {
		return content;
	}

	public String getCount() {
		return count;
	}
}
