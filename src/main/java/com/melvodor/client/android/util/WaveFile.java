package com.melvodor.client.android.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Joins recorded WAV segments into one file.
 */
public class WaveFile {

	private static final String TAG = "WaveFile";

	/**
	 * Writes the sound data of every WAV file in files, in order, into one WAV file at
	 * /msc/temp/me.wav on external storage. The format (channels, rate, bits) is the first file's;
	 * a file that is not WAV is skipped. An empty list writes nothing.
	 */
	public static void CombineWaveFile(List<String> files) {
		if (files == null || files.isEmpty()) {
			return;
		}
		byte[] fmt = null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (String path : files) {
			try {
				RandomAccessFile in = new RandomAccessFile(path, "r");
				try {
					ByteArrayOutputStream fileData = new ByteArrayOutputStream();
					byte[] fileFmt = readChunks(in, fileData);
					if (fmt == null) {
						fmt = fileFmt;
					}
					fileData.writeTo(data);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "skip " + path + ": " + e);
			}
		}
		if (fmt == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/msc/temp/");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "me.wav"));
			try {
				int dataSize = data.size();
				out.write("RIFF".getBytes("US-ASCII"));
				out.write(intLE(4 + (8 + fmt.length) + (8 + dataSize)));
				out.write("WAVE".getBytes("US-ASCII"));
				out.write("fmt ".getBytes("US-ASCII"));
				out.write(intLE(fmt.length));
				out.write(fmt);
				out.write("data".getBytes("US-ASCII"));
				out.write(intLE(dataSize));
				data.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "cannot write me.wav: " + e);
		}
	}

	/**
	 * Reads one RIFF/WAVE file: appends its "data" chunk to data and returns its "fmt " chunk.
	 */
	private static byte[] readChunks(RandomAccessFile in, ByteArrayOutputStream data) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) {
			throw new IOException("not a RIFF file");
		}
		in.skipBytes(4);
		in.readFully(id);
		if (!"WAVE".equals(new String(id, "US-ASCII"))) {
			throw new IOException("not a WAVE file");
		}
		byte[] fmt = null;
		boolean hasData = false;
		while (in.getFilePointer() + 8 <= in.length()) {
			in.readFully(id);
			long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			String name = new String(id, "US-ASCII");
			// A recorder that stopped early may leave a size past the end of the file.
			size = Math.min(size, in.length() - in.getFilePointer());
			if ("fmt ".equals(name)) {
				fmt = new byte[(int) size];
				in.readFully(fmt);
			} else if ("data".equals(name)) {
				byte[] buf = new byte[(int) size];
				in.readFully(buf);
				data.write(buf);
				hasData = true;
			} else {
				in.seek(in.getFilePointer() + size);
			}
			// Chunks are padded to an even length.
			if ((size & 1) == 1 && in.getFilePointer() < in.length()) {
				in.skipBytes(1);
			}
		}
		if (fmt == null || !hasData) {
			throw new IOException("no fmt or data chunk");
		}
		return fmt;
	}

	private static byte[] intLE(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}
}
