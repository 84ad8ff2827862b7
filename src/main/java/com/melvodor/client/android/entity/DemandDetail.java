/*
 * Holds the full detail of one crowdsourcing demand: description texts, icon and share link,
 * publish and end times, enrollment count, price, time needed, contact, company and publishing
 * member id. It also holds int codes for team, project type, status and enrollment. Every field is
 * private with a getter, and none has a setter.
 */
package com.melvodor.client.android.entity;

/**
 * A crowdsourcing demand's detail.
 */
public class DemandDetail {
	private String title;
	private String describe;
	private String detail_describe;
	private String icon;
	private String shareUrl;
	/**
	 * type is text while the other codes are ints, so it needs string comparison.
	 */
	private String type;
	private String pub_time;
	private String end_time;
	private String enrollment_num;
	private String price;
	private String need_time;
	private String contact;
	private String company_name;
	private String member_id;
	private int is_team;
	private int pub_project_type;
	private int status;
	/**
	 * Both enrollment codes are ints that read 0 when not filled.
	 */
	private int is_enrollment;
	private int enroll_status;

	public String getTitle() {
		return title;
	}

	public String getDescribe() {
		return describe;
	}

	public String getDetail_describe() {
		return detail_describe;
	}

	public String getIcon() {
		return icon;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getType() {
		return type;
	}

	public String getPub_time() {
		return pub_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getEnrollment_num() {
		return enrollment_num;
	}

	public String getPrice() {
		return price;
	}

	public String getNeed_time() {
		return need_time;
	}

	public String getContact() {
		return contact;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public int getIs_team() {
		return is_team;
	}

	public int getPub_project_type() {
		return pub_project_type;
	}

	public int getStatus() {
		return status;
	}

	public int getIs_enrollment() {
		return is_enrollment;
	}

	public int getEnroll_status() {
		return enroll_status;
	}
}
