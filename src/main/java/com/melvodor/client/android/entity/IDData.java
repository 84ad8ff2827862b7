package com.melvodor.client.android.entity;

/**
 * The three category ids (level 1, 2 and 3) of one chosen service.
 */
public class IDData {
	private String item_id1;
	private String item_id2;
	private String item_id3;

	public IDData(String item_id1, String item_id2, String item_id3) {
		this.item_id1 = item_id1;
		this.item_id2 = item_id2;
		this.item_id3 = item_id3;
	}

	public String getItem_id1() {
		return item_id1;
	}

	public String getItem_id2() {
		return item_id2;
	}

	public String getItem_id3() {
		return item_id3;
	}
}
