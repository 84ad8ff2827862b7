/*
 * A titleless dialog with cancel and confirm buttons and a score message with two colored ranges.
 * Views are bound in onCreate, so setData works only after the dialog has been shown. Each button
 * dismisses the dialog first and then calls the matching OnConfirmEvent method if a listener was
 * given.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.StringUtil;

public class SesameCreditDialog extends Dialog implements View.OnClickListener {

	Context mContext;
	TextView btn1, btn2, info;
	private OnConfirmEvent mListener;

	public SesameCreditDialog(Context context, OnConfirmEvent mListener) {
		super(context);
		this.mListener = mListener;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sesame_credit);

		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		info = (TextView) findViewById(R.id.info);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	public void setData(String score) {
		String string = mContext.getResources().getString(R.string.makerstar_short_rent_dialog_data);
		String content = String.format(string, score);
		// The helper gets range 3 to 6; the second span colors from length − 5 to length − 2, so a
		// 20-character message gets characters 15 to 17 colored. The formatted text must be long
		// enough for both ranges.
		SpannableStringBuilder style = StringUtil.setSpan(mContext, content, 3, 6, R.color.color_4edff0);
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_4edff0)), content.length() - 5, content.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		info.setText(style);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			dismiss();
			if (null != mListener) {
				mListener.onCancel();
			}
			break;
		case R.id.btn2:
			dismiss();
			if (null != mListener) {
				mListener.onConfirm();
			}
			break;
		default:
			break;
		}
	}

	public interface OnConfirmEvent {
		public void onConfirm();
		public void onCancel();
	}

}
