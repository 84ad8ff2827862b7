/*
 * Builds an Alipay order string from the constructor values and signs it with an RSA key decrypted
 * from an asset. It then runs the SDK PayTask on a new thread and sends the raw result to a
 * Handler. The handler maps the result status into the static PayHelper.payStatus. For some
 * PayHelper.payBusiness values it notifies the paying activity. For the rest it clears or restores
 * PayHelper.payId, posts event bus events and starts a follow-up screen. The static PayHelper
 * fields have to be set before pay() and are read again when the result arrives.
 */
package com.melvodor.client.android.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.entity.PayFailEvent;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.ui.air.AirControlV2Act;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.crowdsourcing.PayAct;
import com.melvodor.client.android.ui.crowdsourcing.PaySuccessAct;
import com.melvodor.client.android.ui.mainv3.ApartmentOrderListAct;
import com.melvodor.client.android.ui.mainv4.MeetingPayAct;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.ui.v2.ResourcePayResultAct;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayPay {

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER = "seller@shop.example";
	/**
	 * Static, and set by every constructor, so all instances sign with the key decrypted most
	 * recently.
	 */
	public static String RSA_PRIVATE;
	public static final String RSA_PUBLIC = "";

	private static final String DES_KEY = "YOUR_DES_KEY";
	private String mUrl;
	private String mPrice;
	private String mSubject;
	private String mBody;
	private String mPayId;
	private Activity mContext;
	/**
	 * Only the value "ticket" is checked. On success it skips all event posts and navigation in
	 * the success branch.
	 */
	private String type;

	public void setType(String type) {

		this.type = type;
	}

	public AlipayPay(Activity context, String url, String price, String subject, String body, String payId) {
		this.mUrl = url;
		this.mPrice = price;
		this.mSubject = subject;
		this.mBody = body;
		this.mPayId = payId;
		this.mContext = context;

		long start = System.currentTimeMillis();
		// Decryption runs on the constructing thread. The log uses integer division, so 1500 ms is
		// logged as 1 s.
		RSA_PRIVATE = TripleDES.decode(ViewHelper.getFromAssets(context, "alipay_private"), DES_KEY);
		LogUtil.i("AlipayPay", "解密耗时：" + (System.currentTimeMillis() - start) / 1000 + "s");
	}

	public void pay() {

		String orderInfo = getOrderInfo();

		String sign = sign(orderInfo);
		try {
			// If UTF-8 encoding is unsupported, the raw signature is kept.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Adds sign and sign_type in the same quoted key="value" form that getOrderInfo uses.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// PayTask.pay blocks until the payment flow ends, so it runs on a separate thread and the
		// result goes back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mContext);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Handler() with no Looper binds to the thread that creates this object, so AlipayPay must be
	 * built on a thread with a Looper for handleMessage to run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset first. The result "8000" only logs, so it leaves the status at UNKNOW.
			PayHelper.payStatus = PayHelper.PayStatus.UNKNOW;
			// Read before the else branch sets PayHelper.payId to null, so it can be restored for
			// MEETING or EVENT, or passed on for ANSWER.
			String payId = PayHelper.payId;

			PayResult payResult = new PayResult((String) msg.obj);

			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "6001")) {
				PayHelper.payStatus = PayHelper.PayStatus.CANCEL;
			} else if (TextUtils.equals(resultStatus, "9000")) {
				PayHelper.payStatus = PayHelper.PayStatus.SUCCESS;
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Log.i("AlipayPay", "支付结果确认中");
			} else {
				PayHelper.payStatus = PayHelper.PayStatus.FAIL;
			}

			// These three activity callbacks fire whatever the result status, so each activity has
			// to read PayHelper.payStatus itself.
			if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.RESOURCE && mContext instanceof ResourcePayAct) {
				((ResourcePayAct) mContext).payEvent();
			}

			if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.MEETING && mContext instanceof MeetingPayAct) {
				((MeetingPayAct) mContext).payEvent();
			}

			if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.RECHARGE && mContext instanceof RechargeAct) {
				((RechargeAct) mContext).payEvent();
			}

			// The null check guards only the first comparison, but comparing null with == is just
			// false, so a null payBusiness goes to the else branch. For MEETING, RESOURCE,
			// RECHARGE and TICKET, this handler neither clears payId, navigates nor posts
			// PayFailEvent.
			if ((PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.MEETING)
					|| PayHelper.payBusiness == PayHelper.PayBusiness.RESOURCE
					|| PayHelper.payBusiness == PayHelper.PayBusiness.RECHARGE
					|| PayHelper.payBusiness == PayHelper.PayBusiness.TICKET) {
				// 这些业务的结果由其支付页面自行处理
			} else {
				// Cleared for every remaining business. It is restored below only for MEETING, or
				// for EVENT when the context is a PayAct.
				PayHelper.payId = null;
				if (TextUtils.equals(resultStatus, "9000")) {
					LogUtil.i("AlipayPay", "支付成功");
					if (!StringUtil.isEmpty(AlipayPay.this.type) && AlipayPay.this.type.equals("ticket")) {
					} else {
						if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.MEETING) {
							PayHelper.payId = payId;
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.EVENT) {
							if (mContext instanceof PayAct) {
								PayHelper.payId = payId;
								((PayAct) mContext).payEvent();
							}
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.APARTMENT2) {
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent intent = new Intent(mContext, ApartmentOrderListAct.class);
							mContext.startActivity(intent);

						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.DEPOSIT) {
							App.EVENTBUS_ACTIVITY.post(new Recharge());
							Intent intent = new Intent(mContext, PayResultAct.class);
							mContext.startActivity(intent);

						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.RECHARGE) {
							App.EVENTBUS_ACTIVITY.post(new PayEvent());
							Intent intent = new Intent(mContext, PayResultAct.class);
							mContext.startActivity(intent);
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.ANSWER) {
							App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
							Intent intent = new Intent(mContext, AnswerDetailAct.class);
							intent.putExtra("payId", payId);
							mContext.startActivity(intent);

						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.SEEANSWER) {
							App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.CROWDBRAND) {
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent intent = new Intent(mContext, PaySuccessAct.class);
							intent.putExtra("pay_type", "5");
							intent.putExtra("ent_name", PayHelper.businessName);
							intent.putExtra("enterprise_id", PayHelper.enterpriseId);
							intent.putExtra("create_date", ViewHelper.getCurrentTime());
							// payPrice is turned into text with String.valueOf.
							intent.putExtra("pay_price", String.valueOf(PayHelper.payPrice));
							mContext.startActivity(intent);
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.RESOURCE) {
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent intent = new Intent(mContext, ResourcePayResultAct.class);
							intent.putExtra("order_id", PayHelper.order_id);
							intent.putExtra("trade_type", PayHelper.from_type);
							intent.putExtra("enterprise_id", PayHelper.enterpriseId);
							intent.putExtra("enterprise_name", PayHelper.businessName);
							mContext.startActivity(intent);
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.SPACEOREDER) {
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent intent = new Intent(mContext, PayResultAct.class);
							mContext.startActivity(intent);
						} else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.SHORTORDER) {
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent intent = new Intent(mContext, PayResultAct.class);
							mContext.startActivity(intent);
						}
						else if (PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.AIR) {
							App.EVENTBUS_ACTIVITY.post(new EventNotify.AirOrderPay());
							Intent intent = new Intent(mContext, AirControlV2Act.class);

							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, PayResultAct.class);
							mContext.startActivity(intent);
						}
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					LogUtil.i("AlipayPay", "支付结果确认中");
				} else if (TextUtils.equals(resultStatus, "4000")) {
					PayHelper.payStatus = PayHelper.PayStatus.FAIL;
				} else {
					LogUtil.i("AlipayPay", "支付失败");
				}

				// Posted after every outcome in this branch, success included, after any
				// navigation started above.
				App.EVENTBUS_ACTIVITY.post(new PayFailEvent());
			}
		}
	};

	/**
	 * Joins quoted key="value" pairs with "&" in a fixed order. mPayId goes in as out_trade_no,
	 * mPrice as total_fee and mUrl as notify_url, and the values are inserted as given.
	 */
	private String getOrderInfo() {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + mPayId + "\"";
		orderInfo += "&subject=" + "\"" + mSubject + "\"";
		orderInfo += "&body=" + "\"" + mBody + "\"";
		orderInfo += "&total_fee=" + "\"" + mPrice + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + mUrl + "\"";
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";
		orderInfo += "&payment_type=" + "\"" + "1" + "\"";
		orderInfo += "&_input_charset=" + "\"utf-8\"";
		orderInfo += "&it_b_pay=" + "\"" + "30m" + "\"";

		orderInfo += "&return_url=" + "\"" + "m.alipay.com" + "\"";

		return orderInfo;
	}

	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * Uses the static RSA_PRIVATE, so a constructor has to have run first.
	 */
	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}
}
