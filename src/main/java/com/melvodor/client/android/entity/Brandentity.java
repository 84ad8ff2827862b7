/*
 * Read-only record of a brand listing: id, name, url, category, address, distance, a recommend
 * flag and share url and content. Every field is a String with only a getter, so values come from
 * whatever fills the fields directly.
 */
package com.melvodor.client.android.entity;

public class Brandentity {
	private String id;
	private String name;
	private String url;
	private String category;
	private String address;
	/**
	 * Kept as text, so it must be parsed before it is used to sort or compare.
	 */
	private String distance;
	private String recommend; //1 推荐
	private String enterprise_share_url;
	private String enterprise_share_content;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getEnterprise_share_url() {
		return enterprise_share_url;
	}

	public String getEnterprise_share_content() {
		return enterprise_share_content;
	}
}
