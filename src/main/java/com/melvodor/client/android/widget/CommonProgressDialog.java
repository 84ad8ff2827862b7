/*
 * Shows a borderless progress dialog on a transparent, undimmed window, with a semi-transparent
 * panel and an optional message. The views are looked up in onCreate, so the setters can only run
 * after the dialog has been shown once. setText stores the text but hides it, and showDialogText
 * has to be called afterwards to make it visible.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvodor.client.android.R;

public class CommonProgressDialog extends Dialog {
	private View bg;
	private TextView progress_dialog_text;
	private Context mContext;

	public CommonProgressDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_progress_dialog);
		progress_dialog_text = (TextView) this
				.findViewById(R.id.progress_dialog_text);
		bg = this.findViewById(R.id.bg);
		// 设置背景透明度
		bg.getBackground().setAlpha(210);
		Window window = this.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		// Clearing the dim flag leaves the screen behind the dialog at full brightness.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * 设置提示文字，默认隐藏，需调用showDialogText显示
	 */
	public final void setText(CharSequence charSequence) {
		progress_dialog_text.setText(charSequence);
		// Hidden on every call, so showDialogText has to follow each setText.
		progress_dialog_text.setVisibility(View.GONE);
	}

	/**
	 * 默认dialog显示无自己内容 点击调用此方法显示自己内容
	 */
	public final void showDialogText() {
		progress_dialog_text.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the transparent window background set in onCreate with app_bg.
	 */
	public void setBackground() {
		progress_dialog_text = (TextView) this
				.findViewById(R.id.progress_dialog_text);
		getWindow().setBackgroundDrawableResource(R.color.app_bg);
	}

	/**
	 * colorId is a color resource id, which is resolved through the context's resources.
	 */
	public final void setTextColor(int colorId) {
		progress_dialog_text.setTextColor(this.mContext.getResources()
				.getColor(colorId));
	}
}
