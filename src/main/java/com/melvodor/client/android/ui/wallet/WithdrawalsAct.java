/*
 * Collects an Alipay account, a real name and an amount for a withdrawal, and checks them against
 * the balance passed in by the launching screen. It then makes two requests in order: first it
 * asks the server whether a payment password is set, then it submits the application. When is_set
 * is 1, a password dialog collects the password before submitting; otherwise the application goes
 * with an empty password and no pay_pwd field. On success it opens the detail screen with the same
 * three values and finishes itself.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.WalletPasswordDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Description:	提现申请
 */
public class WithdrawalsAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.et_withdrawals_name) private EditText et_withdrawals_name;
	@ViewInject(id = R.id.et_withdrawals_username) private EditText et_withdrawals_username;
	@ViewInject(id = R.id.et_withdrawals_money) private EditText et_withdrawals_money;
	@ViewInject(id = R.id.btn_prompt) private ImageView btn_prompt;
	@ViewInject(id = R.id.btn_submit) private Button btn_submit;
	@ViewInject(id = R.id.balance) private TextView balance;
	/**
	 * Balance string from the "available_balance" extra. It is used both for the label and as the
	 * upper limit when the amount is checked on submit.
	 */
	private String available_balance;

	/**
	 * Filled from the inputs on submit and read later by the network callbacks and the
	 * detail-screen intent, so they must be set before checkHasPassword runs.
	 */
	private String alipay_name;
	private String alipay_money;
	private String user_name;


	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawals);
	}


	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_bill_withdrawals));
		// 设置价格的输入
		ViewHelper.setPricePoint(et_withdrawals_money);
		available_balance = getIntent().getStringExtra("available_balance");
		balance.setText(getResources().getString(R.string.makerstar_withdrawals) + ViewHelper.getShowPrice(available_balance)
				+ getResources().getString(R.string.unit));
		// Each hint gets a 14dp size span covering its whole text (true means the size is in
		// density-independent pixels), so hints can be sized apart from typed text.
		SpannableString spannableString1 = new SpannableString(getResources().getString(R.string.makerstar_pay_alipay_account));
		// 设置提示文字大小
		AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(14, true);
		spannableString1.setSpan(sizeSpan1, 0, spannableString1.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString spannableString2 = new SpannableString(getResources().getString(R.string.makerstar_pay_alipay_account_name));
		// 设置提示文字大小
		AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(14, true);
		spannableString2.setSpan(sizeSpan2, 0, spannableString2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString spannableString3 = new SpannableString(getResources().getString(R.string.makerstar_pay_alipay_money));
		// 设置提示文字大小
		AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(14, true);
		spannableString3.setSpan(sizeSpan3, 0, spannableString3.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		et_withdrawals_name.setHint(new SpannedString(spannableString1));
		et_withdrawals_username.setHint(new SpannedString(spannableString2));
		et_withdrawals_money.setHint(new SpannedString(spannableString3));
	}

	@Override
	protected void initEvent() {
		btn_prompt.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// Guards against repeated taps so one press starts at most one password-check and
				// submit chain.
				if (!AppUtil.isFastClick()) {
					alipay_name = et_withdrawals_name.getText().toString().trim();
					user_name = et_withdrawals_username.getText().toString().trim();
					alipay_money = et_withdrawals_money.getText().toString().trim();
					// Checks run in the order account, real name, amount; the first empty field
					// shows its own hint string as a toast and stops.
					if (StringUtil.isEmpty(alipay_name)) {
						ToastUtil.show(this, R.string.makerstar_pay_alipay_account);
						return;
					}
					if (StringUtil.isEmpty(user_name)) {
						ToastUtil.show(this, R.string.makerstar_pay_alipay_account_name);
						return;
					}
					if (StringUtil.isEmpty(alipay_money)) {
						ToastUtil.show(this, R.string.makerstar_pay_alipay_money);
						return;
					}
					// parseDouble accepts a trailing dot, so "12." parses as 12.0 and passes these
					// checks before the dot is removed below.
					if (Double.parseDouble(alipay_money) <= 0) {
						ToastUtil.show(this, R.string.makerstar_pay_alipay_money_ok);
						return;
					}
					// Only an amount strictly above the balance is rejected; for example, balance
					// "50.00" with amount "50" passes.
					if(Double.parseDouble(alipay_money) > Double.parseDouble(available_balance)){
						ToastUtil.show(this, R.string.makerstar_pay_alipay_money_no_much);
						return;
					}
					// The amount is known to be non-empty here, so taking the last character
					// cannot fail; "12." becomes "12" and is written back so the field, the dialog
					// and the request all show the same value.
					String lastNum = alipay_money.substring(alipay_money.length() - 1, alipay_money.length());// 获取最后一个字符
					if (".".equals(lastNum)) {// 如果字符串最后一个字符是小数点
						alipay_money = alipay_money.substring(0, alipay_money.length() - 1);// 去掉它
						et_withdrawals_money.setText(alipay_money);
					}
					et_withdrawals_name.clearFocus();
					et_withdrawals_username.clearFocus();
					et_withdrawals_money.clearFocus();
					checkHasPassword();
				}
				break;
			case R.id.btn_prompt:
				if (!AppUtil.isFastClick()) {
					// Information-only dialog: both callbacks do nothing and the cancel button is
					// hidden, so OK is the only way out; its texts are set after show().
					ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {

						@Override
						public void onConfirm() {

						}

						@Override
						public void onCancel() {

						}
					});
					dialog.show();
					dialog.setOkText(getResources().getString(R.string.makerstar_know));
					dialog.setCancelVisible(View.GONE);
					dialog.setContentText(getResources().getString(R.string.makerstar_know_info));
				}
				break;
		}
	}

	/**
	 * 获取设置支付密码
	 */
	private void checkHasPassword() {
		// The map is empty, so the request carries only what RequestParamsUtil adds by itself.
		Map<String, String> map = new HashMap<>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject jsonObject = resp.optJSONObject("data");
				if (jsonObject != null) {
					// Only is_set == 1 opens the password dialog; any other value, including a
					// missing key read by optInt as 0, submits without a password. If "data" is
					// absent, nothing further happens.
					if(jsonObject.optInt("is_set") == 1) {
						WalletPasswordDialog dialog = new WalletPasswordDialog(WithdrawalsAct.this, new WalletPasswordDialog.OnPasswordEvent(){
							@Override
							public void onForget() {
								ViewHelper.hideSoftInputFromWindow(WithdrawalsAct.this);
								// The forget path opens phone verification and does not submit the
								// withdrawal.
								startActivity(VerificationPhoneAct.class);
							}

							@Override
							public void onDone(String pwd) {
								ViewHelper.hideSoftInputFromWindow(WithdrawalsAct.this);
								withdrawDepositApply(pwd);
							}
						});
						dialog.show();
						// Shows the already trimmed amount in the dialog.
						dialog.setMoney(alipay_money);
						// Hides the soft keyboard however the dialog closes, not only through
						// onDone or onForget.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ViewHelper.hideSoftInputFromWindow(WithdrawalsAct.this);
							}
						});
					} else {
						withdrawDepositApply("");
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);

	}

	/**
	 * 申请提现
	 */
	private void withdrawDepositApply(String pwd){
		Map<String, Object> map = new HashMap<>();
		AjaxParams params = new AjaxParams();
		map.put("alipay_account", alipay_name);
		map.put("real_name", user_name);
		map.put("money", alipay_money);
		// pay_pwd is added only for a non-empty password. Its value is MD5Util.MD5 of the user id
		// string joined with the typed password, e.g. id 42 and "123456" give the input
		// "42123456".
		if (StringUtil.isNotEmpty(pwd)) {
			map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + pwd));
		}
		// This call uses getHttpParamsV2 with an Object map, while the password check uses
		// getHttpParams with a String map.
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The detail screen gets the values that were submitted, and finish() removes this
				// form so Back does not return to it.
				Intent intent = new Intent(WithdrawalsAct.this, WithdrawalsDetailAct.class);
				intent.putExtra("alipay_account", alipay_name);
				intent.putExtra("real_name", user_name);
				intent.putExtra("money", alipay_money);
				startActivity(intent);
				finish();
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.WITHDRAW_DEPOSIT_APPLY, params);
	}
}
