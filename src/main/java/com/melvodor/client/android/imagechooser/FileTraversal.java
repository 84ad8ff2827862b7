package com.melvodor.client.android.imagechooser;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local images: the folder name and the paths of the images in it.
 */
public class FileTraversal {

	private String filename;
	private List<String> filecontent = new ArrayList<String>();

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public List<String> getFilecontent() {
		return filecontent;
	}
}
