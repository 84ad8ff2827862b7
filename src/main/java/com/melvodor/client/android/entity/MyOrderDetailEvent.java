package com.melvodor.client.android.entity;

/**
 * The detail of a space order, parsed from the order detail reply.
 */
public class MyOrderDetailEvent {
	private String name;
	private String phone;
	private String enterStaffCount;
	private String startTime;
	private MakershowProject makershowProject;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEnterStaffCount() {
		return enterStaffCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public MakershowProject getMakershowProject() {
		return makershowProject;
	}

	/**
	 * The project the order was made for.
	 */
	public static class MakershowProject {
		private String state;
		private String project_field;
		private String name;
		private String intro;

		public String getState() {
			return state;
		}

		public String getProject_field() {
			return project_field;
		}

		public String getName() {
			return name;
		}

		public String getIntro() {
			return intro;
		}
	}
}
