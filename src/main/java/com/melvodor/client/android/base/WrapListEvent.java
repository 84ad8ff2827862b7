package com.melvodor.client.android.base;

import java.util.List;

/**
 * An event carrying a list; each subclass gives one kind of list its own type on the bus.
 */
public class WrapListEvent<T> extends BaseEvent {

	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
