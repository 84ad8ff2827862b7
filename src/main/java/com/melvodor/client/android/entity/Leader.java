/*
 * Serializable record of an organiser or company: id, picture URL, item names, name and overview,
 * all as private Strings with getter/setter pairs. It has no logic beyond storing values.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

public class Leader implements Serializable {
	/**
	 * Several fields share one declaration; each is a separate String that defaults to null.
	 */
	private String id, company_picture, item_names;
	private String name, company_overview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany_picture() {
		return company_picture;
	}

	public void setCompany_picture(String company_picture) {
		this.company_picture = company_picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



	/**
	 * Returns the stored string as is; any splitting of the names is left to the caller.
	 */
	public String getItem_names() {
		return item_names;
	}

	public void setItem_names(String item_names) {
		this.item_names = item_names;
	}

	public String getCompany_overview() {
		return company_overview;
	}

	public void setCompany_overview(String company_overview) {
		this.company_overview = company_overview;
	}
}
