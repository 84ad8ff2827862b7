package com.melvodor.client.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HTTP GET requests to outside services (the WeChat sign-in exchange in OpenLogin) whose
 * answers are JSON. The request runs on its own thread; the handler is called on the main thread.
 */
public class HttpClientUtil {

	private static final String TAG = "HttpClientUtil";
	private static final int TIMEOUT = 15000;

	public static class RequestParams {
		private final String url;
		private final Map<String, String> params;

		public RequestParams(String url, Map<String, String> params) {
			this.url = url;
			this.params = params;
		}

		/**
		 * The url with the parameters appended as an encoded query string.
		 */
		private String getUrlWithQuery() {
			StringBuilder sb = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				sb.append(url.contains("?") ? '&' : '?');
				boolean first = true;
				try {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (!first) {
							sb.append('&');
						}
						first = false;
						sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
						if (entry.getValue() != null) {
							sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						}
					}
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Receives a JSON object answer. Any other outcome (a network error, a non-2xx status or a
	 * body that is not a JSON object) is only logged.
	 */
	public static abstract class JsonHttpResponseHandler {
		public abstract void onSuccess(JSONObject jsonObject);
	}

	public static void execute(Context context, final RequestParams params, final JsonHttpResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(params.getUrlWithQuery()).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						throw new java.io.IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					result = new JSONObject(out.toString("UTF-8"));
				} catch (Exception e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (result == null) {
					LogUtil.e(TAG, "request failed: " + error);
					return;
				}
				final JSONObject json = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onSuccess(json);
					}
				});
			}
		}).start();
	}
}
