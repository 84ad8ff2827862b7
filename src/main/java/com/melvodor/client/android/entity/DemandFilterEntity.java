package com.melvodor.client.android.entity;

/**
 * An option in the filter lists: id, name and whether it is selected.
 */
public class DemandFilterEntity {
	private String id;
	public String name;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
