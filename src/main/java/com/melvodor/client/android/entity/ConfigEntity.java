package com.melvodor.client.android.entity;

/**
 * A selectable option (id and name) in the filter lists and dialogs.
 */
public class ConfigEntity {
	private String id;
	private String name;
	public boolean select;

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

	/**
	 * Flips the selection.
	 */
	public void reversalState() {
		select = !select;
	}
}
