package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a meeting room's calendar and the times booked that day.
 */
public class MeetingDate implements Serializable {
	private String date;
	private String dateStatus;
	private List<MeetingTime> timeList;

	public String getDate() {
		return date;
	}

	public String getDateStatus() {
		return dateStatus;
	}

	public List<MeetingTime> getTimeList() {
		return timeList;
	}
}
