/*
 * Lets the user pick one of four payment methods (ALIPAY, WX, UNION, WALLET) by tapping a row, and
 * keeps the choice in two places: the static PayHelper.payType, shared app-wide, and this view's
 * payType code string. The only constructor takes an AttributeSet, so the view is meant to be
 * inflated from XML. It inflates the layout, selects ALIPAY by default, wires the row clicks and
 * then sends a POST request for per-method discount text. When the request succeeds, a bracketed
 * hint is shown beside each method that has a non-empty description. The owning screen can hide
 * the wallet row and set the balance text. It reads the chosen code back through getPayType.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择支付类型组件(微信、支付宝、钱包、银联)
 */
public class ChoosePayTypeView extends LinearLayout implements View.OnClickListener{

	private ImageView iv_pay_wechat, iv_pay_alipay, iv_pay_wallet,  iv_pay_union;
	private ViewGroup ll_pay_wechat,ll_pay_alipay, ll_pay_wallet, ll_pay_union;
	private View wallet_line;
	private TextView wallet_balance;
	private TextView btn_recharge;
	private TextView tv_alipay_hint, tv_wechat_hint, tv_union_hint;
	private Context mContext;
	/**
	 * The code string for the current method: "1" ALIPAY, "0" WX, "7" UNION, "3" WALLET, as paired
	 * in onClick. It is public, so callers can also read or overwrite it directly.
	 */
	public String payType;

	public ChoosePayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		inflate(mContext, R.layout.choose_pay_type_view, this);
		iv_pay_wechat = (ImageView) findViewById(R.id.iv_pay_wechat);
		iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
		iv_pay_wallet = (ImageView) findViewById(R.id.iv_pay_wallet);
		iv_pay_union = (ImageView) findViewById(R.id.iv_pay_union);

		ll_pay_wallet = (ViewGroup) findViewById(R.id.ll_pay_wallet);
		ll_pay_wechat = (ViewGroup) findViewById(R.id.ll_pay_wechat);
		ll_pay_alipay = (ViewGroup) findViewById(R.id.ll_pay_alipay);
		ll_pay_union = (ViewGroup) findViewById(R.id.ll_pay_union);
		wallet_line = findViewById(R.id.wallet_line);
		wallet_balance = (TextView) findViewById(R.id.wallet_balance);
		btn_recharge = (TextView)findViewById(R.id.btn_recharge);
		tv_alipay_hint = (TextView)findViewById(R.id.tv_alipay_hint);
		tv_wechat_hint = (TextView)findViewById(R.id.tv_wechat_hint);
		tv_union_hint = (TextView)findViewById(R.id.tv_union_hint);

		// The default state is ALIPAY, with its icon selected and the static PayHelper.payType set
		// to match. Any view built this way therefore resets the shared static choice to ALIPAY.
		iv_pay_wechat.setSelected(false);
		iv_pay_alipay.setSelected(true);
		iv_pay_wallet.setSelected(false);
		iv_pay_union.setSelected(false);
		PayHelper.payType = PayHelper.PayType.ALIPAY;
		payType = "1";
		ll_pay_wechat.setOnClickListener(this);
		ll_pay_alipay.setOnClickListener(this);
		ll_pay_wallet.setOnClickListener(this);
		ll_pay_union.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);

		// Sent last, after every hint view has been looked up, because the success callback writes
		// into those views.
		getPayTypeFavourable();
	}

	private void getPayTypeFavourable() {
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// If the response has no "data" object, nothing changes and the hints keep their
				// layout defaults.
				JSONObject jso = resp.optJSONObject("data");
				if(jso != null) {
					String zfb_favourable_desc = jso.optString("zfb_favourable_desc");
					String wx_favourable_desc = jso.optString("wx_favourable_desc");
					String union_pay_favourable_desc = jso.optString("union_pay_favourable_desc");
					// Each hint is shown in brackets when its description is non-empty and hidden
					// otherwise. For example, a value "10% off" shows "(10% off)", while a missing
					// key gives "" from optString and hides the hint.
					if (StringUtil.isNotEmpty(zfb_favourable_desc)){
						tv_alipay_hint.setVisibility(VISIBLE);
						tv_alipay_hint.setText("(" + zfb_favourable_desc + ")");
					}else{
						tv_alipay_hint.setVisibility(GONE);
					}

					if (StringUtil.isNotEmpty(wx_favourable_desc)){
						tv_wechat_hint.setVisibility(VISIBLE);
						tv_wechat_hint.setText("(" + wx_favourable_desc + ")");
					}else{
						tv_wechat_hint.setVisibility(GONE);
					}

					if (StringUtil.isNotEmpty(union_pay_favourable_desc)){
						tv_union_hint.setVisibility(VISIBLE);
						tv_union_hint.setText("(" + union_pay_favourable_desc + ")");
					}else{
						tv_union_hint.setVisibility(GONE);
					}
				}

			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_PAYTYPE_FAVOURABLE, params);

	}

	@Override
	public void onClick(View v) {
		// Each payment branch selects exactly one icon and clears the other three, so only one
		// method ever looks selected. It then updates both the static PayHelper.payType and the
		// instance code together.
		switch (v.getId())
		{
			case R.id.ll_pay_alipay:
				iv_pay_wechat.setSelected(false);
				iv_pay_alipay.setSelected(true);
				iv_pay_union.setSelected(false);
				iv_pay_wallet.setSelected(false);
				PayHelper.payType = PayHelper.PayType.ALIPAY;
				payType = "1";
				break;
			case R.id.ll_pay_wechat:
				iv_pay_wechat.setSelected(true);
				iv_pay_alipay.setSelected(false);
				iv_pay_union.setSelected(false);
				iv_pay_wallet.setSelected(false);
				PayHelper.payType = PayHelper.PayType.WX;
				payType = "0";
				break;
			case R.id.ll_pay_union:
				iv_pay_wechat.setSelected(false);
				iv_pay_alipay.setSelected(false);
				iv_pay_union.setSelected(true);
				iv_pay_wallet.setSelected(false);
				PayHelper.payType = PayHelper.PayType.UNION;
				payType = "7";
				break;
			case R.id.ll_pay_wallet:
				iv_pay_wechat.setSelected(false);
				iv_pay_alipay.setSelected(false);
				iv_pay_union.setSelected(false);
				iv_pay_wallet.setSelected(true);
				PayHelper.payType = PayHelper.PayType.WALLET;
				payType = "3";
				break;
			case R.id.btn_recharge:
				// The recharge screen opens only when AppUtil.isFastClick() returns false, which
				// filters repeated taps.
				if(!AppUtil.isFastClick()){
					Intent intent = new Intent(mContext, RechargeAct.class);
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
		}

	}

	public void setHideWallet(boolean is_halloon){
		// Hides or shows the wallet row and its divider together when the flag is true or false.
		ll_pay_wallet.setVisibility(is_halloon ? View.GONE : View.VISIBLE);
		wallet_line.setVisibility(is_halloon ? View.GONE : View.VISIBLE);
	}

	public void setWalletBalance(String walletBalance) {
		String format = getResources().getString(R.string.makerstar_wallet_wallet_balance);
		// The balance fills the resource's format string. Concatenating "" turns a null argument
		// into the text "null". Only an opening bracket is added before the result.
		String text = String.format(format, walletBalance + "");
		wallet_balance.setText("("+text);
	}

	public String getPayType() {
		return payType;
	}
}
