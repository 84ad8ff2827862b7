/*
 * Holds one campaign row as strings with only getters; id and typeName are also public, so they
 * can be read or written directly as well as through getId and getTypeName. Dates, count and
 * amount stay as text, so they must be parsed before any ordering or arithmetic.
 */
package com.melvodor.client.android.entity;

/**
 * One campaign in the member's own lists (published, joined, or event orders).
 */
public class CampaignEntity {
	public String id;
	public String typeName;
	private String title;
	private String image;
	private String date;
	private String endDate;
	private String applyEndDate;
	private String count;
	private String auditFlag;
	private String actual_amount;
	private String order_status;

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getApplyEndDate() {
		return applyEndDate;
	}

	public String getCount() {
		return count;
	}

	public String getAuditFlag() {
		return auditFlag;
	}

	public String getActual_amount() {
		return actual_amount;
	}

	public String getOrder_status() {
		return order_status;
	}
}
