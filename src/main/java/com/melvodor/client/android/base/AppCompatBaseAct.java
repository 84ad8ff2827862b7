package com.melvodor.client.android.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.UMengAnalytics;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * Base for activities that use the appcompat tool bar. Subclasses build their content in
 * onCreate themselves. Like BaseAct it keeps App's activity stack, registers the page on
 * App.EVENTBUS_ACTIVITY, and provides the loading and refresh overlays and statistics requests.
 */
public class AppCompatBaseAct extends AppCompatActivity {
	protected String TAG;// 标记当前类名

	/** This page's slot in App.activityStack. */
	private int mStackIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		App app = App.getInstance();
		mStackIndex = app.activityStackIndex;
		app.activityStack.put(mStackIndex, this);
		app.activityStackIndex++;

		App.EVENTBUS_ACTIVITY.register(this);
	}

	/**
	 * Lets every page register on the bus, which needs at least one onEvent method.
	 */
	public void onEvent(String str) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalytics.onEnterView(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalytics.onLeaveView(this, TAG);
	}

	@Override
	protected void onDestroy() {
		App.EVENTBUS_ACTIVITY.unregister(this);
		App app = App.getInstance();
		if (app.activityStack.get(mStackIndex) == this) {
			app.activityStack.remove(mStackIndex);
		}
		super.onDestroy();
	}

	/**
	 * Counts a visit of one business object: type is its kind, id the object.
	 */
	public void statistics(String type, String id) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		BaseAct.sendStatistics(this, Constant.STATISTICS, params);
	}

	public void statisticsItem(String model_type, String column_type,
			String item_type) {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("model_type", model_type);
		map.put("column_type", column_type);
		map.put("item_type", item_type);
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		BaseAct.sendStatistics(this, Constant.TRACK_REPORT_ITEM, params);
	}

	private final RequestOverlay requestOverlay = new RequestOverlay(this);

	public void setRequestInit() {
		requestOverlay.setRequestInit();
	}

	public void setRequestSuccess() {
		requestOverlay.setRequestSuccess();
	}

	public void setRequestFailure(final RefreshListener l) {
		requestOverlay.setRequestFailure(l);
	}

	public interface RefreshListener extends BaseAct.RefreshListener {
	}
}
