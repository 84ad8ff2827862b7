/*
 * Holds one circle post with the same author, text, media, like and reply fields as Feed, with
 * these differences: the avatar is photo rather than icon, the like flag is is_like rather than
 * islike, there is no top flag, and it adds share content and a share URL. is_like, like_count and
 * reply_count have setters.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One circle post with its likes and replies.
 */
public class FeedDetail {
	private String id;
	private String member_id;
	private String name;
	private String photo;
	private String post_name;
	private String enterprise_name;
	private String content;
	private String create_time;
	private String location;
	private String group_id;
	private String imgs;
	private String imgs_thumbnails;
	private String imgs_thumbnails_scale;
	private String video_url;
	private String video_img;
	private String video_scale;
	private String voice_path;
	private String voice_time;
	private String share_object;
	/**
	 * share_content and share_url are extra to Feed, which has only share_object.
	 */
	private String share_content;
	private String share_url;
	private int is_like; //1 赞了
	private int like_count;
	private int reply_count;
	/**
	 * The getters return these lists themselves, not copies, so a change made through them alters
	 * this object. Both lists are null until filled.
	 */
	private List<Like> likelist;
	private List<Reply> replylist;

	public String getId() {
		return id;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPost_name() {
		return post_name;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getLocation() {
		return location;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getImgs() {
		return imgs;
	}

	public String getImgs_thumbnails() {
		return imgs_thumbnails;
	}

	public String getImgs_thumbnails_scale() {
		return imgs_thumbnails_scale;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getVideo_img() {
		return video_img;
	}

	public String getVideo_scale() {
		return video_scale;
	}

	public String getVoice_path() {
		return voice_path;
	}

	public String getVoice_time() {
		return voice_time;
	}

	public String getShare_object() {
		return share_object;
	}

	public String getShare_content() {
		return share_content;
	}

	public String getShare_url() {
		return share_url;
	}

	public int getIs_like() {
		return is_like;
	}

	/**
	 * Setting is_like leaves like_count unchanged, so a like toggle must set both.
	 */
	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getReply_count() {
		return reply_count;
	}

	/**
	 * setReply_count does not touch replylist, so adding a reply means updating the count and the
	 * list separately.
	 */
	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public List<Like> getLikelist() {
		return likelist;
	}

	public List<Reply> getReplylist() {
		return replylist;
	}
}
