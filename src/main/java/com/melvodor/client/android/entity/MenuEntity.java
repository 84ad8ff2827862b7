/*
 * Describes one menu entry: its label, local and remote icon, category and jump target. Every
 * field except categoryName has a setter, so an entry can be changed after it is built.
 */
package com.melvodor.client.android.entity;

/**
 * An entry of the function menu. The key names are also those the saved menu is written with.
 */
public class MenuEntity {
	private String name;
	private String icon;
	private String httpicon;
	private String categoryName;
	private String categoryId;
	/**
	 * isAdd is a string code, not a boolean, so compare it as text, for example
	 * "1".equals(getIsAdd()). A null value matches no code.
	 */
	private String isAdd; //1 已添加
	private String pageJump;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHttpicon() {
		return httpicon;
	}

	public void setHttpicon(String httpicon) {
		this.httpicon = httpicon;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * categoryId has a setter but categoryName does not, so an edited entry can change its
	 * category id while keeping its old name.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}

	public String getPageJump() {
		return pageJump;
	}

	public void setPageJump(String pageJump) {
		this.pageJump = pageJump;
	}
}
