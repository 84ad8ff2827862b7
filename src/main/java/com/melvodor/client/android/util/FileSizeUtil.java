package com.melvodor.client.android.util;

import java.io.File;

/**
 * Sizes of files and folders.
 */
public class FileSizeUtil {

	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * Size of the file, or of everything inside the folder, at filePath in the unit sizeType
	 * selects (1 bytes, 2 KB, 3 MB, 4 GB; 1024 per step). A missing path gives 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = file.isDirectory() ? getFileSizes(file) : file.length();
		return formatFileSize(blockSize, sizeType);
	}

	private static long getFileSizes(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFileSizes(f) : f.length();
			}
		}
		return size;
	}

	private static double formatFileSize(long fileS, int sizeType) {
		switch (sizeType) {
		case SIZETYPE_KB:
			return fileS / 1024.0;
		case SIZETYPE_MB:
			return fileS / 1048576.0;
		case SIZETYPE_GB:
			return fileS / 1073741824.0;
		default:
			return fileS;
		}
	}
}
