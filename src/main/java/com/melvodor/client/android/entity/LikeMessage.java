/*
 * Holds one "like" notification: who liked, whose content, when, images, content text and a
 * share-link flag, all as private Strings with plain accessors. No field is converted or checked,
 * so null and empty values pass through.
 */
package com.melvodor.client.android.entity;

public class LikeMessage {
	private String id;
	private String img;
	private String like_pic;
	private String like_name;
	private String my_name;
	private String like_date;
	private String content;
	private String like_member_id;
	/**
	 * A String flag, not a boolean; callers compare its text themselves.
	 */
	private String is_share_link;

	/**
	 * Returns the raw string, with no default value when it is unset.
	 */
	public String getIs_share_link() {
		return is_share_link;
	}

	public void setIs_share_link(String is_share_link) {
		this.is_share_link = is_share_link;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLike_pic() {
		return like_pic;
	}

	public void setLike_pic(String like_pic) {
		this.like_pic = like_pic;
	}

	public String getLike_name() {
		return like_name;
	}

	public void setLike_name(String like_name) {
		this.like_name = like_name;
	}

	public String getMy_name() {
		return my_name;
	}

	public void setMy_name(String my_name) {
		this.my_name = my_name;
	}

	public String getLike_date() {
		return like_date;
	}

	public void setLike_date(String like_date) {
		this.like_date = like_date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the liker's member id as stored; null if the source omitted it.
	 */
	public String getLike_member_id() {
		return like_member_id;
	}

	public void setLike_member_id(String like_member_id) {
		this.like_member_id = like_member_id;
	
	}

}
