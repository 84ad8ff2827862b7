/*
 * Holds one crowdsourcing demand for list rows: text fields for id, title, content, icon, price
 * and time needed, and int codes for project type, status, team and level. icon is public as well
 * as behind a getter, and there are no setters.
 */
package com.melvodor.client.android.entity;

/**
 * A crowdsourcing demand in the lists.
 */
public class Demand {
	private String id;
	private String title;
	private String content;
	public String icon;
	private String price;
	private String need_time;
	private int pub_project_type;
	private int status;
	private int is_team;
	private int level;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	public String getPrice() {
		return price;
	}

	public String getNeed_time() {
		return need_time;
	}

	public int getPub_project_type() {
		return pub_project_type;
	}

	public int getStatus() {
		return status;
	}

	public int getIs_team() {
		return is_team;
	}

	public int getLevel() {
		return level;
	}
}
