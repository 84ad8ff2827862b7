package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Picking, taking, cropping, scaling and uploading images. The request codes match the screens'
 * onActivityResult: 11 gallery pick, 12 crop, 13 camera.
 */
public class WidgetHelper {

    private static final String TAG = "WidgetHelper";

    private static final int REQUEST_GALLERY = 11;
    private static final int REQUEST_CROP = 12;
    private static final int REQUEST_CAMERA = 13;

    /**
     * Longest side, in pixels, of an image scaled for upload.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Longest side, in pixels, of an image scaled for a feed post.
     */
    private static final int MAX_SIDE_FEED = 1080;

    private static final AtomicInteger fileSeq = new AtomicInteger();

    /**
     * Opens the gallery to pick one image; the result comes back as request code 11.
     */
    public static void getImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Opens the camera to write a photo to uri; the result comes back as request code 13.
     */
    public static void startTakePhoto(Activity activity, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the system crop screen on inUri at the aspect ratio aspectX:aspectY, writing the
     * result to outUri; it comes back as request code 12.
     */
    public static void cropImageUri(Activity activity, Uri inUri, int aspectX, int aspectY, Uri outUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The file path of a picked image: the path of a file Uri, or the stored file of a media
     * content Uri.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static String getChooseImage(Context context, Uri uri) {
        return getChooseImage(context, uri, false);
    }

    /**
     * The path of the image at uri. With compress, a copy scaled to at most 1280 px is written
     * under the app's temp folder and its path is returned instead.
     */
    public static String getChooseImage(Context context, Uri uri, boolean compress) {
        String path = getFilePathFromUri(context, uri);
        if (compress) {
            Bitmap bitmap = getImgeUrl(context, uri.toString());
            if (bitmap != null) {
                String scaled = getChooseImageFeed(context, bitmap, true);
                if (new File(scaled).exists()) {
                    return scaled;
                }
            }
        }
        return path;
    }

    /**
     * Writes bitmap as a jpg under the app's temp folder (ViewHelper.getFileSavePath) and returns
     * its path; when it can't be written, no file is left there. With recycle the bitmap is freed
     * afterwards.
     */
    public static String getChooseImageFeed(Context context, Bitmap bitmap, boolean recycle) {
        String path = ViewHelper.getFileSavePath(context) + System.currentTimeMillis() + "_"
                + fileSeq.incrementAndGet() + ".jpg";
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(path);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "save " + path + ": " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        if (!saved) {
            new File(path).delete();
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }

    /**
     * The image at uri ("file://", "content://" or a plain path) decoded at most 1280 px on its
     * longer side; null when it can't be read.
     */
    public static Bitmap getImgeUrl(Context context, String uri) {
        return decodeScaled(context, uri, MAX_SIDE);
    }

    /**
     * Like getImgeUrl, at most 1080 px on the longer side, for feed posts.
     */
    public static Bitmap getImgeUrlFeed(Context context, String uri) {
        return decodeScaled(context, uri, MAX_SIDE_FEED);
    }

    private static Bitmap decodeScaled(Context context, String uriString, int maxSide) {
        if (StringUtil.isEmpty(uriString)) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uriString));
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            LogUtil.e(TAG, "decode " + uriString + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * The bitmap of the file at path; null when there is none.
     */
    public static Bitmap getDiskBitmap(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Downloads the image at url and stores it as name in the folder dir (a path or "file://"
     * Uri). Blocking: call it off the main thread.
     */
    public static void saveBitmap(String url, String dir, String name) {
        String dirPath = dir.startsWith("file://") ? Uri.parse(dir).getPath() : dir;
        File folder = new File(dirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(folder, name);
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            done = true;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveBitmap " + name + ": " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (!done && out != null) {
                file.delete();
            }
        }
    }

    /**
     * The files at paths read one after another as a single stream, for a file field of a
     * request. Files that can't be opened are left out; no paths give an empty stream.
     */
    public static InputStream mergeStream(Context context, List<String> paths) {
        List<InputStream> streams = new ArrayList<InputStream>();
        if (paths != null) {
            for (String path : paths) {
                try {
                    streams.add(new FileInputStream(path));
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "mergeStream " + path + ": " + e.getMessage());
                }
            }
        }
        if (streams.isEmpty()) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    /**
     * The files of both lists, first then second, as one stream.
     */
    public static InputStream mergeStream(Context context, List<String> first, List<String> second) {
        List<String> all = new ArrayList<String>();
        if (first != null) {
            all.addAll(first);
        }
        if (second != null) {
            all.addAll(second);
        }
        return mergeStream(context, all);
    }
}
