/*
 * Shows the order-result page for the pay id in the "id" extra and lets that page save an image to
 * the device. The page calls showInfoFromJs on the "AndroidWebView" bridge with an image URL. If
 * the current page's host matches mUrl's host, saveImage downloads the image on a new thread into
 * DCIM, adds it to MediaStore and broadcasts a media scan. The worker sets mresult and then posts
 * to mhandler, which shows it as a toast on the main thread. Both the toolbar back button and the
 * back key step through web history before leaving, and onDestroy clears PayHelper.Id.
 */
package com.melvodor.client.android.payticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class PictureAct extends BaseAct {

    @ViewInject(id=R.id.webView)
    WebView webView;

    String mUrl,id;

    @ViewInject(id = R.id.imageview)
    ZoomImageView imageview;

    @ViewInject(id = R.id.img_progress_bar)
    ProgressBar img_progress_bar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_picture);
    }

    @Override
    protected void initData()
    {
        // A missing extra leaves id null, and string concatenation then puts "pay_id=null" into
        // the URL.
        id = getIntent().getStringExtra("id");
        if(Config.RUN_MODE == Config.RunMode.LAN){
            mUrl = "http://203.0.113.10:9999/match/portal/ticket/order/pay_result?pay_id="+id+"&token="+App.getInstance().token;
        }else {
            mUrl = "https://manage.example/match/portal/ticket/order/pay_result?pay_id="+id+"&token="+App.getInstance().token;
        }
        setWebViewProp(webView,mUrl);
        initLeftIv(R.drawable.btn_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back walks web history first and only leaves the activity when there is
                // none.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    onBackPressed();
                }
            }
        });
        initTextTitle("订单详情");
    }

    public void setWebViewProp(WebView webView,String httpUrl){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        webView.addJavascriptInterface(new JsonObject(), "AndroidWebView");

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded on the UI thread and read on the bridge thread, hence pageUrl is
                // volatile.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                img_progress_bar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        // 日志中隐藏token
        LogUtil.e("CMSUtils","httpUrl===="+(httpUrl == null ? null : httpUrl.replaceAll("token=[^&]*", "token=***")));

        webView.loadUrl(httpUrl);

    }

    @Override
    protected void initEvent() {

    }

    String imageUrl;

    volatile String pageUrl;

    public class JsonObject{
        @JavascriptInterface
        public void showInfoFromJs(String name){
            // Copied to a local so the null check and the host comparison use the same value; a
            // null page URL or a different host drops the call.
            String page = pageUrl;
            String host = page == null ? null : Uri.parse(page).getHost();
            if (host == null || !host.equals(Uri.parse(mUrl).getHost())) {
                return;
            }
            // Shared with the worker thread started by saveImage, which reads it when it opens the
            // connection.
            imageUrl = name;
            saveImage();
        }
    }

    /**
     * Overwritten by the worker before each message, so the toast shows the outcome of the latest
     * save.
     */
    String  mresult =  "保存失败";


    /**
     * Created during construction on the main thread, so handleMessage runs there and can show the
     * toast.
     */
    Handler  mhandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            ToastUtil.show(PictureAct.this, mresult);
        }
    };

    void saveImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    //SD卡根目录 该文件加不存在则创建
                    String  sdcard = Environment.getExternalStorageDirectory().toString();

                    // Images go into DCIM under the external storage root, which is created if it
                    // does not exist yet.
                    File file = new File(sdcard + "/DCIM");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    URL url = new URL(imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect phase is bounded, at 10000 ms.
                    conn.setConnectTimeout(10000);
                    // A status other than 200 throws here and ends in the "save failed" toast
                    // below.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new RuntimeException("请求url失败");
                    LogUtil.e(TAG, "---------3333333--------");
                    InputStream inSream = conn.getInputStream();
                    // Named by the current time in milliseconds plus ".jpg".
                    File file1 = new File(file.getAbsolutePath(), new Date().getTime() + ".jpg");
                    try {
                        readAsFile(inSream, file1);
                    } finally {
                        // Disconnects after the copy, whether it finished or threw.
                        conn.disconnect();
                    }
                    try {

                        // A FileNotFoundException from the media store is only printed, so the
                        // success message still follows.
                        MediaStore.Images.Media.insertImage(getContentResolver(),
                                file1.getAbsolutePath(),file1.getName(), "descrition");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    //通知系统相册刷新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file1);
                    intent.setData(uri);
                    sendBroadcast(intent);

                    // The success toast includes the absolute path of the saved file.
                    mresult = "图片成功保存至" + file1.getAbsolutePath() + "目录";
                    mhandler.sendEmptyMessage(0);

                } catch (Exception e) {

                    // Any failure, such as a malformed or null imageUrl, a network error or a
                    // write error, reports "save failed".
                    e.printStackTrace();
                    mresult = "保存失败";
                    mhandler.sendEmptyMessage(0);
                }
                super.run();

            }
        }.start();
    }
    /**
     * Copies through a 1024-byte buffer until read returns -1; the nested finally blocks close the
     * output and then the input, even when the copy throws.
     */
    private void readAsFile(InputStream inSream, File file) throws Exception {
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inSream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inSream.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static id held by PayHelper when this screen goes away.
        PayHelper.Id = null;
        super.onDestroy();
    }

    //按返回键操作并且不退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consumes the back key only while the WebView has history; otherwise it falls through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
