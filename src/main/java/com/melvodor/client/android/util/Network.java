package com.melvodor.client.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class Network {

	/**
	 * True when the device has an active network connection. A fragment not yet attached passes
	 * a null context (TaskCenterAct refreshes its pages in onStart): no context, no network.
	 */
	public static boolean isAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
