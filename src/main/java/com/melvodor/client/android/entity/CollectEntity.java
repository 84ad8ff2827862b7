package com.melvodor.client.android.entity;

/**
 * One favourite of the member. fav_type says what ref_id points at (activities_data, show_member,
 * crowdsource_reward, enterprise, enterprise_detail_show).
 */
public class CollectEntity {
	private String ref_id;
	private String fav_type;
	private String title;
	private String pic;
	private String source;
	private String create_date;
	private String enterprise_id;

	public String getRef_id() {
		return ref_id;
	}

	public String getFav_type() {
		return fav_type;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getSource() {
		return source;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}
}
