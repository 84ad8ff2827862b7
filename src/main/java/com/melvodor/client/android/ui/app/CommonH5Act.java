/*
 * Loads a server page into a WebView, using an address made by prefixing Config.REQ_URL_REQ to the
 * intent's url extra. It adds a share button when a share_url extra is present. Links open in the
 * same view, except tel: links, which go to the dialer. A load error swaps the WebView for a
 * failure image that reloads the page when tapped. Each resume appends the address and the current
 * time to App.stringBuffer. The ShareUtils created by a share tap receives this activity's
 * new-intent, result and destroy callbacks.
 */
package com.melvodor.client.android.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommonH5Act extends BaseAct {
    @ViewInject(id = R.id.wv_common_h5)
    private WebView wv_common_h5;

    @ViewInject(id = R.id.iv_h5_fail)
    private ImageView iv_h5_fail;

    private ShareUtils shareUtils;

    /**
     * Kept as a field so onResume can record it; it is null until initData runs.
     */
    String url;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_h5);


    }

    @Override
    protected void initData() {
        initLeftIv();
        Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        initTextTitle(title);
        // If the url extra is absent, string concatenation yields the prefix followed by the text
        // null.
        url = Config.REQ_URL_REQ + intent.getStringExtra("url");
        final String share_url = Config.REQ_URL_REQ + intent.getStringExtra("share_url");
        final String share_title = intent.getStringExtra("share_title");
        final String share_text = intent.getStringExtra("share_text");
        wv_common_h5.loadUrl(url);
        // Checks the raw extra, because share_url above is never empty once the prefix is added.
        if (StringUtil.isNotEmpty(intent.getStringExtra("share_url"))) {
            initRightOne(R.drawable.ico_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtil.isFastClick()) {
                        if (StringUtil.isNotEmpty(title)&&TextUtils.equals(title,getResources().getString(R.string.makerstar_tab4_member_person_card))){
                        }
                        // A new ShareUtils is built on every tap and replaces the one the
                        // lifecycle callbacks below forward to.
                        shareUtils = new ShareUtils(CommonH5Act.this, share_url);
                        if (StringUtil.isNotEmpty(share_title)) {
                            shareUtils.setShareTitle(share_title);
                        }
                        // Falls back to the page title as the share text when share_text is
                        // missing or empty.
                        if (StringUtil.isEmpty(share_text)) {
                            shareUtils.setShareText(title);
                        } else {
                            shareUtils.setShareText(share_text);
                        }
                        // The share image is the current user's photo joined to
                        // Config.IMG_URL_PRE, so App.getInstance().user must be non-null here.
                        String imageUrl = Config.IMG_URL_PRE + App.getInstance().user.getPhoto();
                        shareUtils.setShareImage(imageUrl);
                        shareUtils.showDialog();
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        // Each entry is the address, a pipe and the time, with nothing added between successive
        // entries.
        App.stringBuffer.append(url+"|"+ ViewHelper.getCurrentTime());
        super.onResume();
    }

    @Override
    protected void initEvent() {
        wv_common_h5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {//这里道理可以写各种协议
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    // The number is handed to the dialer and the current page reloads; returning
                    // true stops the WebView from loading the tel: address itself.
                    view.reload();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failure image replaces the page; tapping it reverses the swap and reloads.
                wv_common_h5.setVisibility(View.GONE);
                iv_h5_fail.setVisibility(View.VISIBLE);
            }
        });
        iv_h5_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    iv_h5_fail.setVisibility(View.GONE);
                    wv_common_h5.setVisibility(View.VISIBLE);
                    wv_common_h5.reload();
                }
            }
        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // shareUtils exists only after a share tap, hence the null checks in these three
        // callbacks.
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

    @Override
    protected void onDestroy() {
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
        super.onDestroy();
    }
}
