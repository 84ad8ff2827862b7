package com.melvodor.client.android.entity;

/**
 * A campaign (event) in the lists. The list adapters read the fields directly.
 */
public class Compaign {
	private String id;
	public String title;
	public String url;
	public String type;
	public String campaignType;
	public String count;
	public String day;
	public String month;
	public String description;
	public String applyLimit;
	public String isHot; //1 热门
	public String startDate;
	public String endDate;
	private String address;
	private String registration_fee;
	private int active_status; //0 报名中 1 已结束
	private String color;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getAddress() {
		return address;
	}

	public String getRegistration_fee() {
		return registration_fee;
	}

	public int getActive_status() {
		return active_status;
	}

	public String getColor() {
		return color;
	}

	/**
	 * The category label shown on the campaign's badge.
	 */
	public String getShowCampaignType() {
		return campaignType;
	}
}
