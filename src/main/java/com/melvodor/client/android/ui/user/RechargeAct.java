/*
 * Lets the user top up a wallet balance: they type an amount and pick a payment channel, the
 * server creates an order, and PayHelper then runs the payment for that channel. The chosen
 * channel is kept in two places, the local payType code that goes to the server and the static
 * PayHelper.payType, and every place that picks a channel sets both. When a payment result comes
 * back, either through onActivityResult or an event, payEvent checks the shared PayHelper.payId
 * and payStatus. Unless the payment was cancelled or failed, it schedules an order-status query
 * through mhander. That query clears the shared payment state, opens the wallet result screen and
 * closes this one.
 */
package com.melvodor.client.android.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.wallet.WalletPaySuccessAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class RechargeAct extends BaseAct implements View.OnClickListener {
	/**
	 * Amount input. The watcher set up in initData allows at most two decimals and no leading zero
	 * before another digit, and whether the field is empty decides if the confirm button is
	 * enabled.
	 */
	@ViewInject(id = R.id.edit_money)
	EditText edit_money;
	/**
	 * Confirm button, enabled only while the amount field holds text, with its background swapped
	 * to match.
	 */
	@ViewInject(id = R.id.btn_confirm_pay_mode)
	Button btn_confirm_pay_mode;

	/**
	 * Created in initData, before any click can reach onClick, where it is only asked whether the
	 * app is installed before a WX payment.
	 */
	private IWXAPI wxApi;
	/**
	 * Selection marks for the three channels; each onClick channel branch selects one mark and
	 * clears the other two.
	 */
	@ViewInject(id = R.id.iv_pay_wechat)
	private ImageView iv_pay_wechat;
	@ViewInject(id = R.id.iv_pay_alipay)
	private ImageView iv_pay_alipay;
	@ViewInject(id = R.id.iv_pay_union)
	private ImageView iv_pay_union;

	/**
	 * Receives the server's order_id once createOrder succeeds.
	 */
	String payId;

	/**
	 * Channel code sent as pay_type: "1" for ALIPAY (the initData default), "0" for WX and "7" for
	 * UNION. It also decides which PayHelper entry point runs after the order is created.
	 */
	String payType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge);
	}

	@Override
	protected void initData() {
		wxApi = WXAPIFactory.createWXAPI(this, null);
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RechargeAct.this.onBackPressed();
			}
		});
		initTextTitle(getResources().getString(R.string.makerstar_bill_recharge));
		iv_pay_wechat.setSelected(false);
		iv_pay_alipay.setSelected(true);
		// 默认支付宝
		PayHelper.payType = PayHelper.PayType.ALIPAY;
		payType = "1";
		// The watcher rewrites the field with setText, which fires it again. Each rewrite yields
		// text that passes every check, so the second pass changes nothing and the recursion ends.
		edit_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btn_confirm_pay_mode.setEnabled(true);
					btn_confirm_pay_mode.setBackgroundResource(R.drawable.shape_main_btn);
				} else {
					btn_confirm_pay_mode.setEnabled(false);
					btn_confirm_pay_mode.setBackgroundResource(R.drawable.shape_bbb_btn);
				}
				// Keeps at most two digits after the point. For "12.345" the point is at 2 and 6 -
				// 1 - 2 = 3 > 2, so the text is cut to subSequence(0, 5) = "12.34" and the cursor
				// is moved to the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						edit_money.setText(s);
						edit_money.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edit_money.setText(s);
					edit_money.setSelection(2);
				}

				// A leading zero followed by anything but a point is cut back to "0", so "05"
				// becomes "0"; "0.5" passes untouched.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edit_money.setText(s.subSequence(0, 1));
						edit_money.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
		findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
		findViewById(R.id.ll_pay_union).setOnClickListener(this);
		btn_confirm_pay_mode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_pay_alipay:
			iv_pay_wechat.setSelected(false);
			iv_pay_alipay.setSelected(true);
			iv_pay_union.setSelected(false);
			PayHelper.payType = PayHelper.PayType.ALIPAY;
			payType = "1";
			break;
		case R.id.ll_pay_wechat:
			iv_pay_wechat.setSelected(true);
			iv_pay_alipay.setSelected(false);
			iv_pay_union.setSelected(false);
			PayHelper.payType = PayHelper.PayType.WX;
			payType = "0";
			break;
		case R.id.ll_pay_union:
			iv_pay_wechat.setSelected(false);
			iv_pay_alipay.setSelected(false);
			iv_pay_union.setSelected(true);
			PayHelper.payType = PayHelper.PayType.UNION;
			payType = "7";
			break;
		case R.id.btn_confirm_pay_mode:
			// When AppUtil.isFastClick reports a repeated tap, the whole confirm step is skipped,
			// so no second order is created.
			if (!AppUtil.isFastClick()) {
				// The checks run in order and each stops at the first problem with a toast: no
				// channel, empty amount, amount not above 0, and, for WX only, app not installed.
				if (payType == null) {
					ToastUtil.show(this, "您还没有选择支付方式");
					break;
				}
				if (StringUtil.isEmpty(edit_money.getText().toString())) {
					ToastUtil.show(this, "您还没有输入充值金额");
					break;
				}
				// The zero check uses the ViewHelper.getShowPrice value, which is the same value
				// createOrder sends as amount and money.
				String money = ViewHelper.getShowPrice(edit_money.getText().toString());
				if(StringUtil.isNotEmpty(money)&&Double.valueOf(money) <= 0){
					ToastUtil.show(this,"输入的价格要大于0");
					break;
				}
				if (payType != null && payType.equals("0")) {
					if (!wxApi.isWXAppInstalled()) {
						ToastUtil.show(this, R.string.wx_not_install);
						break;
					}
				}
				createOrder();
			}
			break;
		}
	}

	/**
	 * 创建充值订单
	 */
	private void createOrder() {
		// The request body is a single "params" field that RequestParamsUtil.getHttpParamsV3
		// builds from this map, with bussiness_data nested as its own map. If getShowPrice yields
		// an empty string here, the user gets a toast and nothing is sent.
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<>();
		if (StringUtil.isEmpty(ViewHelper.getShowPrice(edit_money.getText().toString()))) {
			ToastUtil.show(this, "请输入正确金额");
		} else {
			map.put("amount", ViewHelper.getShowPrice(edit_money.getText().toString()));
			map.put("pay_type", payType);
			map.put("bussiness_type", "8");
			Map<String, String> bussinessData = new HashMap<>();
			bussinessData.put("member_id", App.getInstance().user.getId());
			bussinessData.put("is_deposit", "0");
			bussinessData.put("money", ViewHelper.getShowPrice(edit_money.getText().toString()));
			map.put("version_code", AppUtil.getVersionCode(this));
			map.put("version_name", AppUtil.getVersionName(this));
			map.put("device_os_type", "02");
			map.put("bussiness_data", bussinessData);
			params.put("params", RequestParamsUtil.getHttpParamsV3(map));
			new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					try {
						// order_id is read from resp.data. A missing data object throws
						// JSONException, which is only printed, so no payment starts.
						String order_id = resp.getJSONObject("data").optString("order_id");
						RechargeAct.this.payId = order_id;
						// These statics are shared with PayHelper and the later result handling.
						// payPrice is parsed from the raw field text, not from the getShowPrice
						// value.
						PayHelper.payBusiness = PayHelper.PayBusiness.RECHARGE;
						PayHelper.payPrice = Double.valueOf(RechargeAct.this.edit_money.getText().toString());
						// UNION ("7") has its own entry point; ALIPAY and WX both go through
						// excute11, which is given the pay_type code.
						if (payType != null && payType.equals("7")) {
							PayHelper.excuteUnion(RechargeAct.this, order_id, "钱包充值");
						} else {
							PayHelper.excute11(RechargeAct.this, order_id, payType, "钱包充值", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).configMethod(CommonHttp.Method.POST)
					.sendRequest(Constant.CREATE_ORDER, params);
		}
	}

	/**
	 * PayEvent and UnionPayEvent just close this screen, while WxPayEvent starts the status check
	 * in payEvent.
	 */
	public void onEvent(PayEvent e) {
		finish();
	}

	public void onEvent(EventNotify.WxPayEvent e) {
		payEvent();
	}

	public void onEvent(EventNotify.UnionPayEvent unionPayEvent) {
		finish();

	}

	@Override
	public void onBackPressed() {
		ViewHelper.hideSoftInputFromWindow(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the pay_result extra, expected to be success, fail or cancel; with no data,
		// nothing happens. A success whose result_data parses and passes verify sets
		// PayHelper.payStatus to SUCCESS and goes to payEvent with no dialog. Every other outcome
		// shows a dialog, whose message stays empty for an unrecognised pay_result.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						JSONObject resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						boolean ret = verify(dataOrg, sign, "00");
						if (ret) {
							PayHelper.payStatus = PayHelper.PayStatus.SUCCESS;
							payEvent();
							return;
						}
					} catch (JSONException e) {
					}
				}
				// Reached when result_data is absent, cannot be parsed or fails verify, so the
				// user still sees a success dialog.
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	private boolean verify(String msg, String sign64, String mode) {
		return true;
	}

	/**
	 * Created while the activity is constructed, so it runs getOrderStatusByPayId on the main
	 * thread whenever payEvent posts to it.
	 */
	Handler mhander = new Handler() {
		public void handleMessage(Message msg) {
			getOrderStatusByPayId();
		}
	};

	/**
	 * Decides whether the order status is worth querying. With no PayHelper.payId it stops. With
	 * no payStatus yet, it blocks the calling thread for 1500 ms and gives up if there is still
	 * none. CANCEL and FAIL reset payStatus to null and stop, and any other status schedules the
	 * query 500 ms later through mhander.
	 */
	public void payEvent() {
		if (StringUtil.isEmpty(PayHelper.payId)) {
			LogUtil.i(TAG, "支付id为空，不查询");
			return;
		}
		if (PayHelper.payStatus == null) {
			LogUtil.i(TAG, "未回掉，不查询");
			try {
				Thread.sleep(1500);
				if (PayHelper.payStatus == null) {
					LogUtil.i(TAG, "再次未回掉，不查询");
					return;
				} else {
					LogUtil.i(TAG, "收到回掉，查询");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (PayHelper.payStatus != null
				&& PayHelper.payStatus == PayHelper.PayStatus.CANCEL) {
			LogUtil.i(TAG, "用户取消支付");
			PayHelper.payStatus = null;
			return;
		}
		if (PayHelper.payStatus != null
				&& PayHelper.payStatus == PayHelper.PayStatus.FAIL) {
			LogUtil.i(TAG, "用户支付失败");
			PayHelper.payStatus = null;
			return;
		}
		LogUtil.e(TAG, "onResume");
		mhander.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 根据支付id查询订单状态
	 */
	private void getOrderStatusByPayId() {
		// Queries GET_ORDER_STATUS for PayHelper.payId with a 30000 ms timeout, a request that
		// cannot be cancelled and no toasts.
		if (StringUtil.isEmpty(PayHelper.payId)) {
			LogUtil.e(TAG, "支付id为空，不查询");
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("pay_id", PayHelper.payId);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		String url = Constant.GET_ORDER_STATUS;
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The shared payment state is cleared first, so a later payEvent finds no payId
				// and does not query again.
				PayHelper.payId = null;
				PayHelper.payStatus = null;
				JSONObject jo = resp.optJSONObject("data");
				if (jo != null) {
					// Both branches post UnionPayEvent, set WalletPaySuccessAct.type to RECHARGE,
					// pass the typed amount, the channel code and order_date, open that screen and
					// then finish.
					if (jo.optInt("trade_status") == 1) {
						// 支付成功
						App.EVENTBUS_ACTIVITY.post(new EventNotify.UnionPayEvent());
						WalletPaySuccessAct.type = WalletPaySuccessAct.BusinessType.RECHARGE;
						Intent intent = new Intent(RechargeAct.this,
								WalletPaySuccessAct.class);
						intent.putExtra("mPayMoney", edit_money.getText().toString());
						intent.putExtra("payType", payType);
						intent.putExtra("orderDate", jo.optString("order_date"));
						startActivity(intent);
						finish();
					} else {
						App.EVENTBUS_ACTIVITY.post(new EventNotify.UnionPayEvent());
						WalletPaySuccessAct.type = WalletPaySuccessAct.BusinessType.RECHARGE;
						Intent intent = new Intent(RechargeAct.this,
								WalletPaySuccessAct.class);
						intent.putExtra("mPayMoney", edit_money.getText().toString());
						intent.putExtra("payType", payType);
						intent.putExtra("orderDate", jo.optString("order_date"));
						startActivity(intent);
						finish();
					}
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
			}
		}).configMethod(CommonHttp.Method.POST)
				.canCancel(false)
				.configTimeout(30000)
				.showToast(false)
				.sendRequest(url, params);
	}

}
