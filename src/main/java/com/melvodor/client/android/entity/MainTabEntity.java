package com.melvodor.client.android.entity;

/**
 * A tab of the main screen: its name and the icons shown unselected and selected.
 */
public class MainTabEntity {
	private String name;
	private String url;
	private String selectUrl;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getSelectUrl() {
		return selectUrl;
	}
}
