package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A meeting room, or a booking of one. Passed to the detail screen as a Serializable extra.
 * start, end and useDur are hours as text.
 */
public class Meeting implements Serializable {
	private String meetId;
	private String meetName;
	private String holdNum;
	private String device;
	private String remark;
	private String start;
	private String end;
	private String useDur;
	private String useDate;
	private String useStatus;
	private String meetReserveId;
	private List<MeetingDate> dateList;

	public String getMeetId() {
		return meetId;
	}

	public String getMeetName() {
		return meetName;
	}

	public String getHoldNum() {
		return holdNum;
	}

	public String getDevice() {
		return device;
	}

	public String getRemark() {
		return remark;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getUseDur() {
		return useDur;
	}

	public String getUseDate() {
		return useDate;
	}

	public String getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}

	public String getMeetReserveId() {
		return meetReserveId;
	}

	public List<MeetingDate> getDateList() {
		return dateList;
	}
}
