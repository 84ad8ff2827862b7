/*
 * Lets the user type a host and port for the request server and for the image server. Each pair is
 * joined as host:port, both are stored through Config.setConfig, and the launch flow then restarts
 * at StartAct. initView binds the views, so it must run before initEvent attaches the click
 * handler to ok.
 */
package com.melvodor.client.android;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.Shimmer;
import com.melvodor.client.android.widget.ShimmerTextView;

/**
 * APP配置页面 修改网络配置
 */
public class ConfigAct extends BaseAct {

    private EditText req_ip;
    private EditText req_port;
    private EditText img_ip;
    private EditText img_port;
    private Button ok;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_config);

        req_ip = findViewById(R.id.req_ip);
        req_port = findViewById(R.id.req_port);

        img_ip = findViewById(R.id.img_ip);
        img_port = findViewById(R.id.img_port);

        ok = findViewById(R.id.ok);

    }

    @Override
    protected void initData() {

        ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.tv_shimmer_test);
        Shimmer shimmer = new Shimmer();
        // Starts the animated shimmer effect on the title text view.
        shimmer.start(tv);

    }

    @Override
    protected void initEvent() {

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Host and port are joined with a colon, so host h and port 8080 give h:8080.
                String req = ViewHelper.getTextViewContent(req_ip) + ":" + ViewHelper.getTextViewContent(req_port);
                String img = ViewHelper.getTextViewContent(img_ip) + ":"+ViewHelper.getTextViewContent(img_port);

                Config.setConfig(req,img);
                startActivity(StartAct.class);
                // Finishing removes this screen from the back stack, so pressing Back from
                // StartAct does not return here.
                finish();
            }
        });

    }
}
