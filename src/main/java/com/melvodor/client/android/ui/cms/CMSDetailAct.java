/*
 * Shows one CMS article in a WebView and lets the user share it. initData builds the page address
 * from intent extras and the login state, then loads it through CMSUtils. It then posts a
 * DeleteEvent and wires up the share button. A WebViewClient keeps replacing imageUrl with image
 * resources as the page loads them, so the share dialog can pick one up. shareUtils exists only
 * after the first accepted share tap, so each lifecycle forward checks it for null first.
 */
package com.melvodor.client.android.ui.cms;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class CMSDetailAct extends BaseAct {
    @ViewInject(id = R.id.wv_cms_detail)
    private WebView wv_cms_detail;

    private String mUrl;
    private ShareUtils shareUtils;
    private String shareData;
    /**
     * Starts as the "imageUrl" extra but is overwritten from onLoadResource, so it is read again
     * on each share tap.
     */
    String imageUrl;
    String info;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cms_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("文章详情");
        info = getIntent().getStringExtra("info");
        if (LoginAction.isLogin(this)) {
            // With info "info", "?" starts the query. Example: url "a/1" gives REQ_URL_REQ +
            // "/mobile/cms/a/1?token=T". For any other value "&" is used, which joins the token
            // onto a query that the url extra already holds.
            if (!TextUtils.isEmpty(info) && info.equals("info")) {
                mUrl = Config.REQ_URL_REQ + "/mobile/cms/" + getIntent().getStringExtra("url") + "?token=" + App.getInstance().token;
            } else {
                mUrl = Config.REQ_URL_REQ + "/mobile/cms/" + getIntent().getStringExtra("url") + "&token=" + App.getInstance().token;
            }

        } else {
            // Logged-out users get the same path with no token.
            mUrl = Config.REQ_URL_REQ + "/mobile/cms/" + getIntent().getStringExtra("url");
        }
        // log the page path only, the full url carries the token
        LogUtil.i(TAG, "url:" + getIntent().getStringExtra("url"));
        CMSUtils.setWebViewProp(this, wv_cms_detail, mUrl);
        // Notifies subscribers on the activity event bus each time a detail page opens.
        App.EVENTBUS_ACTIVITY.post(new EventNotify.DeleteEvent());
        final String title = getIntent().getStringExtra("title");
        imageUrl = getIntent().getStringExtra("imageUrl");


        initRightOne(R.drawable.ico_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // isFastClick drops repeated taps. Each accepted tap builds a new ShareUtils
                // around the token-free page address, so the shared link never includes the
                // session token.
                if (!AppUtil.isFastClick()) {
                    //初始化分享
                    shareUtils = new ShareUtils(CMSDetailAct.this, Config.REQ_URL_REQ + "/mobile/cms/" + getIntent().getStringExtra("url"));
                    shareUtils.setShareTitle(title);
                    // "http" also matches "https", and such addresses are used as they are.
                    // Relative paths get IMG_URL_PRE in front, for example "img/a.jpg" becomes
                    // IMG_URL_PRE + "img/a.jpg". An empty value sets no share image.
                    if (!StringUtil.isEmpty(imageUrl)) {
                        if (imageUrl.startsWith("http")) {
                            shareUtils.setShareImage(imageUrl);
                        } else {
                            shareUtils.setShareImage(Config.IMG_URL_PRE + imageUrl);
                        }
                    }
                    //显示分享对话框
                    if (TextUtils.equals("info", getIntent().getStringExtra("type"))) {
                        JSONObject jo = new JSONObject();
                        JSONUtil.putJsonString(jo, "type", "6");
                        JSONUtil.putJsonString(jo, "id", getIntent().getStringExtra("articleId"));
                        JSONUtil.putJsonString(jo, "title", getIntent().getStringExtra("id"));
                        JSONUtil.putJsonString(jo, "imgUrl", getIntent().getStringExtra("imgUrl"));
                        shareData = jo.toString();
                        shareUtils.setShareData(shareData);
                        shareUtils.showDialog(true);
                    } else {
                        shareUtils.showDialog();
                    }
                }
            }
        });

        wv_cms_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // The match is by substring, so any loaded URL containing ".png" or ".jpg" counts.
                // The last such resource wins, and it may not be the article's own picture.
                if (!TextUtils.isEmpty(url) && (url.contains(".png") || url.contains(".jpg"))) {
                    imageUrl = url;
                }
                super.onLoadResource(view, url);
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null until the first share tap, so intents that arrive earlier are not forwarded.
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
        // The WebView is destroyed before super.onDestroy, then the share helper is released.
        if (wv_cms_detail != null) {
            wv_cms_detail.destroy();
        }
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Plain holder of an article's address, title and image address.
     */
    public static class CMSEntity {
        public String url;
        public String title;
        public String imageUrl;
    }
}
