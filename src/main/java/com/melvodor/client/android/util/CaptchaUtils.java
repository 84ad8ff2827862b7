/*
 * Sends captcha requests and runs a resend countdown on a TextView. sendCaptcha and sendCaptcha2
 * POST to two different endpoints and report success as a CaptchaEvent on the app's activity event
 * bus. sentSuccess starts a 120-second countdown that chains delayed messages on mHandler and
 * keeps the view disabled until the count reaches zero. A non-empty mark turns on background swaps
 * between the disabled and normal shapes.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CaptchaEvent;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @ClassName: CaptchaUtils
 * @Description: 验证码发送统一管理类
 * 
 */
public class CaptchaUtils {
	private TextView mView;
	private Context mContext;
	private String mStr;
	private String captchaKey;

	public CaptchaUtils(Context context, TextView view) {
		mContext = context;
		mView = view;
	}

	public CaptchaUtils(Context context, TextView view, String mark) {
		mContext = context;
		mView = view;
		mStr = mark;
	}

	public void sendCaptcha(AjaxParams params) {
		CommonHttp http = new CommonHttp(mContext,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						CaptchaEvent event = new Gson().fromJson(
								resp.optString("data"), CaptchaEvent.class);
						App.getInstance().EVENTBUS_ACTIVITY.post(event);
					}
				});
		http.configMethod(CommonHttp.Method.POST).sendRequest(
				Constant.GET_CAPTCHA, params);
	}

	public void sendCaptcha2(AjaxParams params) {
		CommonHttp http = new CommonHttp(mContext,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						// The code field is read as a string and parsed, and only 0 counts as
						// sent; the event posted here is empty, while sendCaptcha forwards the
						// data payload. A non-numeric code makes parseInt throw
						// NumberFormatException.
						String code = new Gson().fromJson(
								resp.optString("code"), String.class);
						int _state = Integer.parseInt(code);
						if (_state == 0) {
							App.getInstance().EVENTBUS_ACTIVITY
									.post(new CaptchaEvent());
						}
					}
				});
		http.configMethod(CommonHttp.Method.POST).sendRequest(
				Constant.GET_CAPTCHA_FJ, params);
	}

	public void sentSuccess() {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = 120;
		msg.sendToTarget();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the remaining seconds and posts the next one a second later, so 120,
			// 119 and on down to 1 are shown; the tick carrying 0 re-enables the view and restores
			// the plain label.
			if (msg.arg1 > 0) {
				Message msgNew = new Message();
				msgNew.arg1 = msg.arg1 - 1;
				mHandler.sendMessageDelayed(msgNew, 1000);
				mView.setEnabled(false);
				String str = String.format(
						mContext.getString(R.string.get_captcha_again),
						msg.arg1);
				if (StringUtil.isNotEmpty(mStr)) {
					mView.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.shape_main_enable));
				}
				mView.setText(str);
			} else {
				mView.setEnabled(true);
				String str = mContext.getString(R.string.get_captcha);
				if (StringUtil.isNotEmpty(mStr)) {
					mView.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.shape_main_btn));
				}
				mView.setText(str);
			}

		}
	};


	public String getCaptchaKey() {
		return captchaKey;
	}

	public void setCaptchaKey(String captchaKey) {
		this.captchaKey = captchaKey;
	}
}
