/*
 * Shows a centred message dialog, 80% of the screen width, with one OK button. Any click routed
 * here dismisses it, and OK also notifies the optional confirm listener. Text can be set only
 * after onCreate has looked up the text view.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class InfoDialog extends Dialog implements View.OnClickListener {

	private TextView tv_dialog_text;
	private OnConfirmEvent mListener;
	private Context mContext;

	public InfoDialog( Context context,
			OnConfirmEvent listener) {
		super(context);
		this.mListener = listener;
		this.mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// A width of 0 means the app data has not recorded the screen size yet, so getScreenSize
		// is called with the context cast to Activity and the width is read again. For example,
		// 1080 px gives an 864 px wide window.
		int width = App.getInstance().appData.getWidth();
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);// 走此方法解决，app界面弹窗闪退
			width = App.getInstance().appData.getWidth();
		}
		window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		tv_dialog_text = (TextView) findViewById(R.id.tv_dialog_text);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
	}

	public void setContentText(String text) {
		tv_dialog_text.setText(text);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener is notified, so the listener runs while the
		// dialog is already closing. With a null listener the click just closes it.
		dismiss();
		if (mListener != null)
			switch (v.getId()) {
			case R.id.btn_dialog_ok:
				mListener.onConfirm();
				break;
			}
	}

	public interface OnConfirmEvent {

		public void onConfirm();
	}
}
