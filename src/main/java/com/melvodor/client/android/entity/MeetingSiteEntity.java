/*
 * Groups a city's meeting-room places with a link that describes their use. Each Location carries
 * a select flag that callers can change, for marking a chosen place.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A city and the places in it that have meeting rooms.
 */
public class MeetingSiteEntity {
	private String city_name;
	private String use_describe_url;
	private List<Location> location_list;

	public static class Location {
		private String location_id;
		private String location_name;
		/**
		 * Not part of the received data. It starts as false, and only setSelect changes it, so
		 * nothing here keeps just one Location selected.
		 */
		private boolean select;

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public String getLocation_id() {
			return location_id;
		}

		public String getLocation_name() {
			return location_name;
		}
	}


	public String getCity_name() {
		return city_name;
	}

	public String getUse_describe_url() {
		return use_describe_url;
	}

	public List<Location> getLocation_list() {
		return location_list;
	}
}
