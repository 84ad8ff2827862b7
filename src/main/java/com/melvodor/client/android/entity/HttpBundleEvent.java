/*
 * Event that carries an Android Bundle as its payload, on top of whatever BaseEvent provides.
 */
package com.melvodor.client.android.entity;

import android.os.Bundle;

import com.melvodor.client.android.base.BaseEvent;

public class HttpBundleEvent extends BaseEvent {

	/**
	 * Fixed serial version id, so the serialized form stays stable.
	 */
	private static final long serialVersionUID = 4710239421702912468L;
	
	public Bundle bundle;

}
