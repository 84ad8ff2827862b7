package com.melvodor.client.android.ui.pay;

import android.app.Activity;
import android.util.Xml;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * WeChat app payment of one order. It asks WeChat Pay for a prepay id (a unified order signed
 * with the merchant's API key), then hands the signed pay request to the WeChat app. WeChat
 * reports the outcome to the app's WeChat pay-result screen, not to this class.
 */
public class WXPay {

	private static final String TAG = "WXPay";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * body, out_trade_no, notify_url and total_fee (in fen) of the order.
	 */
	private final Map<String, String> params;
	private String type;

	public WXPay(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * "ticket" marks a recharge-card or ticket payment, whose result its own page handles.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void pay(final Activity context) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WXConstants.APP_ID);
		if (!api.isWXAppInstalled()) {
			ToastUtil.show(context, R.string.wx_not_install);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = unifiedOrder();
				final String prepayId = result.get("prepay_id");
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (prepayId == null || prepayId.length() == 0) {
							String msg = result.get("return_msg");
							ToastUtil.show(context, "微信支付下单失败" + (msg == null ? "" : "：" + msg));
							return;
						}
						PayReq req = new PayReq();
						req.appId = WXConstants.APP_ID;
						req.partnerId = WXConstants.MCH_ID;
						req.prepayId = prepayId;
						req.packageValue = "Sign=WXPay";
						req.nonceStr = nonceStr();
						req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
						Map<String, String> signParams = new TreeMap<String, String>();
						signParams.put("appid", req.appId);
						signParams.put("noncestr", req.nonceStr);
						signParams.put("package", req.packageValue);
						signParams.put("partnerid", req.partnerId);
						signParams.put("prepayid", req.prepayId);
						signParams.put("timestamp", req.timeStamp);
						req.sign = sign(signParams);
						LogUtil.i(TAG, "type " + type + ", prepay_id " + prepayId);
						api.sendReq(req);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the signed unified order and returns the fields of WeChat Pay's XML answer (empty when
	 * the request fails).
	 */
	private Map<String, String> unifiedOrder() {
		Map<String, String> order = new TreeMap<String, String>(params);
		order.put("appid", WXConstants.APP_ID);
		order.put("mch_id", WXConstants.MCH_ID);
		order.put("nonce_str", nonceStr());
		order.put("spbill_create_ip", "127.0.0.1");
		order.put("trade_type", "APP");
		order.put("sign", sign(order));

		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : order.entrySet()) {
			xml.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
					.append("]]></").append(entry.getKey()).append(">");
		}
		xml.append("</xml>");

		Map<String, String> result = new HashMap<String, String>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			OutputStream out = conn.getOutputStream();
			out.write(xml.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body.toString("UTF-8")));
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.TEXT && name != null && !"xml".equals(name)) {
					result.put(name, parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "unified order failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * WeChat Pay's signature: the MD5, in upper case, of the non-empty fields sorted by name as
	 * "k=v&...", followed by "&key=" and the API key.
	 */
	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		sb.append("key=").append(WXConstants.API_KEY);
		try {
			return MD5.getMessageDigest(sb.toString().getBytes("UTF-8")).toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	private static String nonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000) + System.nanoTime()).getBytes());
	}
}
