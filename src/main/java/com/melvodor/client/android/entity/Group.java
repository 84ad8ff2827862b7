/*
 * Holds one circle group: id, name, icon, intro and member count as text, plus an original and a
 * real price as doubles that read 0.0 when unset.
 */
package com.melvodor.client.android.entity;

/**
 * A circle group.
 */
public class Group {
	private String id;
	private String name;
	private String icon;
	private String intro;
	private String member_count;
	private double original_price;
	private double real_price;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntro() {
		return intro;
	}

	public String getMember_count() {
		return member_count;
	}

	public double getOriginal_price() {
		return original_price;
	}

	public double getReal_price() {
		return real_price;
	}
}
