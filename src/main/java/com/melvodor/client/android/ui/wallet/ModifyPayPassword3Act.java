/*
 * Second step of setting a pay password: the user types the new password again, and a match either
 * changes it (type "1", using the current password) or resets it (type "2", using the captcha).
 * Intent extras from the previous screen fill the four string fields in initData. The PasswordView
 * listener drives the whole flow once input is complete. A mismatch, or a new password equal to
 * the current one, opens a dialog that can reopen ModifyPayPassword2Act with old_pwd, captcha and
 * type so the user can choose again. Back goes through a quit confirmation, and a successful
 * request shows a toast and closes the screen.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;
import com.melvodor.client.android.widget.PasswordView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description: 支付密码
 */
public class ModifyPayPassword3Act extends BaseAct {

	@ViewInject(id = R.id.btn_done)
	private Button btn_done;
	@ViewInject(id = R.id.modify_title)
	private TextView modify_title;
	@ViewInject(id = R.id.password_view)
	private PasswordView password_view;
	/**
	 * Plain-text password entered on the previous screen; the confirmation entry must equal it
	 * exactly.
	 */
	private String new_pwd;
	/**
	 * Plain-text current password used for type "1"; it is compared with new_pwd and hashed into
	 * the update request.
	 */
	private String old_pwd;
	/**
	 * Verification code sent only by resetPwd, for type "2".
	 */
	private String captcha;
	/**
	 * "1" selects updatePayPwd and "2" selects resetPwd; with any other value a matching entry
	 * sends no request.
	 */
	private String type;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_password);
	}
	
	@Override
	protected void initData() {
		initLeftIv(0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initTextTitle(getResources().getString(R.string.makerstar_pay_setting_password)); 
		// The done button stays hidden, so completing the entry in the listener below is what
		// submits.
		btn_done.setVisibility(View.GONE);
		type=getIntent().getStringExtra("type");
		captcha=getIntent().getStringExtra("captcha");
		old_pwd=getIntent().getStringExtra("old_pwd");
		new_pwd=getIntent().getStringExtra("new_pwd");
		password_view.setHidePassword(true);
		password_view.cleanEdit();
		modify_title.setText(getResources().getString(R.string.makerstar_pay_confirm_fill_in)); 
		password_view.setListener(new PasswordView.PasswordListener() {
			
			@Override
			public void onInputComplete(String passWord) {
				// Both entries must agree before anything is sent; on a mismatch the user either
				// restarts the new-password step or leaves, and this screen finishes in both
				// cases.
				if(!TextUtils.equals(new_pwd, passWord)){
					// 输入不正确
					ConfirmDialog dialog = new ConfirmDialog(ModifyPayPassword3Act.this, new OnConfirmEvent() {
						
						@Override
						public void onConfirm() {
							// 在来一次
							Intent intent =new Intent(ModifyPayPassword3Act.this,ModifyPayPassword2Act.class);
							intent.putExtra("old_pwd", old_pwd);
							intent.putExtra("captcha", captcha);
							intent.putExtra("type", type);
							// Extras are forwarded unchanged so the restarted step keeps the same
							// mode and credentials; new_pwd is not passed, so it is entered
							// afresh.
							startActivity(intent);
							finish();
						}
						
						@Override
						public void onCancel() {
							finish();
						}
					});
					dialog.show();
					dialog.setCancelable(false);
					dialog.setOkText(getResources().getString(R.string.makerstar_pay_again_input));
					dialog.setContentText(getResources().getString(R.string.makerstar_pay_twice_confirm)); 
				}else {
					if (TextUtils.equals(type, "1")) {
						// Changing to the same password is refused locally before any request, and
						// the dialog sends the user back to pick a different one.
						if (TextUtils.equals(new_pwd, old_pwd)) {
							ConfirmDialog dialog = new ConfirmDialog(ModifyPayPassword3Act.this, new OnConfirmEvent() {

								@Override
								public void onConfirm() {
									// 在来一次  原来未改 不要修改了
									Intent intent =new Intent(ModifyPayPassword3Act.this,ModifyPayPassword2Act.class);
									intent.putExtra("old_pwd", old_pwd);
									intent.putExtra("captcha", captcha);
									intent.putExtra("type", type);
									startActivity(intent);
									finish();
								}

								@Override
								public void onCancel() {
									finish();
								}
							});
							dialog.show();
							dialog.setCancelable(false);
							dialog.setOkText(getResources().getString(R.string.makerstar_pay_again_input));
							dialog.setContentText(getResources().getString(R.string.makerstar_pay_old_new)); 
						}else {
							// 调修改支付密码的接口 
							updatePayPwd();
						}
					}else if (TextUtils.equals(type, "2")) {
						// Reset needs no current password, only the captcha carried over in the
						// intent.
						resetPwd();
					}
				}
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed, so the quit dialog appears instead of the
		// activity closing directly; other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		// 弹出提醒  是否退出
		ConfirmDialog dialog = new ConfirmDialog(ModifyPayPassword3Act.this, new OnConfirmEvent() {
			
			@Override
			public void onConfirm() {
				// Confirming closes without sending anything; cancel does nothing, so the screen
				// stays open.
				finish();
			}
			
			@Override
			public void onCancel() {
			}
		});
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentText(getResources().getString(R.string.makerstar_pay_setting_quit_password)); 
	}

	@Override
	protected void initEvent() {
		btn_done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AppUtil.isFastClick()) {
					// The button path checks only that the input is complete, then follows the
					// same type branches as the input listener.
					if(!password_view.inputDone()){
						// 输入不完整
						ToastUtil.show(ModifyPayPassword3Act.this, R.string.makerstar_pay_confirm_fill_in);
						return;
					}
					if (TextUtils.equals(type, "1")) {
						if (TextUtils.equals(new_pwd, old_pwd)) {
							ConfirmDialog dialog = new ConfirmDialog(ModifyPayPassword3Act.this, new OnConfirmEvent() {

								@Override
								public void onConfirm() {
									// 在来一次  原来未改 不要修改了
									Intent intent =new Intent(ModifyPayPassword3Act.this,ModifyPayPassword2Act.class);
									intent.putExtra("old_pwd", old_pwd);
									intent.putExtra("captcha", captcha);
									intent.putExtra("type", type);
									startActivity(intent);
									finish();
								}

								@Override
								public void onCancel() {
									finish();
								}
							});
							dialog.show();
							dialog.setCancelable(false);
							dialog.setOkText(getResources().getString(R.string.makerstar_pay_again_input));
							dialog.setContentText(getResources().getString(R.string.makerstar_pay_old_new)); 
						}else {
							// 调修改支付密码的接口 
							updatePayPwd();
						}
					}else if (TextUtils.equals(type, "2")) {
						resetPwd();
					}
				}
			}
		});
	}
	
	/**
	 * 接口调用
	 * 重置支付密码
	 */
	protected void resetPwd() {
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		map.put("captcha", captcha);
		// The server receives MD5 of the user id immediately followed by the password: id "42"
		// with password "123456" is hashed as MD5("42123456").
		map.put("new_pwd", MD5Util.MD5(App.getInstance().user.getId()+new_pwd));
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Only success is overridden here, so the screen closes only after the server
				// accepts the reset.
				ToastUtil.show(ModifyPayPassword3Act.this, R.string.makerstar_pay_setting_succcess);// 设置成功
				finish();
			}

		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.RESET_PWD, params);
	}

	/**
	 * 接口调用
	 * 修改支付密码
	 */
	protected void updatePayPwd() {
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		// Both passwords get the same user-id prefix before hashing as in resetPwd.
		map.put("old_pwd", MD5Util.MD5(App.getInstance().user.getId()+old_pwd));
		map.put("new_pwd", MD5Util.MD5(App.getInstance().user.getId()+new_pwd));
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ModifyPayPassword3Act.this, R.string.makerstar_pay_setting_succcess);// 设置成功
				finish();
			}

		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.UPDATE_PAY_PWD, params);
	}
	
}
