/*
 * Shows a panel with a daily quote and then, depending on a server flag, either a QR code built
 * from server-provided auth fields or a cached ad image. Two requests start from initData. The
 * daily quote goes through CommonHttp and fills the text views in its callback. The QR data is
 * fetched by a blocking POST on a worker thread, which stores the response fields in instance
 * fields and then posts message 0 or 1 to mHandler. The handler reads those fields on the main
 * thread to draw the QR bitmap or show the ad, and tapping the ad routes through openAd to a web
 * page or an in-app screen.
 */
package com.melvodor.client.android.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.DailyInfo;
import com.melvodor.client.android.entity.LockQrInfo;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.QRCodeEncoder;
import com.melvodor.client.android.util.QrUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LockQrActivity extends BaseAct {
	@ViewInject(id = R.id.ad_img)
	private ImageView ad_img_iv;
	@ViewInject(id = R.id.content)
	private TextView content_tv;
	@ViewInject(id = R.id.time)
	private TextView time_tv;
	@ViewInject(id = R.id.company)
	private TextView company_tv;
	@ViewInject(id = R.id.eveyday)
	private TextView eveyday_tv;
	@ViewInject(id = R.id.control)
	private LinearLayout control_ll;
	@ViewInject(id = R.id.btn_close)
	private ImageView btn_close;
	@ViewInject(id = R.id.ad)
	private ImageView ad_iv;

	/**
	 * Filled by the QR worker thread from a "0000" response and read by mHandler case 0 to build
	 * the QR content; they stay null until then.
	 */
	private String keys, cut_off_time, prefix, qr_valid_min, auth_data;
	/**
	 * 1 selects the QR code; any other value selects the ad.
	 */
	private int auth_flag;
	private Context mContext;
	private ResourceUtils resourceUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Needed by openAd for business type 7, which hands the jump to ResourceUtils instead of
		// starting an activity from the intent.
		resourceUtils = new ResourceUtils((Activity) mContext);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_lock_qr);
	}

	@Override
	protected void initData() {
		getDailyData();
		getQrAuthData();
	}

	@Override
	protected void initEvent() {
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views on behalf of the worker thread in getQrAuthData; message 0 shows the QR code and
	 * message 1 shows the ad.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The QR image is a square at 70% of the app width; for example, a width of 1080
				// gives (int) 756.0 = 756 px per side.
				int w = (int) (App.getInstance().appData.getWidth() * 0.7);
				String url = QrUtil.createQr(prefix, keys, cut_off_time,
						String.valueOf(auth_flag), qr_valid_min, auth_data);
				Bitmap bitmap = QRCodeEncoder.encodeAsBitmap(url, w, w);
				// A null bitmap falls back to the bundled ma drawable so the QR slot is not left
				// empty.
				if (bitmap == null) {
					ad_img_iv.setImageResource(R.drawable.ma);
				} else {
					ad_img_iv.setImageBitmap(bitmap);
				}
				// Hiding the ad view keeps QR mode and ad mode from showing at once.
				ad_iv.setVisibility(View.GONE);
				break;
			case 1:
				ad_iv.setVisibility(View.VISIBLE);
				// In ad mode the control area is hidden and the ad view is shown instead.
				control_ll.setVisibility(View.GONE);
				setAddImgView();
				break;
			}
		}
	};

	private void getDailyData() {
		// No business parameters are sent; the empty map only passes through RequestParamsUtil to
		// produce the wrapped params value.
		Map<String, String> map = new HashMap<String, String>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The whole response is mapped onto DailyInfo; content, type name, type and
				// company all come from its data member.
				DailyInfo dailyinfo = new Gson().fromJson(resp.toString(),
						DailyInfo.class);
				content_tv.setText(dailyinfo.getData().getContent());
				eveyday_tv.setText(dailyinfo.getData().getType_name());
				// The company line is visible only for quote type 1; its text is still set for
				// other types but stays hidden.
				company_tv
						.setVisibility(dailyinfo.getData().getType() == 1 ? View.VISIBLE
								: View.GONE);
				company_tv.setText("——" + dailyinfo.getData().getCompany_name());
				// The time label shows StringUtil.getTime() as of when the quote response arrives.
				time_tv.setText(StringUtil.getTime());
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
			};
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
				.sendRequest(Constant.DAILY_QUOTES, params);

	}

	private void getQrAuthData() {
		// postData does blocking network I/O, which Android forbids on the main thread, so the
		// request runs on a plain worker thread and reaches the views only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Request body with an empty data object and empty device fields; postData adds
				// the token as a header.
				String json = "{\n"
						+ "    \"data\": {\n"
						+ "    },\n"
						+ "    \"imei\": \"\",\n"
						+ "    \"deviceOsType\": \"\",\n"
						+ "    \"deviceOsVersion\": \"\",\n"
						+ "    \"timestamp\": \"\"\n" + "}";
				JSONObject jsonObject = postData(json,
						Constant.GET_QR_AUTH_DATA_FJ);
				// postData returns null when the request fails
				if (jsonObject == null) {
					return;
				}
				Log.i(TAG, "run: " + jsonObject.toString());
				// Only code "0000" counts as success; any other code, or a missing one (optString
				// gives ""), leaves the screen with neither QR code nor ad.
				if (jsonObject.optString("code").equals("0000")) {
					LockQrInfo lockQrInfo = new Gson().fromJson(jsonObject
							.toString(), LockQrInfo.class);
					// All fields are written before the message is sent, so the handler sees them
					// when it runs; sending first could let it build the QR from null values.
					keys = lockQrInfo.getData().getKeys();
					cut_off_time = lockQrInfo.getData().getCut_off_time();
					prefix = lockQrInfo.getData().getPrefix();
					qr_valid_min = lockQrInfo.getData().getQr_valid_min();
					auth_data = lockQrInfo.getData().getAuth_data();
					auth_flag = lockQrInfo.getData().getAuth_flag();

					// auth_flag 1 posts message 0 (draw the QR); anything else posts message 1
					// (show the ad).
					if (auth_flag == 1) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}

	/**
	 * 发送post请求
	 * @param json json对象
	 * @param url url地址
	 */
	private JSONObject postData(String json, String url) {
		// Stays null unless the server answers HTTP 200 with a body that parses as a JSON object;
		// a non-200 status, an IOException or a JSONException all end in null.
		JSONObject jsonobj = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", "application/json");
			// The token comes from stored preferences; without one an empty token header is sent.
			httppost.addHeader("token", AppPreference.I().getString("token", ""));
			HttpEntity he = new StringEntity(json, "UTF-8");
			httppost.setEntity(he);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String returnjson = EntityUtils.toString(response.getEntity());
				jsonobj = new JSONObject(returnjson);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down in finally releases this call's client both on
			// success and after a caught exception.
			httpclient.getConnectionManager().shutdown();
		}
		return jsonobj;
	}

	private void setAddImgView() {
		// The ad comes from a cached preference string, not from the network; an empty value
		// leaves the ad view with no image and no click handler.
		String bomb_data = AppPreference.I().getString("bomb_data", "");
		Log.i(TAG, "setAddImgView: " + bomb_data);
		if (StringUtil.isNotEmpty(bomb_data)) {
			JSONObject json;
			try {
				json = new JSONObject(bomb_data);
				// Only the data member of the cached JSON is mapped to AdEvent; the null check
				// below stops the method when there is nothing to show.
				final AdEvent screen = new Gson().fromJson(json.optString("data"),
						AdEvent.class);
				if (screen != null) {
					// Without a content image neither the image nor the click listener is set.
					if (StringUtil.isNotEmpty(screen.getAd_content_img())) {
						// 圆角矩形框
						int cornerRadius = getResources().getDimensionPixelSize(
								R.dimen.home_sides_gap_v3);
						// Glide loads Config.IMG_URL_PRE plus the relative image path, shows
						// img_default02 while loading or on error, fades in over 1000 ms and
						// caches the source data on disk.
						Glide.with(LockQrActivity.this)
								.load(Config.IMG_URL_PRE + screen.getAd_content_img())
								.error(R.drawable.img_default02)
								.placeholder(R.drawable.img_default02)
								.crossFade(1000)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								// 圆角且只显示顶部
								.bitmapTransform(
										new RoundedCornersTransformation(LockQrActivity.this,
												cornerRadius, 0,
												RoundedCornersTransformation.CornerType.TOP))
								.into(ad_iv);

						// screen is final so the listener can capture it; each tap passes that
						// same AdEvent to openAd.
						ad_iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 业务跳转，点击事件处理
								openAd(screen);
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 广告跳转
	 */
	private void openAd(AdEvent item) {
		// Rapid repeat taps are dropped by AppUtil.isFastClick so one tap opens one screen.
		if (!AppUtil.isFastClick()) {
			if (item != null) {
				Intent in = new Intent();
				// 添加id
				in.putExtra("id", item.getBusiness_id());
				// id and title go on every intent; the h5 branch then replaces title with the ad
				// title.
				in.putExtra("title", item.getBusiness_title());
				if (TextUtils.equals(item.getAd_skip_type(), "1")) { // h5
					in.putExtra("url", item.getAd_skip_url());
					in.putExtra("title", item.getAd_title());
					in.setClass(mContext, WebViewAct.class);
					startActivity(in);
				} else if (TextUtils.equals(item.getAd_skip_type(), "0")) { // app
					// Business types 0 to 6 pick the target activity; for example, type 2 with
					// business id 15 sends url view_V101?contentId=15 to CMSDetailAct.
					if (item.getBusiness_type().equals("0")) {
						in.setClass(mContext, EntrepreneurshipMainAct.class);
					} else if (item.getBusiness_type().equals("1")) {
						in.setClass(mContext, EventDetailAct.class);
					} else if (item.getBusiness_type().equals("2")) {
						in.putExtra("url", "view_V101?contentId="
								+ item.getBusiness_id());
						in.setClass(mContext, CMSDetailAct.class);
					} else if (item.getBusiness_type().equals("3")) {
						in.setClass(mContext, SpaceDetailV3Act.class);
					} else if (item.getBusiness_type().equals("4")) {
						in.setClass(mContext, ApartmentAct.class);
					} else if (item.getBusiness_type().equals("5")) {
						in.setClass(mContext, MarkersDetailV4Act.class);
					} else if (item.getBusiness_type().equals("6")) {
						in.setClass(mContext, ResourceDetailV4Act.class);
					} else if (item.getBusiness_type().equals("7")) {
						// Type 7 leaves the intent without a component and opens its screen
						// through ResourceUtils instead.
						resourceUtils.toResource();
					}
					// Only an intent that got a target class is started, so type 7 and unknown
					// business types start nothing here.
					if (in.getComponent() != null) {
						startActivity(in);
					}
				} else if (TextUtils.equals(item.getAd_skip_type(), "2")) {
				}
			}
		}
	}
}
