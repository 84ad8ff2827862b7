/*
 * Shows a centred dialog, 80% of the screen width, that displays an email address and closes
 * through its OK view; taps outside the window are ignored. Long-pressing the address opens a
 * one-item menu that copies the stored address to the system clipboard. setEmail both keeps the
 * address for copying and shows it, so it relies on onCreate having looked up the text view first.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class JobDialog extends Dialog {

	private TextView tv_email;
	private TextView tv_ok;

	private String mEmail;

	private Context mContext;

	public JobDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_job);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// When the stored width is 0, the screen size is measured through the context, which must
		// then be an Activity, and the width is read again.
		int width = App.getInstance().appData.getWidth();
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);// 走此方法解决，app界面弹窗闪退
			width = App.getInstance().appData.getWidth();
		}
		window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		// Back still cancels the dialog; only taps outside the window are ignored.
		setCanceledOnTouchOutside(false);

		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		tv_email.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setItems(new String[] { "复制" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								ClipboardManager cmb = (ClipboardManager) mContext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// Copies mEmail as it is when the item is chosen, not the text
								// shown in the view.
								cmb.setText(mEmail);

							}
						});
				builder.show();

				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * @param mEmail
	 *            the mEmail to set
	 */
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
		tv_email.setText(mEmail);
	}

}
