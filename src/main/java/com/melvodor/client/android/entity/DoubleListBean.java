/*
 * Pairs a title and an int type with a list of DoubleListType entries. These are set either all at
 * once through the three-argument constructor or field by field after the no-argument one.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class DoubleListBean {

	private String title;
	private List<DoubleListType> type_list;
	private int type;

	public DoubleListBean(List<DoubleListType> type_list, int type, String title) {
		this.type_list = type_list;
		this.type = type;
		this.title = title;
	}

	/**
	 * Leaves title and type_list null and type at 0 until the setters run.
	 */
	public DoubleListBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<DoubleListType> getType_list() {
		return type_list;
	}

	public void setType_list(List<DoubleListType> type_list) {
		this.type_list = type_list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
