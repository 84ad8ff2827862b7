/*
 * Holds one post in a circle feed: author fields, text, time and place, and the group. It also
 * holds media (images with thumbnails and scales, a video with cover and scale, a voice clip with
 * its length), a shared object, top and like flags, counts, and lists of likes and replies. Only
 * islike and like_count have setters.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A post in the circle feeds. Image lists are comma-separated; scales are "width*height".
 */
public class Feed {
	private String id;
	private String member_id;
	private String name;
	private String icon;
	private String post_name;
	private String enterprise_name;
	private String content;
	private String create_time;
	private String location;
	private String group_id;
	private String imgs;
	private String imgs_thumbnails;
	/**
	 * Each scale splits on '*' into width and height, e.g. "300*200" gives width 300 and height
	 * 200. The values stay text until parsed.
	 */
	private String imgs_thumbnails_scale;
	private String video_url;
	private String video_img;
	private String video_scale;
	private String voice_path;
	private String voice_time;
	private String share_object;
	private int is_top; //1 置顶
	private int islike; //1 赞了
	/**
	 * like_count is kept apart from likelist, so it is not the list's size and the two can differ.
	 */
	private int like_count;
	private int reply_count;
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

	public String getIcon() {
		return icon;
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

	public int getIs_top() {
		return is_top;
	}

	public int getIslike() {
		return islike;
	}

	/**
	 * A caller toggling a like sets both islike and like_count, since neither setter touches the
	 * other.
	 */
	public void setIslike(int islike) {
		this.islike = islike;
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

	public List<Like> getLikelist() {
		return likelist;
	}

	public List<Reply> getReplylist() {
		return replylist;
	}
}
