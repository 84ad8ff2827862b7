/*
 * Hosts a web page in a WebView and connects it to native features. The page calls methods on an
 * object exposed as window.android to share, open native screens, start a payment, scan a QR code
 * or receive session data. Most bridge methods first check, through AppUtil.isSameSite, the page
 * now loading (recorded in onPageStarted) against the base url, and return if the check fails.
 * appPay stores payId and queryOrderUrl, and the next onResume uses them to POST an order query. A
 * successful query reloads the page and clears both fields. Bridge calls arrive on a WebView
 * thread, so view work is posted to mHandler.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.map.MapSearchApartmentActivity;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.v2.MoveOfficeAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.QrHelper;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LongOrderFragment extends BaseFragment {
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; bridge methods use it to move view work off the JavaScript thread.
	 */
	private Handler mHandler = new Handler();
	@ViewInject(id = R.id.titleBar)
	private ViewGroup titleBar;
	@ViewInject(id = R.id.webview)
	WebView webview;
	@ViewInject(id = R.id.my_progress)
	ProgressBar my_progress;
	/**
	 * Base page address with the "?is_app=1" suffix; it is also what the bridge compares
	 * currentPageUrl against.
	 */
	String url;
	/**
	 * Set by appPay and sent as pay_id from onResume; reset to "" once the order query reports
	 * success.
	 */
	String payId;
	/**
	 * Non-empty only between an appPay call and a successful order query; while set, every
	 * onResume queries the order.
	 */
	String queryOrderUrl;
	/**
	 * Written by onPageStarted on the UI thread and read by bridge methods on the JavaScript
	 * thread, hence volatile.
	 */
	private volatile String currentPageUrl;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_common_webview,
				container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void initData() {
		my_progress.setProgressDrawable(getResources().getDrawable(
				R.drawable.shape_green));
		my_progress.setVisibility(View.GONE);
		titleBar.setVisibility(View.GONE);
		url = getArguments().getString("url");
		url += "?is_app=1";
		// setWebViewProp also registers the bridge and starts the load, so every setting is
		// applied before the first request.
		setWebViewProp(webview, url);
	}

	@Override
	protected void initEvent() {
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key is consumed, and only while the WebView has history; returning
				// false otherwise lets the host handle back, for example to leave the screen.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
					// goBack runs on a later main-thread turn rather than inside the key callback.
					mHandler.post(new Runnable() {
						public void run() {
							webViewGoBack();
						}
					});
					return true;
				}
				return false;
			}
		});
	}

	private void webViewGoBack() {
		webview.goBack();
	}

	/**
	 * Bridge object exposed to page scripts as window.android; each method takes a JSON string and
	 * runs on a WebView thread, not the main thread.
	 */
	class JsonObject {
		@JavascriptInterface
		public void appShare(String s) {
			// Returns silently when the loading page fails the AppUtil.isSameSite check against
			// the base url; appJump, appPay, appScan and appMember open with the same guard.
			if (!AppUtil.isSameSite(currentPageUrl, url)) return;
			// "title":"分享标题","desc":"分享描述","image":"http://图标地址","url":"http://地址"
			try {
				// Parsing happens here so malformed JSON is caught and logged; only the parsed
				// object is handed to the main thread for share.
				final JSONObject js = new JSONObject(s);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						share(js);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void appJump(String param) {
			if (!AppUtil.isSameSite(currentPageUrl, url)) return;
			try {
				// "businessType" : "3", "projectId" : "1"
				JSONObject js = new JSONObject(param);
				// optString gives "" for a missing key, so a missing businessType reaches jumpTo
				// as "" and opens nothing.
				String type = js.optString("businessType");
				String projectId = js.optString("projectId");
				jumpTo(type, projectId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void appPay(String param) {
			if (!AppUtil.isSameSite(currentPageUrl, url)) return;
			try {
				// "payId" :"p1212333", "payType": "1", "noticeUrl":
				// "http://localhost:80/1212","payMoney":"1200","productName":"打印展架","productDesc":"彩色180g"
				JSONObject js = new JSONObject(param);
				// payId and queryOrderUrl go into fields because onResume needs them later; the
				// other values serve only this payment.
				payId = js.optString("payId");
				String payType = js.optString("payType");
				String noticeUrl = js.optString("noticeUrl");
				queryOrderUrl=js.optString("queryOrderUrl");
				String payMoney = js.optString("payMoney");
				String productName = js.optString("productName");
				String productDesc = js.optString("productDesc");
				LogUtil.e(TAG, payId+"=====par=========" + param);
				// noticeUrl is passed on as the url parameter of pay.
				pay(payId, payType, noticeUrl, payMoney, productName,
						productDesc);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void appChoicePhotos(String param) {

			LogUtil.e(TAG, "-======11111=======" + param);
		}

		@JavascriptInterface
		public void appScan(String param) {
			if (!AppUtil.isSameSite(currentPageUrl, url)) return;

			LogUtil.e(TAG, "-======11111=====11111111==" + param);
			// Opens the scanner screen, then registers a completion listener on a new QrHelper
			// that hands the scanned text to the page's scanCallback function.
			startActivity(QrCaptureActivity.class);
			QrHelper qrHelper = new QrHelper();
			qrHelper.setCompleteListener(new QrHelper.OnCompleteListener() {
				@Override
				public void onComplete(String path, String name) {
					System.out.println(path + "=============888====" + name);
					// the scanned text is passed as an escaped JS string literal
					webview.loadUrl("javascript:scanCallback(" + JSONObject.quote(path) + ")");
				}

			});
		}

		@JavascriptInterface
		public void appMember() {
			if (!AppUtil.isSameSite(currentPageUrl, url)) return;
			JSONObject jo = new JSONObject();
			JSONUtil.putJsonString(jo, "token", App.getInstance().token);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Reads sessionInfo from preferences on the main thread and passes it to the
					// page's memberCallback inside single quotes; an unset value arrives as ''.
					String sessionInfo = AppPreference.I().getString(
							"sessionInfo", "");
					LogUtil.e(TAG, "sessionInfo ======" + sessionInfo);
					webview.loadUrl("javascript:memberCallback('" + sessionInfo
							+ "')");
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否配置了查询订单
		if (!StringUtil.isEmpty(queryOrderUrl)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The order is identified only by the stored payId, which RequestParamsUtil wraps into
			// a single "params" field.
			map.put("pay_id", payId);
			AjaxParams params = new AjaxParams();
			params.put("params", RequestParamsUtil.getHttpParamsV2(map));

			new CommonHttp(getActivity(),
					new CommonHttp.HttpResultHandlerImpl() {
						@Override
						public void onBusinessSuccess(JSONObject resp,
								Bundle extras) {
							LogUtil.e(TAG, "resp=========" + resp);
							// Only "0000" counts as paid; any other code keeps payId and
							// queryOrderUrl, so the next resume queries again.
							if (resp.optString("errorCode").equals("0000")) {
								// url is rebuilt from the argument instead of appending to its
								// current value, so the result stays ...?is_app=1 rather than
								// ...?is_app=1?is_app=1.
								url = getArguments().getString("url");
								url += "?is_app=1";
								webview.loadUrl(url);
								// Clearing both fields stops later resumes from querying the same
								// order again.
								payId="";
								queryOrderUrl="";
							} else {
								LogUtil.e(TAG, "支付成功失败");
								ToastUtil.show(getActivity(), "支付失败，请重试");
							}
						}
					}).configMethod(CommonHttp.Method.POST).showToast(false)
					.showDialog(false).sendRequest(queryOrderUrl, params);
		}
	}

	@SuppressLint("JavascriptInterface")
	void setWebViewProp(WebView webView, String httpUrl) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setBlockNetworkImage(false);
		settings.setSupportZoom(true);// 支持缩放
		settings.setUseWideViewPort(true);// 使网页支持屏幕
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 页面自适应手机屏幕
		settings.setLoadWithOverviewMode(true);// 全屏显示
		// Registered before loadUrl so window.android exists when the first page runs its scripts.
		webView.addJavascriptInterface(new JsonObject(), "android");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Records each page address as its load starts, for the bridge's site check.
				currentPageUrl = url;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The marker in the address opens the login screen with request code 100;
				// returning false still lets the WebView load the address itself.
				if (null != url && url.contains("ticketPay&token_error")) {
					Intent in = new Intent(getActivity(), LoginAct.class);
					startActivityForResult(in, 100);
				}
				return false;
			}
		});
		LogUtil.e(TAG, "ooooooo=======" + httpUrl);
		webView.loadUrl(httpUrl);
	}

	void pay(String payId, String payType, String url, String payMoney,
			String productName, String productDesc) {
		// Delegates to PayHelper with the host activity; nothing is returned here, and the outcome
		// is checked later through onResume.
		PayHelper.webViewPay(getActivity(), payId, payType, url, payMoney,
				productName, productDesc);
	}

	void share(JSONObject js) {
		String title = js.optString("title");
		String desc = js.optString("desc");
		String img = js.optString("image");
		String url = js.optString("url");
		ShareUtils shareUtils = new ShareUtils(getActivity(), null);
		shareUtils.setShareTitle(title);
		// Example: a 75-character desc becomes its first 60 characters followed by six dots; 60
		// characters or fewer are kept unchanged.
		if (desc != null && desc.length() > 60) {
			desc = desc.substring(0, 60) + "......";
		}
		shareUtils.setShareText(desc);
		shareUtils.setShareUrl(url);
		shareUtils.setShareImage(img);
		// Payload for ShareUtils with a fixed type "7"; the title also serves as the id.
		JSONObject jo = new JSONObject();
		JSONUtil.putJsonString(jo, "type", "7");
		JSONUtil.putJsonString(jo, "id", title);
		JSONUtil.putJsonString(jo, "title", title);
		JSONUtil.putJsonString(jo, "desc", desc);
		JSONUtil.putJsonString(jo, "imgUrl", img);
		String shareData = jo.toString();
		shareUtils.setShareData(shareData);
		shareUtils.showDialog(true);
	}

	void jumpTo(String type, String id) {
		Intent in = new Intent();
		in.putExtra("id", id);
		// businessType codes pick the screen: 0 to 8 and 20 each map to one activity. Example:
		// type "3" with id "1" opens SpaceDetailV3Act with extra id=1.
		if (type.equals("0")) {
			in.setClass(getActivity(), EntrepreneurshipMainAct.class);
		} else if (type.equals("1")) {
			in.setClass(getActivity(), EventDetailAct.class);
		} else if (type.equals("2")) {
			// Only the CMS screen also gets a url extra, built as view_V101?contentId= followed by
			// the id.
			in.putExtra("url", "view_V101?contentId=" + id);
			in.setClass(getActivity(), CMSDetailAct.class);
		} else if (type.equals("3")) {
			in.setClass(getActivity(), SpaceDetailV3Act.class);
		} else if (type.equals("4")) {
			in.setClass(getActivity(), ApartmentAct.class);
		} else if (type.equals("5")) {
			in.setClass(getActivity(), MarkersDetailV4Act.class);
		} else if (type.equals("6")) {
			in.setClass(getActivity(), ResourceDetailV4Act.class);
		} else if (type.equals("7")) {
			in.setClass(getActivity(), MoveOfficeAct.class);
		} else if (type.equals("8")) {
			in.setClass(getActivity(), LoginAct.class);
		}else if (type.equals("20")) {
			in.setClass(getActivity(), MapSearchApartmentActivity.class);
		}
		// An unknown code leaves the Intent without a component, so nothing is started.
		if (in.getComponent() == null) {
			return;
		}
		startActivity(in);
	}
}
