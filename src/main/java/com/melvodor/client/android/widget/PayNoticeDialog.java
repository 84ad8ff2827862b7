/*
 * Shows a centered, untitled notice dialog sized to 80% of the stored screen width, with a
 * message, a register button and a close button. The owner passes an OnClickEvent at construction,
 * and each button click dismisses the dialog and then reports which button was pressed.
 * setContentText and setBtnVisibility use views that onCreate looks up, so they work only once the
 * dialog has been shown.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHelper;

public class PayNoticeDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext;
	private TextView text1;
	private TextView btn_register;
	private ImageView btn_close,dialog_img;

	/**
	 * May be null, in which case either button only dismisses the dialog.
	 */
	private OnClickEvent mListener;

	public PayNoticeDialog(Context context,OnClickEvent listener) {
		super(context);
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay_notice);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;

		int width = App.getInstance().appData.getWidth();
		// A zero width means no width is stored yet, so the code asks AppUtil for the screen size
		// and then reads the width again. The context is cast to Activity here, so a context that
		// is not an Activity throws ClassCastException in this case.
		if (width == 0) {
	        LogUtil.i("app", "app force close...");
	        AppUtil.getScreenSize((Activity)mContext);
	        width = App.getInstance().appData.getWidth();
		}
		// For example, a stored width of 1080 gives an 864-pixel window, and the height follows
		// the content.
		w.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
		w.setBackgroundDrawableResource(R.color.transparent);
		
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		text1 = (TextView) findViewById(R.id.text1);
		dialog_img = (ImageView) findViewById(R.id.dialog_img);
		
		ViewHelper.setImgBackground(mContext, dialog_img, R.drawable.service_img_tobemember);
		
		btn_register.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener is called, so the callback runs after the
		// dialog has started closing.
		dismiss();
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.btn_register:
				mListener.onRegister();
				break;
			case R.id.btn_close:
				mListener.onCancel();
				break;
			}
		}
	}

	public void setContentText(String content){
		text1.setText(content);
	}
	public void setBtnVisibility(int visibility){
		btn_register.setVisibility(visibility);
	}
	public interface OnClickEvent {
		void onRegister();

		void onCancel();
	}
}
