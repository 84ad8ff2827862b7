/*
 * Scans QR codes from the camera preview. The camera opens when the preview surface is created, or
 * in onResume if the surface is still valid, and it closes on pause or when the surface goes. Each
 * preview frame goes to decodeFrame, which runs at most one zxing decode at a time on the
 * decodeHandler thread that initData starts. A hit comes back as MSG_DECODED to the main-thread
 * handler, which calls handleDecode only once per resume. handleDecode stores the text in Comm and
 * then either returns it to the caller or passes it to QrHelper.
 */
package com.melvodor.client.android.ui.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.QrHelper;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.zxing.CaptureActivityListener;
import com.melvodor.client.android.zxing.Comm;
import com.melvodor.client.android.zxing.decode.ViewfinderView;

/**
 * QR scanner. The camera preview is shown behind the viewfinder and its frames are decoded with
 * zxing on a background thread. A page that starts it for a result with no "type" extra gets the
 * text back (result_type 1, result_string); otherwise QrHelper handles what the code asks for,
 * and the scanner stays open only under a check-in's dialog.
 */
public class QrCaptureActivity extends BaseAct implements CaptureActivityListener {

    /**
     * The what of the message that carries a decoded Result from the decode thread to handler.
     */
    private static final int MSG_DECODED = 1;

    private SurfaceView preview_view;

    private ViewfinderView viewfinder_view;

    /**
     * Null whenever the camera is closed; openCamera and closeCamera both test it.
     */
    private Camera camera;

    /**
     * Started in initData and quit in onDestroy; decoding here keeps slow zxing work off the
     * preview callback.
     */
    private HandlerThread decodeThread;

    private Handler decodeHandler;

    /** True while a frame is being decoded, so frames arriving meanwhile are skipped. */
    private volatile boolean decoding;

    /**
     * Set by the main-thread handler when the first result is taken, so later frames and late
     * messages are ignored; onResume clears it.
     */
    private boolean decoded;

    /**
     * A Handler made without a Looper binds to the thread that creates it, here the activity's
     * main thread, so handleDecode runs where it may touch views and finish the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two frames can both decode before the first message is handled; only the first
            // result gets through.
            if (msg.what == MSG_DECODED && !decoded) {
                decoded = true;
                handleDecode((Result) msg.obj, null);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_qr_capture);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        viewfinder_view = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void initData() {
        initTextTitle("扫一扫");
        initLeftIv();
        decodeThread = new HandlerThread("qr_decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void initEvent() {
        // The surface callbacks (surfaceCreated, surfaceDestroyed) open and close the camera.
        preview_view.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so another app can open it while this page is
        // hidden.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        decoded = false; // back from a page a code opened: scan again
        SurfaceHolder holder = preview_view.getHolder();
        // After a pause the surface often survives and surfaceCreated does not fire again, so the
        // camera is reopened here; if the surface is not ready yet, surfaceCreated opens it later.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            openCamera(holder);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending MSG_DECODED so handleDecode cannot run after destroy; quitting the
        // looper also discards decode runnables not yet run.
        handler.removeCallbacksAndMessages(null);
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // onResume and surfaceCreated can both call this, and a second Camera.open would fail
        // while this one holds the camera.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera.
            if (camera == null) {
                ToastUtil.show(this, "无法打开相机");
                return;
            }
            // Only the on-screen preview turns to portrait; the frame bytes handed to decodeFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    decodeFrame(data, cam);
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "camera: " + e);
            // Releasing a half-set-up camera nulls the field, so a later openCamera tries again
            // instead of returning at the null check.
            closeCamera();
            ToastUtil.show(this, "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches decodeFrame for a camera about to
            // be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void decodeFrame(final byte[] data, Camera cam) {
        // A frame is dropped while another is being decoded, once a result has been taken, or when
        // it has no data.
        if (decoding || decoded || data == null) {
            return;
        }
        final Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null) {
            return;
        }
        // Set before posting so frames arriving during the decode are skipped; the runnable clears
        // it when done, whether or not a code was found.
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // The whole frame is used, with no crop; the luminance source reads the first
                    // width×height bytes, which in the default NV21 preview format are the Y
                    // plane.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                            size.height, 0, 0, size.width, size.height, false);
                    // zxing throws when no code is in the frame; result then stays null and
                    // nothing is sent.
                    result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (Exception e) {
                    // No code in this frame.
                }
                if (result != null) {
                    handler.obtainMessage(MSG_DECODED, result).sendToTarget();
                }
                decoding = false;
            }
        });
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinder_view;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Comm keeps the text for QrHelper to read; barcode is null here because the handler
        // passes no bitmap.
        Comm.result = result.getText();
        Comm.barcode = barcode;
        LogUtil.i(TAG, "二维码=======：" + Comm.result);
        // getCallingActivity is non-null only when this page was started for a result; a "type"
        // extra sends even such a caller down the QrHelper path.
        if (getCallingActivity() != null && getIntent().getStringExtra("type") == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", Comm.result);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            // A check-in's dialog shows on this scanner, and QrHelper ends it itself once it needs
            // it no more; any other code ends it here, as does a check-in code of fewer than three
            // fields, for which QrHelper shows nothing.
            QrHelper.handleBusiness(this);
            if (!Comm.result.startsWith("ovu04") || Comm.result.split("&").length < 3) {
                finish();
            }
        }
    }
}
