package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * A booked span of a meeting room, in hours.
 */
public class MeetingTime implements Serializable {
	private int start;
	private int end;

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
