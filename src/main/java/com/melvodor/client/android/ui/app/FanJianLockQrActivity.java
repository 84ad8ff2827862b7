/*
 * Shows a door-opening QR code fetched from OpenDoorService, with a close button. setupRx
 * subscribes to the close-button clicks and to getOpenDoorQRImage, and adds both subscriptions to
 * the disposables container inherited from RxBaseAct. A waiting image and loading text show until
 * a result arrives. A bitmap makes the frame visible with scan instructions. An error hides the
 * frame and shows a not-found image with the error message.
 */
package com.melvodor.client.android.ui.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.service.opendoor.OpenDoorService;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

public class FanJianLockQrActivity extends RxBaseAct {
    private ConstraintLayout frameView;
    private ImageView imageView;
    private TextView textView;
    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fan_jian_lock_qr);

        // Views are looked up by hand right after the layout is set, so they are null before
        // initView has run.
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        frameView = (ConstraintLayout) findViewById(R.id.frameView);
        imageView = (ImageView) findViewById(R.id.imageView);
        textView = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        setupRx();
    }

    @Override
    protected void setupRx() {
        // Each subscription goes into disposables so that all of them can be ended together; a
        // close click simply finishes the activity.
        disposables.addAll(
                RxView.clicks(closeButton)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                finish();
                            }
                        })
        );

        // The placeholder is set before subscribing, so it shows until the service emits or fails.
        textView.setText("正在加载中…");
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.waiting));

        // A new OpenDoorService is created here. Both callbacks touch views directly, so they must
        // be delivered on the main thread.
        disposables.add(
                new OpenDoorService(this)
                        .getOpenDoorQRImage()
                        .subscribe(new Consumer<Bitmap>() {
                            // getOpenDoorQRImage 返回成功
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                // 更新 view 显示
                                Log.d(TAG, "getOpenDoorQRImage onNext");
                                frameView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                                textView.setText("请将二维码对准扫描仪，扫码开门");
                            }
                        }, new Consumer<Throwable>() {
                            // getOpenDoorQRImage 返回错误
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "getOpenDoorQRImage onError: " + throwable.getLocalizedMessage());
                                // INVISIBLE rather than GONE hides the frame but keeps its space
                                // in the layout.
                                frameView.setVisibility(View.INVISIBLE);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.open_door_404));
                                textView.setText(throwable.getLocalizedMessage());
                            }
                        })
        );
    }
}
