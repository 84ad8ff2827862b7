package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;

/**
 * Answers a web page's file input with an image: opens a chooser offering the gallery and the
 * camera, and hands the picked or taken image to the WebView's callback. The fragment passes its
 * result for request code 1 to onActivityResult.
 */
public class WebImageChooser {

	private static final int REQUEST_CODE = 1;

	private Fragment mFragment;
	private ValueCallback<Uri> mFilePathCallback;
	private ValueCallback<Uri[]> mFilePathCallbacks;
	/** Where the camera writes its photo: a new, still empty, media store entry. */
	private Uri mCameraUri;

	public WebImageChooser(Fragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Opens the chooser. One of the callbacks is set: filePathCallback for old WebViews,
	 * filePathCallbacks for Android 5.0 and later.
	 */
	public void onOpenChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> filePathCallbacks) {
		mFilePathCallback = filePathCallback;
		mFilePathCallbacks = filePathCallbacks;

		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("image/*");
		Intent chooser = Intent.createChooser(pick, "选择图片");

		mCameraUri = mFragment.getActivity().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		if (mCameraUri != null) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		}
		mFragment.startActivityForResult(chooser, REQUEST_CODE);
	}

	/**
	 * Hands the chosen image to the waiting callback: the picked file, or the camera's photo when
	 * the result carries no file. A cancelled choice gives null.
	 */
	public void onActivityResult(int resultCode, Intent intent) {
		Uri result = null;
		if (resultCode == Activity.RESULT_OK) {
			result = intent != null && intent.getData() != null ? intent.getData() : mCameraUri;
		}
		if (mCameraUri != null && !mCameraUri.equals(result)) {
			// The camera was not used: drop its empty entry.
			mFragment.getActivity().getContentResolver().delete(mCameraUri, null, null);
		}
		mCameraUri = null;
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(result);
		}
		if (mFilePathCallbacks != null) {
			mFilePathCallbacks.onReceiveValue(result == null ? null : new Uri[] { result });
		}
		mFilePathCallback = null;
		mFilePathCallbacks = null;
	}

	/**
	 * Tells the WebView no file was chosen (e.g. a permission was refused), so its file input can
	 * be used again.
	 */
	public void onCancel(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> filePathCallbacks) {
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
		}
		if (filePathCallbacks != null) {
			filePathCallbacks.onReceiveValue(null);
		}
	}
}
