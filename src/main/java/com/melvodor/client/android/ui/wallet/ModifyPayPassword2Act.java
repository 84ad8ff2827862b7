/*
 * Second step of changing the pay password: it collects the new password and passes it on. The
 * type, captcha and old_pwd extras from the previous step go on unchanged to
 * ModifyPayPassword3Act, with the entered password added as new_pwd. This screen then finishes so
 * it is not returned to. The title bar's back icon and the hardware back key both lead to a
 * confirmation dialog before leaving.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.PasswordView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改支付密码
 */
public class ModifyPayPassword2Act extends BaseAct {
	
	@ViewInject(id = R.id.password_view)
	private PasswordView password_view;
	@ViewInject(id = R.id.modify_title)
	private TextView modify_title;
	
	private String type;
	private String old_pwd;
	private String captcha;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_password);
	}

	@Override
	protected void initData() {
		initLeftIv(0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
		});

		initTextTitle(getResources().getString(R.string.makerstar_pay_setting_password));
		
		type = getIntent().getStringExtra("type");
		captcha = getIntent().getStringExtra("captcha");
		old_pwd = getIntent().getStringExtra("old_pwd");
		
		// Masks the entered digits and clears any earlier input before the listener is attached.
		password_view.setHidePassword(true);
		password_view.cleanEdit();
		modify_title.setText(getResources().getString(R.string.makerstar_pay_setting_bag_password));
		password_view.setListener(new PasswordView.PasswordListener() {
			
			@Override
			public void onInputComplete(String passWord) {
				// Runs when PasswordView reports a completed entry; the password is forwarded as
				// entered.
				Intent intent = new Intent(ModifyPayPassword2Act.this, ModifyPayPassword3Act.class);
				intent.putExtra("type", type);
				intent.putExtra("old_pwd", old_pwd);
				intent.putExtra("captcha", captcha);
				intent.putExtra("new_pwd", passWord);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initEvent() {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press is caught on ACTION_DOWN and routed to onBackPressed; returning true
		// stops the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: super is not called, so the screen closes only
		// through onConfirm's finish, and onCancel leaves the user here.
		ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
			
			@Override
			public void onConfirm() {
				finish();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.show();
		// Not cancelable, so the dialog closes only when the user picks confirm or cancel.
		dialog.setCancelable(false);
		dialog.setContentText(getResources().getString(R.string.makerstar_pay_setting_quit_password));
	}
}
