/*
 * Builds its window in onCreate, so the layout, the centred 80%-wide size and the transparent
 * background take effect when the dialog is first shown.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvodor.client.android.R;

/**
 * Explains how a group-buy price works; the close button dismisses it.
 */
public class GroupBuyDialog extends Dialog {

	private Context mContext;

	public GroupBuyDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the window refuses
		// feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_group_buy);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// 80% of the screen width.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		window.setBackgroundDrawableResource(R.color.transparent);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
