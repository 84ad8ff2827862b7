package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One page of supporter comments: the comments under "data" and the overall count under
 * "totalCount".
 */
public class CommentsData {
	private List<Comment> data;
	private int totalCount;

	public List<Comment> getData() {
		return data;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
