package com.melvodor.client.android.imagechooser;

/**
 * One local image in the chooser grid: its file path and whether it is picked.
 */
public class Image {

	private String path;
	private boolean select;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
