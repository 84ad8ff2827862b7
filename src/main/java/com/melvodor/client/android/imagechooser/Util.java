package com.melvodor.client.android.imagechooser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images for the chooser: the image folders from the media store, and
 * bitmaps decoded down to a given size.
 */
public class Util {

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * The folders holding images, newest image first, each with the paths of its images. Null
	 * when the media store has no image.
	 */
	public List<FileTraversal> localImgFileList() {
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					File parent = new File(path).getParentFile();
					String dir = parent == null ? "/" : parent.getAbsolutePath();
					FileTraversal folder = folders.get(dir);
					if (folder == null) {
						folder = new FileTraversal();
						folder.setFilename(parent == null ? dir : parent.getName());
						folders.put(dir, folder);
					}
					folder.getFilecontent().add(path);
				}
			} finally {
				cursor.close();
			}
		}
		if (folders.isEmpty()) {
			return null;
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * Decodes the image at uri, sampled down by powers of two until it fits within maxWidth by
	 * maxHeight.
	 */
	public Bitmap getPathBitmap(Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(uri, options);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
