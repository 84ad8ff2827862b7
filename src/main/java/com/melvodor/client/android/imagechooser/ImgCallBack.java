/*
 * Callback that hands back a loaded bitmap together with the ImageView it belongs to.
 */
package com.melvodor.client.android.imagechooser;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView,Bitmap bitmap);
}
