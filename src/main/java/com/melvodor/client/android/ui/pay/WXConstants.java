/*
 * Holds the WeChat Pay app ID, app secret, API key and merchant ID as shared static strings.
 */
package com.melvodor.client.android.ui.pay;

public class WXConstants {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String API_KEY = "YOUR_WX_API_KEY";
	public static final String MCH_ID = "YOUR_WX_MCH_ID";

}
