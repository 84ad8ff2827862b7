package com.melvodor.client.android.entity;

/**
 * A supporter's comment on a show entry.
 */
public class Comment {
	private String memberName;
	private String memberPic;
	private String comment;

	public String getMemberName() {
		return memberName;
	}

	public String getMemberPic() {
		return memberPic;
	}

	public String getComment() {
		return comment;
	}
}
