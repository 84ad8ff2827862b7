/*
 * Holds one album photo record: id, image strings, two thumbnail variants and a creation date, all
 * as private Strings with plain accessors. No value is parsed or checked.
 */
package com.melvodor.client.android.entity;

public class MemberAlbum {

	/**
	 * Four String fields share one declaration; each is null until set.
	 */
	private String id, imgs, imgs_thumbnails, imgs_thumbnails_scale;
	private String create_date;

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getImgs_thumbnails_scale() {
		return imgs_thumbnails_scale;
	}

	public void setImgs_thumbnails_scale(String imgs_thumbnails_scale) {
		this.imgs_thumbnails_scale = imgs_thumbnails_scale;
	}

	public String getImgs_thumbnails() {
		return imgs_thumbnails;
	}

	public void setImgs_thumbnails(String imgs_thumbnails) {
		this.imgs_thumbnails = imgs_thumbnails;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
