/*
 * Supplies the region lists for a four-level address picker (province, city, county, street), and
 * every level is fetched from the same GET_REGION_LIST endpoint. Each method puts one entry under
 * "key" in a map, wraps the map with RequestParamsUtil into the "params" field, and posts it
 * through CommonHttp with the toast and progress dialog switched off. On business success, the
 * response's "data" string is parsed with Gson into a list of AddressInfo. That list is handed to
 * the caller's receiver from inside the callback.
 */
package com.melvodor.client.android.ui.address;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Default implement of AddressProvider
 */
public class DefaultAddressProvider implements AddressProvider {

	/**
	 * Held for the provider's lifetime and passed to every CommonHttp request it creates.
	 */
	private Context mContext;

	public DefaultAddressProvider(Context context) {
		mContext = context;
	}

	@Override
	public void provideProvinces(final AddressReceiver<AddressInfo> addressReceiver) {
		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// The provinces request sends an empty key, while the three child-level methods put the
		// key of the chosen parent level here.
		data.put("key", "");
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The anonymous TypeToken subclass keeps the generic List<AddressInfo> type, which
				// a plain class literal would lose to erasure.
				Type type = new TypeToken<List<AddressInfo>>(){}.getType();
				List<AddressInfo> provinces = new Gson().fromJson(resp.optString("data"), type);
				// A null parse result becomes an empty list, so the receiver gets a non-null list
				// here, and it always receives a new ArrayList rather than Gson's list.
				addressReceiver.send(provinces == null ? new ArrayList<AddressInfo>() : new ArrayList<AddressInfo>(provinces));
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_REGION_LIST, params);
	}

	@Override
	public void provideCitiesWith(String provinceKey, final AddressReceiver<AddressInfo> addressReceiver) {

		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// This request differs from the provinces request only in this key value, and it uses the
		// same endpoint and the same response handling.
		data.put("key", provinceKey);
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type type = new TypeToken<List<AddressInfo>>(){}.getType();
				List<AddressInfo> cities = new Gson().fromJson(resp.optString("data"), type);
				addressReceiver.send(cities == null ? new ArrayList<AddressInfo>() : new ArrayList<AddressInfo>(cities));
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_REGION_LIST, params);
	}

	@Override
	public void provideCountiesWith(String cityKey, final AddressReceiver<AddressInfo> addressReceiver) {

		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// The city key chosen at the previous level selects which counties are returned in "data".
		data.put("key", cityKey);
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type type = new TypeToken<List<AddressInfo>>(){}.getType();
				List<AddressInfo> counties = new Gson().fromJson(resp.optString("data"), type);
				addressReceiver.send(counties == null ? new ArrayList<AddressInfo>() : new ArrayList<AddressInfo>(counties));
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_REGION_LIST, params);
	}

	@Override
	public void provideStreetsWith(String countyKey, final AddressReceiver<AddressInfo> addressReceiver) {

		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// The county key is sent, and the streets come back in the same "data" list shape as the
		// other levels.
		data.put("key", countyKey);
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type type = new TypeToken<List<AddressInfo>>(){}.getType();
				List<AddressInfo> streets = new Gson().fromJson(resp.optString("data"), type);
				// The same null-to-empty-list handling as the other levels applies, so an empty
				// street list reaches the receiver as an empty ArrayList.
				addressReceiver.send(streets == null ? new ArrayList<AddressInfo>() : new ArrayList<AddressInfo>(streets));
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_REGION_LIST, params);
	}
}
