/*
 * Bottom sheet dialog holding a date picker. onCreate sets up the window and finds the views, and
 * a tap on either button closes the dialog; OK also passes the picked date to the listener as
 * text.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melvodor.client.android.R;

/**
 * Picks a birthday on a date wheel at the bottom of the screen. OK hands it to the listener as
 * "year-month-day" without zero padding, e.g. "1990-3-7".
 */
public class BrithdayDialog extends Dialog implements View.OnClickListener {

	private ChooseListener mListener;
	private DatePicker date_picker;

	public BrithdayDialog(Context context, ChooseListener listener) {
		super(context);
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_select);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width and only as tall as its content; with bottom gravity it sits along the
		// bottom edge.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Removes the default dialog frame, so only the layout's own drawing shows.
		window.setBackgroundDrawableResource(R.color.transparent);
		((TextView) findViewById(R.id.dialog_title)).setText("选择生日");
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// dismiss runs first, so the listener is called after the dialog has closed. Cancel, or a
		// null listener, only closes it.
		if (v.getId() == R.id.btn_ok && mListener != null) {
			// DatePicker months run 0 to 11, hence the +1: March 7th 1990 reads as month 2 and
			// gives "1990-3-7".
			mListener.setData(date_picker.getYear() + "-" + (date_picker.getMonth() + 1) + "-"
					+ date_picker.getDayOfMonth());
		}
	}

	public interface ChooseListener {
		void setData(String item);
	}
}
