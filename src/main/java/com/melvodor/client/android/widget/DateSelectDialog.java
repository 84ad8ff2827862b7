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

import java.util.Locale;

import com.melvodor.client.android.R;

/**
 * Picks a school start or graduation date on a date wheel at the bottom of the screen. OK hands
 * the date to the listener as "yyyy-MM-dd"; cancel tells the listener nothing was picked.
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener {

	private boolean isEnd;
	private OnDateSelect mListener;
	private DatePicker date_picker;

	/**
	 * @param isEnd true for the graduation date, false for the start date; it sets the title.
	 */
	public DateSelectDialog(Context context, boolean isEnd, OnDateSelect listener) {
		super(context);
		this.isEnd = isEnd;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_select);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		((TextView) findViewById(R.id.dialog_title)).setText(isEnd ? "毕业时间" : "入学时间");
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener == null) {
			return;
		}
		if (v.getId() == R.id.btn_ok) {
			mListener.onSelect(String.format(Locale.US, "%04d-%02d-%02d", date_picker.getYear(),
					date_picker.getMonth() + 1, date_picker.getDayOfMonth()));
		} else {
			mListener.onCancel();
		}
	}

	public interface OnDateSelect {
		void onSelect(String str);

		void onCancel();
	}
}
