/*
 * Shows an about screen with the app name and version, and opens a web page of version information
 * when the version row is tapped. The layout is set in initView, the title and version text are
 * filled in initData, and the click handler is attached in initEvent; the injected views exist
 * only once the layout is set.
 */
package com.melvodor.client.android.ui.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutAct extends BaseAct {

    @ViewInject(id = R.id.version_layout)
    private ViewGroup version_layout;

    @ViewInject(id = R.id.tv_about_version)
    private TextView tv_about_version;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getString(R.string.about_title));

        // The version name is appended straight after the app name with no separator between them.
        String showVersion = getString(R.string.app_name) + AppUtil.getVersionName(
                AboutAct.this);
        tv_about_version.setText(showVersion);
    }

    @Override
    protected void initEvent() {
        version_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutAct.this, CommonWebViewAct.class);
                intent.putExtra("name", getResources().getString(R.string.makerstar_version_info));
                // The literal "1" is appended to the address in Constant.APP_VERSION, and the
                // result is passed with the label under the extras keys name and url.
                intent.putExtra("url", Constant.APP_VERSION + "1");
                startActivity(intent);

            }
        });

    }
}
