/*
 * Declares what a barcode-capture screen gives its helpers: the viewfinder view, a message handler
 * and a decode callback with the result and bitmap. It also takes Activity-style result, finish
 * and start calls, plus surface lifecycle callbacks.
 */
package com.melvodor.client.android.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;
import com.melvodor.client.android.zxing.decode.ViewfinderView;

public interface CaptureActivityListener extends SurfaceHolder.Callback {

	public abstract ViewfinderView getViewfinderView();

	public abstract Handler getHandler();

	public abstract void handleDecode(Result result, Bitmap barcode);

	public abstract void setResult(int resultOk, Intent resultIntent);

	public abstract void finish();

	void startActivity(Intent intent);

}
