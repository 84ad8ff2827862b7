/*
 * Sets up a centred dialog with no title bar, 80% of the screen wide, on a transparent background,
 * holding the dialog_resource_service layout.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvodor.client.android.R;

/**
 * Shows a merchant's service notes under a title; the close button dismisses it. The views are
 * looked up in onCreate, so the setters work only after show().
 */
public class ResourceServiceDialog extends Dialog {

	private Context mContext;
	private TextView dialog_title;
	private TextView dialog_content;

	public ResourceServiceDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_resource_service);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_content = (TextView) findViewById(R.id.dialog_content);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Before onCreate has run, the field is null and this throws a NullPointerException.
	 */
	public void setContent(String content) {
		dialog_content.setText(content);
	}

	/**
	 * Because it takes a String, this overloads Dialog.setTitle(CharSequence) and fills the
	 * layout's own title view, since the window has no title bar.
	 */
	public void setTitle(String title) {
		dialog_title.setText(title);
	}
}
