/*
 * Base fragment that builds its view through a subclass hook and fills annotated view fields. Once
 * the view exists it calls initData and then initEvent. It also offers helpers for a shared title
 * bar (title text, back icon, right-hand icon and text), for loading and refresh overlays that
 * follow a request through start, success and failure, and for tracking posts whose results are
 * ignored. The loading animation is started through a handler 800 ms after the overlay appears, so
 * a request that ends sooner never shows it. Each helper first checks that the view and the target
 * child exist, so a layout without one is skipped quietly.
 */
package com.melvodor.client.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.melvodor.client.android.R;
import com.melvodor.client.android.animutils.AnimationsContainer;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	/**
	 * Set in onAttach to the concrete subclass's simple name and used as the log tag.
	 */
	protected String TAG;// 标记当前类名
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		TAG = getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is stored and passed to FinalActivity.initInjectedView to fill the
		// @ViewInject fields, before onViewCreated runs initData and initEvent against them.
		mView = initView(inflater, container, savedInstanceState);
		FinalActivity.initInjectedView(this, mView);
		return mView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.i(TAG,"onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// Data is set up before event wiring, so listeners can rely on the data already being
		// loaded.
		initData();
		initEvent();
	}

	/**
	 * 初始化view数据
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	protected abstract View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 初始化view事件
	 */
	protected abstract void initEvent();

	/**
	 * 初始化Data数据
	 */
	protected abstract void initData();

	@Override
	public void onDestroyView() {
		LogUtil.i(TAG,"onDestroyView");
		super.onDestroyView();
		// Pauses this fragment's Glide requests only when called on the main thread and the
		// activity is not finishing.
		if (Util.isOnMainThread() && !getActivity().isFinishing()) {
			LogUtil.d(TAG,"Glide is cancel");
			Glide.with(this).pauseRequests();
		}
	}

	public void startActivity(Class<? extends Activity> targetClass) {
		Intent intent = new Intent(getActivity(), targetClass);
		startActivity(intent);
	}

	public void startActivity(Class<? extends Activity> targetClass,
			Bundle bundle) {
		Intent intent = new Intent(getActivity(), targetClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Posts the three type values, encoded with getHttpParamsV3, to TRACK_REPORT_ITEM with no
	 * dialog and no toast; the empty success handler means the reply is ignored.
	 */
	public void statisticsItem(String model_type, String column_type,
			String item_type) {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("model_type", model_type);
		map.put("column_type", column_type);
		map.put("item_type", item_type);
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));

		CommonHttp http = new CommonHttp(getActivity(),
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject data, Bundle extras) {
					}
				});
		http.showDialog(false).configMethod(CommonHttp.Method.POST)
				.showToast(false)
				.sendRequest(Constant.TRACK_REPORT_ITEM, params);
	}

	/**
	 * Works like statisticsItem, but sends the second argument under the key "url" to
	 * TRACK_REPORT_CHANNEL.
	 */
	public void statisticsChannel(String model_type, String column_type) {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("model_type", model_type);
		map.put("url", column_type);
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		CommonHttp http = new CommonHttp(getActivity(),
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject data, Bundle extras) {
					}
				});
		http.showDialog(false).configMethod(CommonHttp.Method.POST)
				.showToast(false)
				.sendRequest(Constant.TRACK_REPORT_CHANNEL, params);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Finds the progressing overlay; its empty click listener makes it take taps so views beneath
	 * it don't get them. The frame animation is built once and reused. Each call hides the image
	 * and clears any pending start message; showing the overlay schedules message 1 after 800 ms.
	 * Example: a reply after 500 ms calls setLoading(GONE), which removes the message, so the
	 * animation never starts.
	 */
	private void setLoading(int flag) {
		if (getView() != null) {
			View v = getView().findViewById(R.id.progressing);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
				loading_image = (ImageView) v.findViewById(R.id.loading_image);
				if (animation == null) {
					animation = AnimationsContainer.getInstance(
							R.array.loading_anim, 60)
							.createProgressDialogAnim(loading_image);
				}
				loading_image.setVisibility(View.INVISIBLE);
				mhandler.removeMessages(1);
				if (flag == View.VISIBLE) {
					mhandler.sendEmptyMessageDelayed(1, 800);
				}
				v.setVisibility(flag);
			}
		}
	}

	/**
	 * Shows or hides the refresh view if the layout has one.
	 */
	private void setRefresh(int flag) {
		if (getView() != null) {
			View view = getView().findViewById(R.id.refresh);
			if (view != null) {
				view.setVisibility(flag);
			}
		}
	}

	/**
	 * Request start: loading overlay shown, refresh view hidden.
	 */
	public void setRequestInit() {
		setLoading(View.VISIBLE);
		setRefresh(View.GONE);
	}

	/**
	 * Success hides both overlays and stops the animation if it was built.
	 */
	public void setRequestSuccess() {
		setLoading(View.GONE);
		setRefresh(View.GONE);
		if (animation != null) {
			animation.stop();
		}
	}

	/**
	 * Failure shows the refresh view and makes a tap on it call the given listener; with a null
	 * listener a tap does nothing.
	 */
	public void setRequestFailure(final RefreshListener l) {
		setLoading(View.GONE);
		setRefresh(View.VISIBLE);
		if (animation != null) {
			animation.stop();
		}
		if (getView() != null) {
			View view = getView().findViewById(R.id.refresh);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null) {
							l.onRefresh();
						}
					}
				});
			}
		}
	}

	/**
	 * Message 1 from setLoading arrives here; it reveals the loading image and starts the
	 * animation once that has been built.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (animation != null) {
				loading_image.setVisibility(View.VISIBLE);
				animation.start();
			}
		};
	};

	public interface RefreshListener {
		void onRefresh();
	}

	/**
	 * Both fields are filled lazily by setLoading.
	 */
	ImageView loading_image;
	AnimationsContainer.FramesSequenceAnimation animation;

	/**
	 * Shows the title text and attaches the listener, which may be null.
	 */
	public void initTextTitle(String txt, View.OnClickListener listener) {
		if (getView() != null) {
			TextView tv = (TextView) getView().findViewById(R.id.tv_top_title);
			if (tv != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(txt);
				tv.setOnClickListener(listener);
			}
		}
	}

	public void initTextTitle(String txt) {
		initTextTitle(txt, null);
	}

	AnimationDrawable animationDrawable;

	/**
	 * Shows the back icon wired to the activity's back handling.
	 */
	public void initLeftIv() {
		if (getView() != null) {
			ImageView iv = (ImageView) getView().findViewById(R.id.iv_back);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(defaultBackPressedListener);
			}
		}
	}

	/**
	 * An imgResId of 0 keeps the icon's current image and only replaces the listener.
	 */
	public void initLeftIv(int imgResId, View.OnClickListener listener) {
		if (getView() != null) {
			ImageView iv = (ImageView) getView().findViewById(R.id.iv_back);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(listener);
				if (imgResId != 0) {
					iv.setImageResource(imgResId);
				}
			}
		}
	}
	/**
	 * Hides the back icon if present.
	 */
	public void setLeftIv(int imgResId) {
		if (getView() != null) {
			ImageView iv = (ImageView) getView().findViewById(R.id.iv_back);
			if (iv != null) {
				iv.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shows text in the title_pos view with the given listener.
	 */
	public void initLeftText(String txt, View.OnClickListener listener) {
		if (getView() != null) {
			TextView tv = (TextView) getView().findViewById(R.id.title_pos);
			if (tv != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(txt);
				tv.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Default back action delegates to the hosting activity's onBackPressed.
	 */
	private View.OnClickListener defaultBackPressedListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			getActivity().onBackPressed();
		}
	};

	/**
	 * Shows the right icon with the given image and listener.
	 */
	public void initRightOne(int resId, View.OnClickListener listener) {
		if (getView() != null) {
			ImageView iv = (ImageView) getView().findViewById(R.id.iv_right_s);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(resId);
				iv.setOnClickListener(listener);
			}
		}
	}

	/**
	 * A resId of 0 keeps the current background and empty text keeps the current label; the
	 * listener is always replaced.
	 */
	public void initRightTwo(int resId,String txt, View.OnClickListener listener) {
		if (getView() != null) {
			TextView iv = (TextView) getView().findViewById(R.id.tv_right_text);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				if (resId != 0){
					iv.setBackgroundResource(resId);
				}

				if (!TextUtils.isEmpty(txt)){
					iv.setText(txt);
				}

				iv.setOnClickListener(listener);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses reflection to set the support Fragment's private mChildFragmentManager to null
		// after detaching. If that field is missing or cannot be set, the checked exception is
		// rethrown unchecked and crashes here.
		try {
			// 通过反射清空 Fragment 内部的 mChildFragmentManager
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
