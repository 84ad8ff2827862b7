package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A service category. Categories nest three levels deep through data.
 */
public class Facilitator {
	private String id;
	private String name;
	private String com_cont;
	private List<Facilitator> data;
	private boolean select;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCom_cont() {
		return com_cont;
	}

	public List<Facilitator> getData() {
		return data;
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
	public void toggle() {
		select = !select;
	}
}
