package com.melvodor.client.android.entity;

/**
 * A delivery method offered in the product filter.
 */
public class DeliveryEntity {
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
