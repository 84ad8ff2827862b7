/*
 * Payment help screen with two buttons: one closes the screen, the other opens the dialer with a
 * fixed number. initView looks up both buttons, and initEvent then subscribes to their clicks. The
 * subscriptions go into the inherited disposables collection.
 */
package com.melvodor.client.android.ui.pay;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.util.ViewHelper;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

public class OfflinePayActivity extends RxBaseAct {

    private ImageButton navBackButton;

    private Button callButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_offline_pay);

        navBackButton = (ImageButton) findViewById(R.id.navBackButton);
        // Both lookups must run before setupRx, because RxView.clicks needs the real view objects
        // to attach to.
        callButton = (Button) findViewById(R.id.callButton);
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

        // Inside the anonymous Consumer, this means the consumer, so this alias passes the
        // activity itself to the dial helper as its context.
        final OfflinePayActivity activity = this;

        disposables.addAll(RxView.clicks(navBackButton).subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   OfflinePayActivity.this.finish();
                               }
                           }),
                RxView.clicks(callButton).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The number is a fixed string literal, so changing it means editing this
                        // line.
                        ViewHelper.toDialView(activity, "100-0000-0000");

                    }
                })
        );
    }
}
