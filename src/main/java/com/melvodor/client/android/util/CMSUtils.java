package com.melvodor.client.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.client.android.ui.user.LoginAct;

/**
 * Sets up the WebViews that show CMS pages and HTML content from the server.
 */
public class CMSUtils {

    private static final String TAG = "CMSUtils";

    /**
     * Relative CMS path of an article, opened by CMSDetailAct under the "/mobile/cms/" prefix;
     * it carries no query, so the token is appended with "?".
     */
    public static String getArticleAction(String id) {
        return "view_V101/" + id;
    }

    /**
     * Relative CMS path of an article shown with the page template named by template, e.g.
     * ("V101", "42") gives "view_V101?contentId=42"; it carries a query, so the token is appended
     * with "&amp;".
     */
    public static String getArticleAction(String template, String id) {
        return "view_" + template + "?contentId=" + id;
    }

    public static void setWebViewProp(WebView webView, String httpUrl) {
        setWebViewProp(webView.getContext(), webView, httpUrl);
    }

    /**
     * Enables JavaScript, fits the page to the screen width and loads httpUrl. Links stay in the
     * view; a page reporting an expired token ("ticketPay&token_error") opens LoginAct.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewProp(final Context context, WebView webView, String httpUrl) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains("ticketPay&token_error")) {
                    Intent in = new Intent(context, LoginAct.class);
                    if (!(context instanceof android.app.Activity)) {
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(in);
                }
                return false;
            }
        });
        // the query carries the token, so only the path is logged
        int queryStart = httpUrl == null ? -1 : httpUrl.indexOf('?');
        LogUtil.e(TAG, "httpUrl====" + (queryStart >= 0 ? httpUrl.substring(0, queryStart) : httpUrl));
        webView.loadUrl(httpUrl);
    }

    /**
     * Shows an HTML fragment from the server, with images scaled to the view's width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewData(WebView webView, String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setDefaultTextEncodingName("utf-8");
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}body{margin:0;padding:0;word-wrap:break-word;}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
