/*
 * Shows a CMS list page in a WebView, titled by the "name" extra and loaded from the "url" extra,
 * with a share button. ShareUtils is created up front with the start address and name. The chrome
 * client retargets it to the current page's address and title whenever a title arrives, so sharing
 * follows in-page navigation. Back presses step through WebView history before the screen closes.
 */
package com.melvodor.client.android.ui.cms;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.ShareUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class CMSListAct extends BaseAct {
    @ViewInject(id = R.id.iv_right_s)
    private ImageView iv_right_s;
    @ViewInject(id = R.id.wv_cms_list)
    private WebView wv_cms_list;

    private String mUrl;
    private ShareUtils shareUtils;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cms_list);
    }

    @Override
    protected void initData() {
        initLeftIv();
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        initTextTitle(name);
        mUrl = intent.getStringExtra("url");
        CMSUtils.setWebViewProp(wv_cms_list, mUrl);
        //初始化分享
        shareUtils = new ShareUtils(this, mUrl);
        shareUtils.setShareText(name);
        initRightOne(R.drawable.ico_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // isFastClick drops repeated taps so only one dialog opens.
                if (!AppUtil.isFastClick()) {
                    //显示分享对话框
                    shareUtils.showDialog();
                }
            }
        });

        wv_cms_list.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // view.getUrl() is the page now shown, so after in-page navigation the shared link
                // and text describe that page rather than the start page.
                shareUtils.setShareUrl(view.getUrl());
                shareUtils.setShareText(title);
                String substring = view.getUrl().substring(Math.max(0, view.getUrl().indexOf("android")));
                String substring1 = mUrl.substring(Math.max(0, mUrl.indexOf("android")));

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper and WebView are released after super.onDestroy, each guarded against null.
        super.onDestroy();
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
        if (wv_cms_list != null) {
            wv_cms_list.destroy();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onBackPressed() {
        // While history exists, back only steps the page back and hides iv_right_s. The activity
        // finishes only from the first page.
        if (wv_cms_list.canGoBack()) {
            wv_cms_list.goBack();
            iv_right_s.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareUtils != null) {
            shareUtils.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareUtils != null) {
            shareUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
