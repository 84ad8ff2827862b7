package com.melvodor.client.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.ui.cms.WebViewAct2;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.TranslucentStatusUtil;
import com.melvodor.client.android.util.UMengAnalytics;
import com.melvodor.client.android.widget.LuckDrawDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Base for activities. onCreate calls initView (which sets the content view), binds the
 * @ViewInject fields, then calls initData and initEvent. It keeps App's activity stack, registers
 * the page on App.EVENTBUS_ACTIVITY, tints the status bar, and provides title-bar helpers, loading
 * and refresh overlays, and statistics requests whose results are ignored.
 */
public abstract class BaseAct extends FragmentActivity {
	protected String TAG;// 标记当前类名

	/** This page's slot in App.activityStack. */
	private int mStackIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		// Each page takes the next slot, so TaskHelper can finish slots 0 to activityStackIndex.
		App app = App.getInstance();
		mStackIndex = app.activityStackIndex;
		app.activityStack.put(mStackIndex, this);
		app.activityStackIndex++;

		App.EVENTBUS_ACTIVITY.register(this);

		initView();
		// Annotated fields are bound once the content view is set, so they are ready for
		// initData.
		FinalActivity.initInjectedView(this);
		TranslucentStatusUtil.init(this, getTranslucentColor());
		// initData always runs before initEvent.
		initData();
		initEvent();
	}

	/**
	 * 初始化view，设置布局
	 */
	protected abstract void initView();

	/**
	 * 初始化Data数据
	 */
	protected abstract void initData();

	/**
	 * 初始化view事件
	 */
	protected abstract void initEvent();

	/**
	 * Colour resource drawn behind the translucent status bar.
	 */
	protected int getTranslucentColor() {
		return R.color.top_bg2;
	}

	/**
	 * Page name reported to UMeng between onResume and onPause.
	 */
	protected String getUMengPageName() {
		return TAG;
	}

	/**
	 * Lets every page register on the bus, which needs at least one onEvent method.
	 */
	public void onEvent(String str) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalytics.onEnterView(this, getUMengPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalytics.onLeaveView(this, getUMengPageName());
	}

	@Override
	protected void onDestroy() {
		App.EVENTBUS_ACTIVITY.unregister(this);
		// The slot is freed only if a later page has not been put in it (StartAct clears the
		// stack).
		App app = App.getInstance();
		if (app.activityStack.get(mStackIndex) == this) {
			app.activityStack.remove(mStackIndex);
		}
		super.onDestroy();
	}

	public void startActivity(Class<? extends Activity> targetClass) {
		Intent intent = new Intent(this, targetClass);
		startActivity(intent);
	}

	public void startActivity(Class<? extends Activity> targetClass,
			Bundle bundle) {
		Intent intent = new Intent(this, targetClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Silent POST of a statistics request; the response is discarded. AppCompatBaseAct sends its
	 * statistics through here too.
	 */
	static void sendStatistics(Context context, String url, AjaxParams params) {
		CommonHttp http = new CommonHttp(context,
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject data, Bundle extras) {
					}
				});
		http.showDialog(false).configMethod(CommonHttp.Method.POST)
				.showToast(false)
				.sendRequest(url, params);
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
		sendStatistics(this, Constant.STATISTICS, params);
	}

	/**
	 * Counts a click on one advert.
	 */
	public void statisticsAd(String type, String id) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		sendStatistics(this, Constant.STATISTICS_AD, params);
	}

	public void statisticsItem(String model_type, String column_type,
			String item_type) {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("model_type", model_type);
		map.put("column_type", column_type);
		map.put("item_type", item_type);
		// Statistics use the V3 parameter format and run without a dialog or toast.
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		sendStatistics(this, Constant.TRACK_REPORT_ITEM, params);
	}

	/**
	 * Asks whether a raffle is open (after a door opened) and, if it is, opens the raffle page
	 * with the user's token. Failures stay silent.
	 */
	public void getIsOpenRaffle() {
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject data = resp.optJSONObject("data");
				if (data != null && TextUtils.equals("1", data.optString("is_open"))) {
					Intent intent = new Intent(BaseAct.this, WebViewAct2.class);
					intent.putExtra("token", App.getInstance().token);
					startActivity(intent);
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
				.sendRequest(Constant.IS_OPEN_RAFFLE, params);
	}

	/**
	 * Shows the lucky-draw coupon carried by a business reply ("luckDrawCouponVo"), unless there
	 * is none or it won nothing ("0"). Taking the coupon opens the resource it belongs to.
	 */
	public void showDialog(JSONObject resp) {
		LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
		if (entity == null || TextUtils.equals("0", entity.getIs_prize_winning())) {
			return;
		}
		LuckDrawDialog drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
			@Override
			public void onConfirm(String enterprise_id) {
				Intent in = new Intent(BaseAct.this, ResourceDetailV4Act.class);
				in.putExtra("id", enterprise_id);
				startActivity(in);
			}

			@Override
			public void onCancel() {
			}
		});
		drawDialog.show();
		drawDialog.setData(entity);
	}

	private final RequestOverlay requestOverlay = new RequestOverlay(this);

	public void setRequestInit() {
		requestOverlay.setRequestInit();
	}

	public void setRequestSuccess() {
		requestOverlay.setRequestSuccess();
	}

	/**
	 * Shows the refresh view and routes its clicks to l. A null listener makes the click do
	 * nothing.
	 */
	public void setRequestFailure(final RefreshListener l) {
		requestOverlay.setRequestFailure(l);
	}

	public interface RefreshListener {
		void onRefresh();
	}

	public void initTextTitle(String txt, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(txt);
			tv.setOnClickListener(listener);
		}
	}

	public void initTextTitle(String txt) {
		initTextTitle(txt, null);
	}

	/**
	 * Sets the background colour (a colour value, not a resource id) of the title bar.
	 */
	public void initTitleBackColor(int color) {
		View titleBar = findViewById(R.id.titleBar);
		if (titleBar != null) {
			titleBar.setBackgroundColor(color);
		}
	}

	public void initLeftIv() {
		ImageView iv = (ImageView) findViewById(R.id.iv_back);
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(defaultBackPressedListener);
		}
	}

	public void initLeftIv(int imgResId, View.OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.iv_back);
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(listener);
			// A resource id of 0 keeps the image already in the layout.
			if (imgResId != 0) {
				iv.setImageResource(imgResId);
			}
		}
	}

	/**
	 * The default back icon hands off to the activity's own back handling.
	 */
	private View.OnClickListener defaultBackPressedListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	public void initRightOne(int resId, View.OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.iv_right_s);
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(resId);
			iv.setOnClickListener(listener);
		}
	}

	/**
	 * The right-hand icon of the title bar.
	 */
	public ImageView getRightOneView() {
		return (ImageView) findViewById(R.id.iv_right_s);
	}

	/**
	 * A resId of 0 or an empty txt leaves the current background or text unchanged.
	 */
	public void initRightTwo(int resId, String txt, View.OnClickListener listener) {
		TextView iv = (TextView) findViewById(R.id.tv_right_text);
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			if (resId != 0) {
				iv.setBackgroundResource(resId);
			}

			if (!TextUtils.isEmpty(txt)) {
				iv.setText(txt);
			}

			iv.setOnClickListener(listener);
		}
	}

	/**
	 * Right-hand text of the title bar in the colour resource colorResId, with the given
	 * visibility (View.VISIBLE, INVISIBLE or GONE).
	 */
	public void initRightTwo2(String txt, int colorResId, int visibility, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.tv_right_text);
		if (tv != null) {
			tv.setVisibility(visibility);
			tv.setText(txt);
			tv.setTextColor(getResources().getColor(colorResId));
			tv.setOnClickListener(listener);
		}
	}
}
