package com.melvodor.client.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvodor.client.android.R;

/**
 * Six one-digit boxes for a pay password or a verification code. Typing a digit moves on to the
 * next box and delete in an empty box goes back one. When the sixth digit is typed the entry is
 * complete: the listener gets the six digits and the boxes take no more input until cleanEdit().
 */
public class PasswordView extends LinearLayout {

	private static final int[] BOX_IDS = {R.id.number_1, R.id.number_2, R.id.number_3,
			R.id.number_4, R.id.number_5, R.id.number_6};

	private EditText[] boxes = new EditText[BOX_IDS.length];
	private PasswordListener mListener;
	/**
	 * When the entry was completed, 0 while it is not.
	 */
	private long lockTime;

	public PasswordView(Context context) {
		super(context);
		init(context);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_password, this, true);
		for (int i = 0; i < BOX_IDS.length; i++) {
			final int index = i;
			boxes[i] = (EditText) findViewById(BOX_IDS[i]);
			boxes[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						onDigit(index);
					}
				}
			});
			boxes[i].setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& boxes[index].length() == 0 && index > 0 && lockTime == 0) {
						boxes[index - 1].setText("");
						boxes[index - 1].requestFocus();
						return true;
					}
					return false;
				}
			});
		}
	}

	private void onDigit(int index) {
		if (index < boxes.length - 1) {
			boxes[index + 1].requestFocus();
		} else if (inputDone() && lockTime == 0) {
			lockTime = System.currentTimeMillis();
			for (EditText box : boxes) {
				box.setEnabled(false);
			}
			if (mListener != null) {
				mListener.onInputComplete(getPassword());
			}
		}
	}

	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (EditText box : boxes) {
			sb.append(box.getText());
		}
		return sb.toString();
	}

	/**
	 * True shows a dot in each box instead of the digit.
	 */
	public void setHidePassword(boolean hide) {
		for (EditText box : boxes) {
			box.setTransformationMethod(hide ? PasswordTransformationMethod.getInstance()
					: HideReturnsTransformationMethod.getInstance());
		}
	}

	/**
	 * Empties every box, takes input again and puts the focus on the first box.
	 */
	public void cleanEdit() {
		lockTime = 0;
		for (int i = boxes.length - 1; i >= 0; i--) {
			boxes[i].setEnabled(true);
			boxes[i].setText("");
		}
		boxes[0].requestFocus();
	}

	/**
	 * Whether every box holds a digit.
	 */
	public boolean inputDone() {
		for (EditText box : boxes) {
			if (box.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The time in milliseconds at which the entry was completed and the boxes locked, 0 while
	 * the entry is not complete.
	 */
	public long getLockTime() {
		return lockTime;
	}

	public void setListener(PasswordListener listener) {
		this.mListener = listener;
	}

	public interface PasswordListener {
		void onInputComplete(String passWord);
	}
}
