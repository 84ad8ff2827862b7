/*
 * Shows a web page inside a fragment and links it to native screens, payment, sharing, login state
 * and file picking. setWebViewProp configures the WebView and exposes the JsonObject bridge under
 * the name "android". Each page start records currentPageUrl and sorts the URL by host into flags
 * (contract signing, payment, credit, other link). Those flags decide what the title bar shows and
 * what apartmentBack, onKeyDown and onBackPressed do. Most bridge methods act only when isHomePage
 * accepts currentPageUrl, and post UI work to mHandler. Results go back to the page as javascript:
 * URLs, and onResume completes work left pending by appPay and by the login jump.
 */
package com.melvodor.client.android.ui.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.base.RxFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.networking.BroadbandNetworking;
import com.melvodor.client.android.networking.MessageNetworking;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.service.faceid.FaceIdService;
import com.melvodor.client.android.service.permission.PermissionService;
import com.melvodor.client.android.ui.broadband.addbroadband.AddBroadbandActivity;
import com.melvodor.client.android.ui.broadband.broadbands.BroadbandsActivity;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.AgentListAct;
import com.melvodor.client.android.ui.map.MapSearchApartmentActivity;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.parking.parkings.ParkingsActivity;
import com.melvodor.client.android.ui.pay.FanJianPayActivity;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v2.CouponListAct;
import com.melvodor.client.android.ui.v2.OpenMemberAct;
import com.melvodor.client.android.ui.v2.ProductAllottAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LockHelper;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.QrHelper;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WebImageChooser;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The boolean flags below are the state shared between the WebViewClient, the back handlers and
 * the title bar. onPageStarted rebuilds them on every navigation, and initTitleBar clears all of
 * them except is_other.
 */
public class WebFragment extends RxFragment {
    /**
     * Bound by ViewInject from the layout. initData sets its maximum to 100 to match the progress
     * range WebView reports to onProgressChanged.
     */
    @ViewInject(id = R.id.my_progress)
    ProgressBar my_progress;

    @ViewInject(id = R.id.webview)
    WebView webview;

    /**
     * Shown only when the host intent's "type" extra is "maker". It is hidden in every other case,
     * including when the extra is missing.
     */
    @ViewInject(id = R.id.back_layer)
    View back_layer;

    /**
     * url is filled only by showWeb. Besides the first load, it is the page reloaded after a
     * payment query and after appBack. id is read from the host intent's "id" extra.
     */
    String url,id;

    String nextUrl;

    String link;

    /**
     * Static, so one value is shared by every WebFragment. jumpTo type "8" sets it before login.
     * onResume reloads the page and clears it, and onDestroy also resets it.
     */
    public static boolean need_refresh = false;

    @ViewInject(id = R.id.back)
    ImageView back;


    /**
     * Set in onPause when isApplicationBroughtToBackground returns true. onResume clears it only
     * when to_pay is also set.
     */
    public boolean wasBackground = false;
    private boolean to_pay = false;
    /**
     * is_zhima, is_zfb, is_UnionPay, is_fadada, is_fadada_back and is_other are cleared at each
     * page start, then at most one is set by the first host test that matches.
     */
    private boolean is_zhima;
    private boolean is_zfb;
    private boolean is_UnionPay;
    private boolean is_fadada_back;
    private boolean is_fadada;
    /**
     * Forced to true in initData. This makes onPageStarted run the host classification and makes
     * onBackPressed hand the back key to the page.
     */
    private boolean is_apartment;
    private boolean is_other;
    /**
     * Title bar shown over external pages by showTitleBar. It is hidden again by initTitleBar and
     * by the page through appHideNavigationbar.
     */
    @ViewInject(id = R.id.apartment_title)
    private ViewGroup apartment_title;

    @ViewInject(id = R.id.apartment_title_pos)
    private TextView apartment_title_pos;

    @ViewInject(id = R.id.apartment_iv_back)
    private ImageView apartment_iv_back;
    @ViewInject(id = R.id.apartment_tv_back)
    private TextView apartment_tv_back;
    /**
     * Private preferences file named "ad_open", opened in initView.
     */
    private SharedPreferences mPreferences1;

    /**
     * Stores url directly on the new instance, not in the arguments bundle. initData loads it once
     * the view exists.
     */
    public static WebFragment showWeb(String url) {
        WebFragment fragment = new WebFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    protected void setupRx() {
    }

    /**
     * Creates the helpers that later callbacks use: the lock helper, the image chooser and the
     * permission service. The cast requires the host activity to be a BaseAct, otherwise a
     * ClassCastException is thrown here.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_common_webview, container, false);
        lockHelper = new LockHelper((BaseAct) getActivity());
        mPreferences1 = getContext().getSharedPreferences("ad_open", Context.MODE_PRIVATE);
        webImageChooser = new WebImageChooser(this);
        permissionService = new PermissionService();
        return view;
    }

    @Override
    protected void initData() {
        // Listens for the app's login broadcast so mReceiver can push fresh session info into the
        // page after a login. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.melvodor.client.android.login");
        getContext().registerReceiver(mReceiver, filter);
        // Must be created before setWebViewProp runs below, because setWebViewProp installs this
        // object as the WebView's chrome client.
        mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
        my_progress.setMax(100);
        is_apartment = true;
        // An optional "title" extra on the host intent becomes the fragment's text title before
        // any page loads.
        String title = getActivity().getIntent().getStringExtra("title");
        if (StringUtil.isNotEmpty(title)) {
            initTextTitle(title);
        }
        String type = getActivity().getIntent().getStringExtra("type");
        if (StringUtil.isNotEmpty(type) && TextUtils.equals("maker", type)) {
            back_layer.setVisibility(View.VISIBLE);
        } else {
            back_layer.setVisibility(View.GONE);
        }
        id = getActivity().getIntent().getStringExtra("id");
        nextUrl = getActivity().getIntent().getStringExtra("nextUrl");
        initTitleBar();
        // With no url from showWeb, nothing is loaded here, and the WebView only shows pages
        // pushed through App.requestUrl.
        if (StringUtil.isNotEmpty(url)) {
            setWebViewProp(webview, url);
        } else {
            if (is_apartment) {
                getConfigByKey();
            }
        }
        // Every string emitted on App.requestUrl is loaded into this WebView on the main thread.
        // The subscription is kept so onDestroy can dispose it.
        requestUrlDisposable = App.requestUrl.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                webViewloadPath(s);
            }
        });
    }

    private void getConfigByKey() {
    }


    @Override
    public void onPause() {
        // When the check reports true, the page is told through appWillHideCallback('0'). The call
        // is posted so the WebView is touched from the handler's thread.
        if (isApplicationBroughtToBackground()) {
            wasBackground = true;
            System.out.println("程序进入后台------------");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:appWillHideCallback('0')");
                }
            });
        }
        if (lockHelper != null) {
            lockHelper.onPause();
        }
        super.onPause();
    }

    private void requestData() {

    }

    /**
     * Handles the title-bar back buttons. The checks run in a fixed order: signing page, payment
     * page, credit page, contract page, other link. When no flag is set, a tap does nothing.
     */
    private void apartmentBack() {
        if (is_fadada_back) {
            // On the signing page the dialog's cancel button ("sign later") hides the bar and
            // opens the contract list. The confirm button ("continue signing") leaves the page as
            // it is.
            ConfirmDialog dialog = new ConfirmDialog(getContext(), new ConfirmDialog.OnConfirmEvent() {
                @Override
                public void onCancel() {
                    initTitleBar();
                    // 退出合同签署 进入合同列表
                    routeToContractList();
                }

                @Override
                public void onConfirm() {
                }
            });
            // The texts are set after show(), so the dialog's views exist by the time the setters
            // run.
            dialog.show();
            dialog.setTitleText("退出合同签署");
            dialog.setContentText("您稍后可以继续在个人中心-我的合同中签署当前合同");
            dialog.setCancelText("稍后签署");
            dialog.setOkText("继续签署");
        } else {
            // On payment pages, back first walks the WebView history. Only when there is no
            // history does it fall back to onBackPressed.
            if (is_zfb || is_UnionPay) {
                initTitleBar();
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    onBackPressed();
                }
            } else {
                if (is_zhima || is_zfb) {
                    initTitleBar();
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        onBackPressed();
                    }
                } else {
                    if (is_fadada) {
                        initTitleBar();
                        if (webview.canGoBack()) {
                            webview.goBack();
                        } else {
                            onBackPressed();
                        }
                    } else {

                        //其他链接
                        if (is_other) {
                            // An external link closes the whole host activity, not just one
                            // history step.
                            initTitleBar();
                            getActivity().finish();
                        }
                    }
                }
            }
        }

    }

    /**
     * The image back button goes through onBackPressed. Both title-bar back views share backClick,
     * which uses the flag-driven apartmentBack.
     */
    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        apartment_tv_back.setOnClickListener(backClick);
        apartment_iv_back.setOnClickListener(backClick);
    }


    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            apartmentBack();
        }
    };


    @Override
    public void onStop() {
        System.out.println("------------ stop-");
        super.onStop();
    }

    @Override
    public void onResume() {
        if (wasBackground && to_pay) {
            System.out.println("WebView从后台回到前台");
            wasBackground = false;
            to_pay = false;
        }
        // Each resume appends an entry "<url>|<time>" to the app-wide App.stringBuffer. With no
        // url set, the entry starts with the text "null".
        App.stringBuffer.append(url + "|" + ViewHelper.getCurrentTime());
        if (lockHelper != null) {
            lockHelper.onResume();
        }
        super.onResume();

        LogUtil.e(TAG, callback + "======111====" + PayHelper.payStatus);
        // Consumes need_refresh, which jumpTo type "8" sets before sending the user to login. The
        // page reloads only when a url was given.
        if (StringUtil.isNotEmpty(url) && webview != null && need_refresh) {
            webview.reload();
            need_refresh = false;
        }
        // When the last appPay named "payCallback" as its callback, the status is mapped: SUCCESS
        // gives "1", FAIL gives "0", CANCEL gives "2". A null status sends nothing to the page.
        if (StringUtil.isNotEmpty(callback) && TextUtils.equals(callback, "payCallback")) {
            if (PayHelper.payStatus != null && PayHelper.payStatus == PayHelper.PayStatus.SUCCESS) {
                androidToJs("1");
            } else if (PayHelper.payStatus != null && PayHelper.payStatus == PayHelper.PayStatus.FAIL) {
                androidToJs("0");
            } else if (PayHelper.payStatus != null && PayHelper.payStatus == PayHelper.PayStatus.CANCEL) {
                androidToJs("2");
            }

        } else {
            // Otherwise, a queryOrderUrl left by appPay triggers one POST with the stored pay_id.
            // queryOrderUrl is cleared right after the request is sent, so the query is not
            // repeated on the next resume.
            if (!StringUtil.isEmpty(queryOrderUrl)) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("pay_id", payId);
                AjaxParams params = new AjaxParams();
                params.put("params", RequestParamsUtil.getHttpParamsV2(maps));

                CommonHttp request = new CommonHttp(getContext(), new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        // "0000" counts as a successful payment and clears payId. Both outcomes
                        // reload url, and the failure also shows the server's errorMsg.
                        if (resp.optString("errorCode").equals("0000")) {
                            LogUtil.e(TAG, "支付成功");
                            webview.loadUrl(url);
                            payId = "";
                        } else {
                            LogUtil.e(TAG, "支付成功失败");
                            webview.loadUrl(url);
                            ToastUtil.show(getContext(), resp.optString("errorMsg"));
                        }
                    }
                });
                request.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(queryOrderUrl, params);
                queryOrderUrl = "";
            }
        }
    }

    /**
     * Builds the call from the callback name stored by appPay. For example, callback "payCallback"
     * with "1" loads javascript:payCallback('1'). The argument is placed inside single quotes as
     * it is.
     */
    public void androidToJs(String str) {
        webview.loadUrl("javascript:" + callback + "('" + str + "')");
    }

    // 刷新app sessionInfo
    public void androidSessionInfoRefresh() {
        // Posted so the WebView and preferences are read on the handler's thread. A logged-in
        // user's stored sessionInfo is sent to the page through memberCallback, and otherwise an
        // empty string is sent. Callers are the home page finish, the login broadcast and jumpTo
        // type "8".
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String sessionInfo = AppPreference.I().getString("sessionInfo", "");
                LogUtil.e(TAG, "sessionInfo ======" + sessionInfo);
                if (LoginAction.isLogin(getContext())) {
                    Log.e(TAG, "传递 sessionInfo: " + sessionInfo);
                    memberCallback(sessionInfo);
                } else {
                    memberCallback("");
                }
            }
        });
    }

    /**
     * Sets up everything first (settings, bridge, download listener, both clients) and loads
     * httpUrl last, so the first page already has every handler in place.
     */
    void setWebViewProp(WebView webView, String httpUrl) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);

        // 在ua的末尾添加自定义的ua：fanjianhome
        String userAgent = webSettings.getUserAgentString();
        // The page can recognise the app from the user agent: the WebView's default string gets "
        // Client/android<versionName> fanjianhome" appended.
        webSettings.setUserAgentString(userAgent + " Client/android" + AppUtil.getVersionName(getContext()) + " fanjianhome");
        //设置缩放
        webSettings.setSupportZoom(true);
        //自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Mixed-content settings only exist from API 21. Compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);

        // The page reaches the JsonObject methods as window.android.<name>(...). Only methods
        // annotated with @JavascriptInterface are reachable from script.
        webView.addJavascriptInterface(new JsonObject(), "android");
        // Downloads are not saved by the WebView. MyWebViewDownLoadListener hands the URL to
        // another app instead.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.setWebChromeClient(mOpenFileWebChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError-----description: " + description + "`````failingUrl: " + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError-----error: " + error.toString());
                // Any SSL error cancels the load, so the page does not load.
                handler.cancel();
            }

            // Runs for every navigation. It records currentPageUrl, which the bridge uses to gate
            // its methods, hides the title bar and clears every flag. The URL is then tested
            // against the host lists in order, and the first match wins.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted: " + url);
                currentPageUrl = url;
                initTitleBar();
                is_fadada = false;
                is_fadada_back = false;
                is_zfb = false;
                is_zhima = false;
                is_UnionPay = false;
                is_other = false;
                if (is_apartment) {
                    // Contract-signing hosts set is_fadada and show that service's title. The
                    // signing action page (gotoSign.action) moves to is_fadada_back instead, which
                    // makes back ask for confirmation.
                    if (url != null && (url.contains("test.api.fabigbig.com") || url.contains("extapi.fadada.com"))) {   // 法大大
                        LogUtil.e(TAG, "ooooooo=======即将跳到了法大大" + url);
                        is_fadada = true;
                        showTitleBar("法大大");
                        if (url.contains("gotoSign.action")){
                            is_fadada_back = true;
                            is_fadada = false;
                        }
                    } else if (url != null && (url.contains("qr.chinaums.com/netpay-portal") || url.contains("qr.alipay.com") || url.contains("mobilecodec.alipay.com") || url.contains("render.alipay.com") || url.contains("gw.alipayobjects.com")||url.contains("alipays://platformapi/startapp"))) {   // 支付宝
                        LogUtil.e(TAG, "ooooooo=======即将跳到了支付宝" + url);
                        is_zfb = true;
                        showTitleBar("支付宝");
                    } else if (url != null && (url.contains("zmopenapi.zmxy.com.cn") || url.contains("zmcustprod.zmxy.com.cn")) || url.contains("zm.zmxy.com.cn") && (url.startsWith("http") || url.startsWith("https"))) {   // 芝麻信用
                        LogUtil.e(TAG, "ooooooo=======即将跳到了芝麻信用" + url);
                        is_zhima = true;
                        showTitleBar("芝麻信用");
                    } else if (url != null && (url.contains("zcashier.95516.com") || url.contains("mcashier.95516.com"))) {
                        LogUtil.e(TAG, "ooooooo=======即将跳到了银联" + url);
                        is_UnionPay = true;
                        showTitleBar("银联");
                    } else if (url != null && !url.startsWith(Config.HOME_URL_PRE)) {
                        LogUtil.e(TAG, "ooooooo=======即将跳到了其他链接" + url);
                        is_other = true;
                        showTitleBar("");
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished: " + url);
                // Once one of the app's own pages finishes loading, the page is sent the current
                // login session, so it can render the user's state without asking.
                if (isHomePage(url)) {
                    androidSessionInfoRefresh();
                }
            }

            // Returns true when the app handles the URL itself and false to let the WebView load
            // it. The tests use contains(), so a URL with "tel:" anywhere in it, for example
            // inside a query string, also opens the dialer.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean havStartAysic = true;
                LogUtil.e(TAG, "ooooooo=======" + url);
                if (url != null && url.contains("tel:")) {
                    // 如果链接中有tel:，则认为是打电话功能
                    Uri uri = Uri.parse(url);
                    Intent mintent = new Intent(Intent.ACTION_DIAL, uri);
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mintent);
                } else if (url != null && url.contains("sms:")) {
                    Uri uri = Uri.parse(url);
                    Intent mintent = new Intent(Intent.ACTION_SENDTO, uri);
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mintent);
                } else {
                    // A token-error URL opens login with request code 100 but does not return. The
                    // scheme checks below still run, and an ordinary http URL then returns false,
                    // so the page loads as well.
                    if (url != null && url.contains("ticketPay&token_error")) {
                        Intent in = new Intent(getContext(), LoginAct.class);
                        startActivityForResult(in, 100);
                    }
                    if (url.contains("alipays://")) {
                        // When no handler app is installed, the method still returns true. The
                        // link is then neither opened nor loaded.
                        boolean avilible = ViewHelper.checkAliPayInstalled(getContext());
                        if (avilible) {
                            // Records that the user left for an external payment app, so onResume
                            // can tell a return from that app apart.
                            to_pay = true;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } else if (url.contains("weixin://")) {
                        boolean avilible = ViewHelper.isWeixinAvilible(getActivity());
                        if (avilible) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(Uri.parse(url).getScheme(), "fjhmakerstar")) {
                        // fjhmakerstar 协议的链接交给系统打开
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Links with the fjhmakerstar scheme go to whichever app the system picks
                        // for ACTION_VIEW.
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        // Only here, for URLs that are not tel:, sms: or one of the handled
                        // schemes, does the WebView keep the navigation.
                        havStartAysic = false;
                    }
                }
                return havStartAysic;
            }
        });
        LogUtil.e(TAG, "ooooooo=======" + httpUrl);
        webView.loadUrl(httpUrl);
    }

    /**
     * queryOrderUrl, payId and callback are written by appPay on the bridge thread. onResume reads
     * them after the payment screen returns.
     */
    String queryOrderUrl;
    String payId;
    String callback;
    String group_id;

    /**
     * 调用支付
     *
     * @param payId   支付id
     * @param payType 支付类型
     */
    void pay(String payId, String payType, String url, String payMoney, String productName, String productDesc) {
        // Starts the payment flow in PayHelper, with the page's noticeUrl passed as the url
        // argument. The outcome is not returned here; onResume reads it later from
        // PayHelper.payStatus.
        PayHelper.webViewPay(getActivity(), payId, payType, url, payMoney, productName, productDesc);
    }

    /**
     * Each value from the page is forwarded unchanged as a string extra to FanJianPayActivity, and
     * nothing is read back here.
     */
    void fanJianPay(String businessKind, String businessId, String returnPath, String price, String couponId) {
        LogUtil.d(TAG, "fanJianPay");
        Intent intent = new Intent().setClass(getActivity(), FanJianPayActivity.class);
        intent.putExtra("businessKind", businessKind);
        intent.putExtra("businessId", businessId);
        intent.putExtra("returnPath", returnPath);
        intent.putExtra("price", price);
        intent.putExtra("couponId", couponId);
        startActivity(intent);
    }


    void realNameAuth(String verifyType, String realname, String userCardId, String returnPath) {
        // Without a return path there is nowhere to send the page after verification, so the
        // request is dropped.
        if (returnPath == null) {
            Log.e(TAG, "realNameAuth returnPath unexpected null!");
            return;
        }

        Context context = getActivity();
        FaceIdService faceIdService = new FaceIdService(context);
        boolean comparedFace;
        try {
            // Face comparison is used only when verify_type parses to 0 and both name and ID
            // number are non-null. For example, "0" compares faces and "1" checks the ID card. ""
            // or "abc" throw NumberFormatException and fall to the ID-card check.
            comparedFace = Integer.parseInt(verifyType) == 0 && (realname != null && userCardId != null);
        } catch (NumberFormatException e) {
            comparedFace = false;
        }
        (comparedFace
                ? faceIdService.detectFace(realname, userCardId)
                : faceIdService.detectUserCard()).subscribe(new Observer<com.melvodor.client.android.base.Void>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull com.melvodor.client.android.base.Void aVoid) {
                Log.d(TAG, "detectFace 实名认证成功");
                // Success sends the WebView to Config.HOME_URL_PRE + returnPath through
                // routeToPath. A long toast then confirms the verification.
                routeToPath(returnPath);
                Toast.makeText(context, "实名认证成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.d(TAG, "detectFace onError: " + e.getLocalizedMessage());
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                // A failed verification shows the error text and reloads the current page.
                webview.reload();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stops repeated taps from creating several conversations while one request is in flight. Both
     * the success and the error callback reset it.
     */
    private boolean isOpeningConversation = false;

    /**
     * A logged-out user is sent to login. Otherwise the conversation is created with receive_id,
     * and the chat screen opens with the user object the server returns.
     */
    void _openConversation(String receive_id) {
        if (LoginAction.isLogin(getActivity())) {
            if (!isOpeningConversation) {
                isOpeningConversation = true;
                MessageNetworking.createConversation(getContext(), receive_id)
                        .subscribe(new Consumer<ConversationsResponse.Conversations.UserBean>() {
                            @Override
                            public void accept(ConversationsResponse.Conversations.UserBean user) throws Exception {
                                isOpeningConversation = false;
                                ChatActivity.showChat(getActivity(), user);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                isOpeningConversation = false;
                                Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                throwable.printStackTrace();
                            }
                        });
            }
        } else {
            startActivity(LoginAct.class);
        }
    }

    private boolean isCheckingAppBroadband = false;

    /**
     * Same guarded pattern as _openConversation. After the paid-status check, unpaid users get
     * AddBroadbandActivity and paid users get BroadbandsActivity.
     */
    void _appBroadband() {
        if (LoginAction.isLogin(getActivity())) {
            if (!isCheckingAppBroadband) {
                isCheckingAppBroadband = true;
                BroadbandNetworking.isBroadbandPaied(getContext())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isPaied) throws Exception {
                                isCheckingAppBroadband = false;
                                if (!isPaied) {
                                    startActivity(AddBroadbandActivity.class);
                                } else {
                                    startActivity(BroadbandsActivity.class);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                isCheckingAppBroadband = false;
                                Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                throwable.printStackTrace();
                            }
                        });
            }
        } else {
            startActivity(LoginAct.class);
        }
    }

    /**
     * Reads title, desc, image, url, link and type. optString gives "" for missing keys, so none
     * of these is null.
     */
    void share(JSONObject js) {
        String title = js.optString("title");
        String desc = js.optString("desc");
        String img = js.optString("image");
        String url = js.optString("url");
        String link = js.optString("link");
        String type = js.optString("type");
        ShareUtils shareUtils = new ShareUtils(getActivity(), null);
        shareUtils.setShareTitle(title);
        // Descriptions longer than 60 characters are cut. For example, a 75-character desc becomes
        // its first 60 characters plus "......", 66 in all.
        if (desc != null && desc.length() > 60) {
            desc = desc.substring(0, 60) + "......";
        }
        shareUtils.setShareText(desc);
        shareUtils.setShareUrl(url);
        shareUtils.setShareImage(img);
        JSONObject jo = new JSONObject();

        JSONUtil.putJsonString(jo, "type", type);
        // The JSON payload stored on ShareUtils uses the title as its "id", next to the type, the
        // possibly shortened desc, the image and the link.
        JSONUtil.putJsonString(jo, "id", title);
        JSONUtil.putJsonString(jo, "title", title);
        JSONUtil.putJsonString(jo, "desc", desc);
        JSONUtil.putJsonString(jo, "imgUrl", img);
        JSONUtil.putJsonString(jo, "link", link);

        String data = jo.toString();
        shareUtils.setShareData(data);
        shareUtils.showDialog(true);
    }

    void fanJianShare(JSONObject jsonObject) {
        String title = jsonObject.optString("title");
        String desc = jsonObject.optString("desc");
        String image = jsonObject.optString("image");
        String url = jsonObject.optString("url");

        if (title != null && desc != null && image != null && url != null) {
            UMWeb funjianShareUrl = new UMWeb(url);
            funjianShareUrl.setTitle(title);
            funjianShareUrl.setDescription(desc);
            funjianShareUrl.setThumb(new UMImage(getActivity(), image));
            // Shares straight to the WEIXIN_CIRCLE platform of the share library, with no platform
            // chooser. The listener callbacks only log.
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                    withMedia(funjianShareUrl).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    LogUtil.d(TAG, "ShareAction onStart");
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    LogUtil.d(TAG, "ShareAction onResult");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    LogUtil.d(TAG, "ShareAction onError");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    LogUtil.d(TAG, "ShareAction onCancel");
                }
            }).share();
        } else {
            LogUtil.e(TAG, "分享参数不完整 jsonObject:" + jsonObject);
        }

    }

    /**
     * Maps the page's businessType code to a native screen, with projectId passed as the "id"
     * extra. Unknown codes do nothing. For example, type "2" with id "15" opens CMSDetailAct with
     * url "view_V101?contentId=15".
     */
    void jumpTo(String type, String id) {
        Intent in = new Intent();
        in.putExtra("id", id);
        if (type.equals("0")) {//创业首页
            in.setClass(getActivity(), EntrepreneurshipMainAct.class);
            startActivity(in);
        } else if (type.equals("1")) {//活动详情
            in.setClass(getActivity(), EventDetailAct.class);
            startActivity(in);
        } else if (type.equals("2")) {//CMS详情
            in.putExtra("url", "view_V101?contentId=" + id);
            in.setClass(getActivity(), CMSDetailAct.class);
            startActivity(in);
        } else if (type.equals("3")) {//空间详情
            in.setClass(getActivity(), SpaceDetailV3Act.class);
            startActivity(in);
        } else if (type.equals("4")) {   // 公寓
            in.setClass(getActivity(), ApartmentAct.class);
            startActivity(in);
        } else if (type.equals("5")) {   // M码詳情
            in.setClass(getActivity(), MarkersDetailV4Act.class);
            startActivity(in);
        } else if (type.equals("6")) {   // 资源详情
            in.setClass(getActivity(), ResourceDetailV4Act.class);
            startActivity(in);
        } else if (type.equals("7")) {   // 资源 首页
            // Type "7" delegates to toResource.
            toResource();
        } else if (type.equals("8")) {   // 登录
            //跳转到登录界面
            need_refresh = true;
            // need_refresh is already true at this point, so the page reloads after login. A user
            // who is already logged in gets the session pushed to the page, and the method returns
            // without opening login.
            if (is_apartment) {
                if (LoginAction.isLogin(getActivity())) {
                    androidSessionInfoRefresh();
                    return;
                } else {
                    in.setClass(getActivity(), LoginAct.class);
                }
            } else {
                in.setClass(getActivity(), LoginAct.class);
            }
            startActivity(in);
        } else if (type.equals("20")) {   // 公寓地图搜索
            in.setClass(getActivity(), MapSearchApartmentActivity.class);
            startActivity(in);
        } else if (TextUtils.equals(type, "130")) {   // 跳转到中介账号列表页
            // Codes "130" and above are compared with TextUtils.equals. Their "id" extra is set
            // again with the same value.
            in.putExtra("id", id);
            in.setClass(getActivity(), AgentListAct.class);
            startActivity(in);
        } else if (TextUtils.equals(type, "131")) {   // 跳转到群详情
            if (LoginAction.isLogin(getActivity())) {
                in.putExtra("id", id);
                in.setClass(getActivity(), GroupDetailAct.class);
                startActivity(in);
            } else {
                startActivity(LoginAct.class);
            }
        } else if (TextUtils.equals(type, "140")) {  // 跳转到资源详情
            // The id must be exactly two comma-separated parts. For example, "12,34" gives id "12"
            // and product_id "34". One part or three parts open nothing.
            String[] split = null;
            split = id.split(",");
            if (split != null && split.length == 2) {
                String id1 = split[0];
                String id2 = split[1];

                in.putExtra("id", id1);
                in.putExtra("product_id", id2);
                in.setClass(getActivity(), ResourceDetailV4Act.class);
                startActivity(in);
            }
        } else if (TextUtils.equals(type, "141")) {   // 跳转到优惠券列表界面
            in.setClass(getActivity(), CouponListAct.class);
            startActivity(in);
        } else if (type.equals("9")) {   // 扫一扫
            // isFastClick drops a second tap within its window. A logged-in user has the scan
            // recorded through statisticsItem before the camera check.
            if (!AppUtil.isFastClick()) {
                if (LoginAction.isLogin(getContext())) {
                    statisticsItem("1", "2", "0");
                    if (ViewHelper.isCameraUseable()) {
                        startActivity(QrCaptureActivity.class);
                    } else {
                        // When the camera is not usable, the dialog's confirm button opens the
                        // system settings screen so the permission can be enabled.
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        confirmDialog.show();
                        confirmDialog.setContentText("摄像头权限已被禁止，请在设置中开启。去设置?");
                        confirmDialog.setOkText("设置");
                    }
                } else {
                    startActivity(LoginAct.class);
                }
            }
        } else if (type.equals("10")) {   // 门锁二维码
            // Posted to mHandler, with the same fast-click and login checks as the scan branch,
            // before the lock QR screen opens.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtil.isFastClick()) {
                        if (LoginAction.isLogin(getContext())) {
                            startActivity(LockQrActivity.class);
                        } else {
                            startActivity(LoginAct.class);
                        }
                    }
                }
            });
        }
    }

    void toResource() {
    }

    void fillData(String type, String value) {
        if (StringUtil.isNotEmpty(type)) {
            // Type "1" needs login, and checkHasDeposit then decides between booking and card
            // opening. Types "2" to "4" open their screens without a login check.
            if (TextUtils.equals("1", type)) {    // 认证并预定
                if (LoginAction.isLogin(getActivity())) {
                    checkHasDeposit(value);
                } else {
                    startActivity(LoginAct.class);
                }
            } else if (TextUtils.equals("2", type)) { // 跳转到扫一扫
                startActivity(QrCaptureActivity.class);
            } else if (TextUtils.equals("3", type)) { // 跳转到资源详情页面
                Intent in = new Intent(getActivity(), ResourceDetailV4Act.class);
                in.putExtra("id", value);
                startActivity(in);
            } else if (TextUtils.equals("4",type)) {  	// 开门教学
                Intent in = new Intent(getActivity(), CommonWebViewAct.class);
                in.putExtra("url", value);
                in.putExtra("name", getResources().getString(R.string.move_introduce));
                startActivity(in);
            }
        }
    }

    private void checkHasDeposit(final String value) {
        AjaxParams params = new AjaxParams();
        // Sends an empty parameter map. The server works out the deposit state on its own.
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>() {{
        }}));
        CommonHttp commonHttp = new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject data = resp.optJSONObject("data");
                if (data != null) {
                    String is_has_deposit = data.optString("is_has_deposit");
                    String card_desc = data.optString("card_desc");
                    String member_card_deposit = data.optString("member_card_deposit");
                    LogUtil.e(TAG, value + "=======is_has_deposit=======" + is_has_deposit);
                    // An empty is_has_deposit does nothing. "1" opens ProductAllottAct, and any
                    // other value opens OpenMemberAct.
                    if (StringUtil.isNotEmpty(is_has_deposit)) {
                        if (TextUtils.equals("1", is_has_deposit)) {
                            if (StringUtil.isNotEmpty(value)) {
                                String[] temps = null;
                                // value must hold at least four parts joined by "&": enterprise
                                // id, name, service id, url. For example, "7&Room&9&path" gives
                                // enterprise_id "7", reserve_name "Room" and reserve_id "9". Fewer
                                // parts open nothing.
                                temps = value.split("&");
                                if (temps != null && temps.length >= 4) {
                                    String name = temps[1];
                                    String en_id = temps[0];
                                    String service_id = temps[2];

                                    Intent intent = new Intent(getContext(), ProductAllottAct.class);
                                    intent.putExtra("reserve_id", service_id);
                                    intent.putExtra("reserve_name", name);
                                    intent.putExtra("enterprise_id", en_id);
                                    intent.putExtra("type", "type");
                                    startActivity(intent);
                                }

                            }
                        } else {
                            if (StringUtil.isNotEmpty(value)) {
                                String[] temps = null;
                                temps = value.split("&");
                                if (temps != null && temps.length >= 4) {    //进入开卡页面
                                    String name = temps[1];
                                    String en_id = temps[0];
                                    String service_id = temps[2];

                                    Intent in = new Intent(getContext(), OpenMemberAct.class);
                                    // Users without a deposit open the card screen. It gets the
                                    // server's member_card_deposit amount and the fourth part of
                                    // value as its url.
                                    in.putExtra("money", member_card_deposit);
                                    in.putExtra("reserve_id", service_id);
                                    in.putExtra("reserve_name", name);
                                    in.putExtra("enterprise_id", en_id);
                                    in.putExtra("url", temps[3]);
                                    startActivity(in);
                                }
                            }
                        }

                    }
                }
            }
        });
        // POSTs to Constant.CHECK_HAS_DEPOSIT with a progress dialog shown while waiting.
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);
    }

    public void onBackPressed() {
        // An external link closes the host activity at once.
        if (is_other) {
            getActivity().finish();
        } else {

            if (is_apartment) {
                // With is_apartment set, the page handles back itself through appBackKeyCallback.
                // The call is posted so the WebView is touched from the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl("javascript:appBackKeyCallback()");
                        LogUtil.e(TAG, "status======call=appBackKeyCallback");
                    }
                });
            } else {
                // Otherwise history is walked first. At the start of history, a host that
                // implements HasMethodSuperOnBackPressed gets its default back behaviour.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof HasMethodSuperOnBackPressed) {
                        (((HasMethodSuperOnBackPressed) activity)).superOnBackPressed();
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            //清除cookie
            CookieSyncManager.createInstance(getActivity().getApplicationContext());
            // Clears all cookies through the process-wide CookieManager. The sync makes the
            // removal apply to the WebView's cookie store.
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            //消除缓存
            webview.setWebChromeClient(null);
            // Both clients are detached before destroy, so no late callback reaches this fragment
            // after it is torn down.
            webview.setWebViewClient(null);
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearCache(true);
            webview.destroy();
            // Resets the shared refresh flag so another instance does not reload because of this
            // one.
            need_refresh = false;
            // Undoes the registration from initData. getContext() there is this same activity.
            getActivity().unregisterReceiver(mReceiver);
        }
        // Stops App.requestUrl from loading URLs into the destroyed WebView.
        if (requestUrlDisposable != null) {
            requestUrlDisposable.dispose();
        }
        lockHelper.onDestroy();
        super.onDestroy();
    }


    /**
     * Back-key version of apartmentBack, checked in the same order. Here the contract page skips
     * initTitleBar, and when no flag is set the key goes to onBackPressed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The signing page shows the same exit dialog as the title-bar button. Cancel opens
            // the contract list and confirm stays on the page.
            if (is_fadada_back) {
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onCancel() {
                        initTitleBar();
                        // 退出合同签署 进入合同列表
                        routeToContractList();
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
                dialog.show();
                dialog.setTitleText("退出合同签署");
                dialog.setContentText("您稍后可以继续在个人中心-我的合同中签署当前合同");
                dialog.setCancelText("稍后签署");
                dialog.setOkText("继续签署");
            } else {
                if (is_zfb || is_UnionPay) {
                    initTitleBar();
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        onBackPressed();
                    }
                } else {
                    if (is_zhima) {
                        initTitleBar();
                        if (webview.canGoBack()) {
                            webview.goBack();
                        } else {
                            onBackPressed();
                        }
                    } else {
                        if (is_fadada) {
                            if (webview.canGoBack()) {
                                webview.goBack();
                            } else {
                                onBackPressed();
                            }
                        } else {
                            if (is_other) {
                                getActivity().finish();
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                }
            }
        }

        // Returns true for every key code, so the caller treats every key as consumed.
        return true;
    }


    /**
     * Created when the fragment is constructed and bound to that thread's Looper. Bridge methods
     * run on a WebView thread, so they post their view and WebView work here.
     */
    private Handler mHandler = new Handler();

    //判断程序是否在前台运行
    private boolean isApplicationBroughtToBackground() {
        // Returns true when this package is found in the foreground.
        boolean isForground = false;
        ActivityManager am = (ActivityManager) getActivity().getSystemService(getContext().ACTIVITY_SERVICE);

        // From API 21, every running process with foreground importance is checked for this
        // package in its pkgList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String pkgName : processInfo.pkgList) {
                        if (pkgName.equals(getContext().getPackageName())) {
                            isForground = true;
                        }
                    }
                }
            }
        } else {
            // Below API 21, only the top activity of the most recent task is compared with this
            // package.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getContext().getPackageName())) {
                isForground = true;
            }
        }
        return isForground;
    }

    /**
     * Sends every download URL to whichever app takes ACTION_VIEW for it, usually a browser.
     * NEW_TASK lets it start outside this activity's task.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtil.e(TAG, "======1111====");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        private void startDownload(String url) {
            DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("application/vnd.android.package-archive");
            // 在系统下载界面中显示
            request.setVisibleInDownloadsUi(true);
            // 设置下载文件存放的路径
            request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, "fileName");
            // 下载进行时和完成后显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 将下载请求加入下载队列
            dm.enqueue(request);
        }

    }


    /**
     * Fires on the login broadcast registered in initData and pushes the new session to the page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            androidSessionInfoRefresh();
        }
    };


    /**
     * Bridge object exposed to the page as "android". Each annotated method runs on a WebView
     * background thread, which is why most of them post to mHandler.
     */
    class JsonObject {
        @JavascriptInterface
        public void appShare(String param) {
            // Every bridge method with this guard ignores calls unless the current page starts
            // with one of the two prefixes isHomePage accepts.
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appShare");
            Log.i(TAG, "js传入的分享数据: " + param);
            try {
                // Sharing requires login. The JSON is parsed on the bridge thread and the dialog
                // is posted, because it must open on the handler's thread.
                if (LoginAction.isLogin(getContext())) {
                    final JSONObject js = new JSONObject(param);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            share(js);
                        }
                    });
                } else {
                    startActivity(LoginAct.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void appFanJianShare(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appFanJianShare");
            Log.i(TAG, "js传入的分享数据: " + param);
            try {
                JSONObject js = new JSONObject(param);
                // Unlike appShare, this calls fanJianShare directly on the bridge thread, without
                // posting.
                fanJianShare(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appJump(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appJump");
            try {
                LogUtil.e(TAG, "param============" + param);
                JSONObject js = new JSONObject(param);
                // The page's businessType and projectId become jumpTo's type and id. Missing keys
                // become "", which matches no code.
                String type = js.optString("businessType");
                String projectId = js.optString("projectId");
                jumpTo(type, projectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appDownload(String param) {
            LogUtil.e(TAG, "param==111==" + param);
        }

        /**
         * Stores payId, queryOrderUrl and the page's callBack name for onResume before starting
         * the payment. A later appPay overwrites all three.
         */
        @JavascriptInterface
        public void appPay(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appPay");
            try {
                JSONObject js = new JSONObject(param);
                payId = js.optString("payId");
                String payType = js.optString("payType");
                String noticeUrl = js.optString("noticeUrl");
                queryOrderUrl = js.optString("queryOrderUrl");
                callback = js.optString("callBack");
                String payMoney = js.optString("payMoney");
                String productName = js.optString("productName");
                String productDesc = js.optString("productDesc");
                pay(payId, payType, noticeUrl, payMoney, productName, productDesc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appFanJianPay(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appFanJianPay");
            try {
                JSONObject js = new JSONObject(param);
                // The page's keys differ from fanJianPay's parameter names: business_type,
                // businessId, return_url, price, couponId.
                String businessKind = js.optString("business_type");
                String businessId = js.optString("businessId");
                String returnPath = js.optString("return_url");
                String price = js.optString("price");
                String couponId = js.optString("couponId");
                fanJianPay(businessKind, businessId, returnPath, price, couponId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appRealNameAuth(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appRealNameAuth");
            // Asks for the camera permission first and the storage permission second. The
            // parameters are read only after both are granted, and a denial at either step ends
            // the request silently.
            permissionService.requestPermissions(WebFragment.this, Manifest.permission.CAMERA, new PermissionService.Callback() {
                public void onSuccess() {
                    permissionService.requestPermissions(WebFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionService.Callback() {
                        public void onSuccess() {
                            try {
                                JSONObject js = new JSONObject(param);
                                String verifyType = js.optString("verify_type");
                                String realname = js.optString("cert_name");
                                String userCardId = js.optString("cert_no");
                                String returnPath = js.optString("return_path");
                                realNameAuth(verifyType, realname, userCardId, returnPath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        public void onFailed() {

                        }
                    });
                }

                public void onFailed() {

                }
            });
        }

        @JavascriptInterface
        public void appPark() {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appPark");
            // Opens the parking list without a login check.
            startActivity(ParkingsActivity.class);
        }

        @JavascriptInterface
        public void openConversation(String param) {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "openConversation: " + param);
            try {
                JSONObject js = new JSONObject(param);
                String receive_id = js.optString("receive_id");
                // Only receive_id is read. Login and duplicate taps are handled in
                // _openConversation.
                _openConversation(receive_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appBroadband() {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appBroadband");

            // Login and duplicate checks happen inside _appBroadband.
            _appBroadband();
        }

        // 同步app user信息（重新登录）
        @JavascriptInterface
        public void appRefreshUserInfo() {
            // Unlike appMember, this asks the server for fresh user info before sending the
            // session, so the page gets the re-issued sessionInfo.
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appRefreshUserInfo");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(TAG, "--------uri: " + webview.getUrl());
                    String sessionInfo = AppPreference.I().getString("sessionInfo", "");
                    LogUtil.e(TAG, "获取app sessionInfo: ----- sessionInfo ======" + sessionInfo);
                    if (LoginAction.isLogin(getContext())) {   // 更新刷新重新登录 sessionInfo
                        // Only the refreshed session string is sent to the page. Errors are only
                        // logged, so the page gets no call when the refresh fails.
                        LoginAction.rxRefreshUserInfo(getContext()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String sessionInfo) throws Exception {
                                memberCallback(sessionInfo);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(TAG, throwable.getLocalizedMessage());
                            }
                        });
                    } else {
                        memberCallback("");
                    }

                }
            });
        }

        @JavascriptInterface
        public void appOnEnterHomePage() {
            // appOnEnterHomePage and appOnLeaveHomePage only log and are not gated by isHomePage.
            LogUtil.d(TAG, "appOnEnterHomePage");

        }

        @JavascriptInterface
        public void appOnLeaveHomePage() {
            LogUtil.d(TAG, "appOnLeaveHomePage");

        }

        /*
         * appChoicePhotos
         * H5照片、图片选择接口
         */
        @JavascriptInterface
        public void appChoicePhotos(String param) {
            if (!isHomePage(currentPageUrl)) return;
            System.out.println("------------------------param- "+param);
            String model = "";
            try {
                JSONObject js = new JSONObject(param);
                model = js.optString("model");

                if (TextUtils.equals(model, "1")) {
                } else if (TextUtils.equals(model, "2")) {
                } else if (TextUtils.equals(model, "3")) {
                }
            } catch (JSONException e) {
                startActivity(QrCaptureActivity.class);
            }
        }

        @JavascriptInterface
        public void appScan(String param) {
            // Opens the QR scanner in both branches. isAutoJump "1" also closes the host activity
            // and hands the scan to the scanner screen.
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appScan");
            try {
                JSONObject js = new JSONObject(param);
                String isAutoJump = js.optString("isAutoJump");
                if (TextUtils.equals(isAutoJump, "1")) {
                    startActivity(QrCaptureActivity.class);
                    getActivity().finish();
                } else {
                    startActivity(QrCaptureActivity.class);
                    QrHelper qrHelper = new QrHelper();
                    qrHelper.setCompleteListener(new QrHelper.OnCompleteListener() {
                        @Override
                        public void onComplete(String path, String type) {
                            // JSONObject.quote makes the path a JavaScript string literal, and "%"
                            // becomes "%25" because loadUrl decodes percent escapes. For example,
                            // a%b becomes "a%25b" in the URL and arrives as "a%b".
                            webview.loadUrl("javascript:scanCallback(" + JSONObject.quote(path).replace("%", "%25") + ")");
                        }
                    });
                }
            } catch (JSONException e) {
                startActivity(QrCaptureActivity.class);
                QrHelper qrHelper = new QrHelper();
                qrHelper.setCompleteListener(new QrHelper.OnCompleteListener() {
                    @Override
                    public void onComplete(String path, String type) {
                        webview.loadUrl("javascript:scanCallback(" + JSONObject.quote(path).replace("%", "%25") + ")");
                    }
                });
            }
        }

        // 动态更改标题
        @JavascriptInterface
        public void appTitle(String appTitle) {
            // Not gated by isHomePage. All double quotes are removed, so "\"Home\"" shows as Home,
            // and the title is set on the handler's thread.
            LogUtil.d(TAG, "appTitle");
            String newStr = appTitle.replaceAll("\"", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initTextTitle(newStr);
                }
            });
        }

        // 隐藏appbar，html自实现导航
        @JavascriptInterface
        public void appHideNavigationbar() {
            // Not gated. Hides the native title bar so the page can draw its own navigation. The
            // next showTitleBar call shows it again.
            LogUtil.d(TAG, "appHideNavigationbar");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    apartment_title.setVisibility(View.GONE);
                    LogUtil.e(TAG, "隐藏标题栏");
                }
            });
        }

        // 刷新首页
        @JavascriptInterface
        public void appRefreshHomePage() {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appRefreshHomePage");
            // Emits on WebViewAct.appRefreshHomePage, so whatever subscribes there refreshes the
            // home page.
            WebViewAct.appRefreshHomePage.accept(com.melvodor.client.android.base.Void.create());   // 发通知刷新首页
        }

        @JavascriptInterface
        public void submit() {
        }

        @JavascriptInterface
        public void appPayCallBack(String status) {
            // Only logs. Payment results reach the page through onResume and androidToJs, not
            // through this method.
            LogUtil.e(TAG, "status=======" + status);

        }

        @JavascriptInterface
        public void appMember() {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appMember");
            // Same result as androidSessionInfoRefresh: the stored sessionInfo when logged in,
            // otherwise an empty string.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sessionInfo = AppPreference.I().getString("sessionInfo", "");
                    LogUtil.e(TAG, "获取app sessionInfo: ----- sessionInfo ======" + sessionInfo);
                    if (LoginAction.isLogin(getContext())) {
                        memberCallback(sessionInfo);
                    } else {
                        memberCallback("");
                    }
                }
            });
        }

        @JavascriptInterface
        public void appCloseWeb() {
            if (!isHomePage(currentPageUrl)) return;
            // 跳转 关闭当前
            LogUtil.d(TAG, "appCloseWeb");
            // The no-argument overload also posts EventNotify.Reserve on the activity event bus
            // before finishing. The overload that takes a String only finishes.
            App.EVENTBUS_ACTIVITY.post(new EventNotify.Reserve());
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void appCloseWeb(String from) {
            if (!isHomePage(currentPageUrl)) return;
            // 跳转 关闭当前
            LogUtil.d(TAG, "appCloseWeb");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void appBack() {
            if (!isHomePage(currentPageUrl)) return;
            // 跳转 返回首页
            LogUtil.d(TAG, "appBack");
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Inside MainActivity, back means telling MainActivity and reloading url. Any
                    // other host activity is closed.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onWebFragmentAppBack();
                        webview.loadUrl(url);
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void appLogOut() {
            if (!isHomePage(currentPageUrl)) return;
            // Debounced. Logout runs before resetApp so the reset starts from a logged-out state.
            if (!AppUtil.isFastClick()) {
                // 注销
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginAction.logout(getContext());
                        LoginAction.resetApp(getActivity());
                    }
                });

            }
        }

        @JavascriptInterface
        public void appOpenDoor() {
            if (!isHomePage(currentPageUrl)) return;
            LogUtil.d(TAG, "appOpenDoor");
            // 开门
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the door QR screen without a login check, unlike jumpTo type "10".
                    startActivity(FanJianLockQrActivity.class);
                }
            });
        }
    }


    private PermissionService permissionService;

    /**
     * Chrome client created in initData. It drives the progress bar and answers the page's file
     * inputs through the permission service and WebImageChooser.
     */
    public class OpenFileWebChromeClient extends WebChromeClient {
        Fragment mContext;

        public OpenFileWebChromeClient(Fragment context) {
            mContext = context;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets it, so each new
            // load brings the bar back.
            if (progress == 100) {
                my_progress.setVisibility(View.GONE);
            } else {
                if (my_progress.getVisibility() == View.GONE)
                    my_progress.setVisibility(View.VISIBLE);
                my_progress.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }


        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Older WebView versions call these methods, which are not overrides. The accept type
            // and capture hints are ignored in every overload.
            onOpenChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String accept) {
            onOpenChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            onOpenChooser(uploadMsg, null);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this client will answer filePathCallback.
            // onOpenChooser does so through the chooser or onCancel.
            onOpenChooser(null, filePathCallback);
            return true;
        }

        /**
         * Exactly one of the two callbacks is non-null, depending on the entry point. A denial of
         * either permission cancels it, so the page's file input is released.
         */
        private void onOpenChooser(final ValueCallback<Uri> filePathCallback, final ValueCallback<Uri[]> filePathCallbacks) {
            permissionService.requestPermissions(WebFragment.this, Manifest.permission.CAMERA, new PermissionService.Callback() {
                public void onSuccess() {
                    permissionService.requestPermissions(WebFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionService.Callback() {
                        public void onSuccess() {
                            webImageChooser.onOpenChooser(filePathCallback, filePathCallbacks);
                        }

                        public void onFailed() {
                            webImageChooser.onCancel(filePathCallback, filePathCallbacks);
                        }
                    });
                }

                public void onFailed() {
                    webImageChooser.onCancel(filePathCallback, filePathCallbacks);
                }
            });
        }
    }

    /**
     * Shared by the chrome client's permission flow and onActivityResult. It is created in
     * initView.
     */
    private WebImageChooser webImageChooser;

    private LockHelper lockHelper;

    public OpenFileWebChromeClient mOpenFileWebChromeClient;

    private Disposable requestUrlDisposable;

    /**
     * Written on the main thread in onPageStarted and read on bridge threads. volatile makes each
     * guard see the latest page.
     */
    private volatile String currentPageUrl;

    // The app's own pages: the home pages and the appserver's (its booking pages pay through appPay).
    private boolean isHomePage(String pageUrl) {
        // A null URL is rejected. Matching is by prefix only, so Config.HOME_URL_PRE +
        // "profile/contract/list" passes.
        return pageUrl != null && (pageUrl.startsWith(Config.HOME_URL_PRE) || pageUrl.startsWith(Config.REQ_URL_REQ));
    }

    private void showTitleBar(String title) {
        // Used by onPageStarted. An empty string gives a visible bar with no title.
        apartment_title.setVisibility(View.VISIBLE);
        apartment_title_pos.setText(title);
        LogUtil.e(TAG, "ooooooo=======显示标题");
    }

    private void initTitleBar() {
        // Clears five page flags but not is_other. After back on a payment page, is_other keeps
        // the value from the last page start.
        apartment_title.setVisibility(View.GONE);
        is_fadada = false;
        is_fadada_back = false;
        is_zfb = false;
        is_zhima = false;
        is_UnionPay = false;
    }

    public void checkAppUpdate() {
        String versionName = AppUtil.getVersionName(getContext());
        if (StringUtil.isNotEmpty(versionName) && versionName.equals("2.2.161220")) {
        }
    }

    /**
     * Must run on the handler's thread because it touches the WebView. An empty string tells the
     * page no user is logged in.
     */
    private void memberCallback(String sessionInfo) {
        LogUtil.e(TAG, "--------uri: " + webview.getUrl());
        LogUtil.e(TAG, "--------memberCallback: " + sessionInfo);
        webview.loadUrl("javascript:memberCallback('" + sessionInfo + "')");
    }

    //  跳转合同列表页
    private void routeToContractList() {
        // The same page the signing exit dialog opens when the user chooses to sign later.
        routeToPath("profile/contract/list");
    }

    private void routeToPath(String path) {
        // Paths are relative to the app's home prefix. For example, "profile/contract/list"
        // becomes Config.HOME_URL_PRE + "profile/contract/list".
        String urlpath = Config.HOME_URL_PRE + path;
        webViewloadPath(urlpath);
    }

    private void webViewloadPath(String urlpath) {
        webview.loadUrl(urlpath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 belongs to the image chooser. Every other code, including login's 100,
        // goes to the share library.
        if (requestCode == 1) {
            webImageChooser.onActivityResult(resultCode, intent);
        } else {
            UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // Passes every permission result to permissionService, which runs the callbacks waiting in
        // appRealNameAuth and onOpenChooser.
        permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
