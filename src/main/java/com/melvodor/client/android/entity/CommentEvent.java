/*
 * Carries one event comment as four text fields (url, nickname, time and content), each read
 * through a getter, with no setters.
 */
package com.melvodor.client.android.entity;

/**
 * One comment on an event.
 */
public class CommentEvent {
	private String url;
	private String nickname;
	private String time;
	private String content;

	public String getUrl() {
		return url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
