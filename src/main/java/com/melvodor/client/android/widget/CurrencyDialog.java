package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.melvodor.client.android.R;

/**
 * A message with OK and cancel buttons and an optional title, laid out like ConfirmDialog. Either
 * button dismisses the dialog and then calls the listener. The views are looked up in onCreate,
 * so the setters work only after show().
 */
public class CurrencyDialog extends Dialog implements View.OnClickListener {

	private TextView tv_dialog_title;
	private TextView tv_dialog_text;
	private TextView btn_dialog_ok;
	private TextView btn_dialog_cancel;
	private OnCurrencyEvent mListener;
	private Context mContext;

	public CurrencyDialog(Context context, OnCurrencyEvent listener) {
		super(context);
		this.mListener = listener;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// The dialog takes 80% of the screen width.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_text = (TextView) findViewById(R.id.tv_dialog_text);
		btn_dialog_ok = (TextView) findViewById(R.id.btn_dialog_ok);
		btn_dialog_cancel = (TextView) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok.setOnClickListener(this);
		btn_dialog_cancel.setOnClickListener(this);
	}

	/**
	 * The title row stays hidden until a title is set.
	 */
	public void setTitleText(String text) {
		tv_dialog_title.setText(text);
		tv_dialog_title.setVisibility(View.VISIBLE);
	}

	public void setContentText(String text) {
		tv_dialog_text.setText(text);
	}

	public void setOkText(String text) {
		btn_dialog_ok.setText(text);
	}

	public void setCancelText(String text) {
		btn_dialog_cancel.setText(text);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener != null) {
			if (v.getId() == R.id.btn_dialog_ok) {
				mListener.onOK();
			} else if (v.getId() == R.id.btn_dialog_cancel) {
				mListener.onCancel();
			}
		}
	}

	public interface OnCurrencyEvent {

		void onOK();

		void onCancel();
	}
}
