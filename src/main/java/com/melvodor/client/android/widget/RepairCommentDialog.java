/*
 * Shows a bottom-anchored, full-width dialog where the user rates a repair on four star bars and
 * can type a comment. Every rating change runs refreshView, which turns the submit button on only
 * once all four bars are above zero. Typing updates a remaining-character counter. Submit passes a
 * sensitive-word check, then closes the dialog and hands the trimmed text and the four integer
 * ratings to OnConfirmEvent; close calls onCancel instead.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;

/**
 * The dialog cannot be dismissed by the back key or an outside tap, so the listener always hears
 * back through either onComment or onCancel, as long as the listener is not null.
 */
public class RepairCommentDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private TextView btn_close;
	private Button btn_submit;
	private EditText edit_content;
	private TextView sur_count;

	private RatingBar overall_rating;
	private RatingBar result_rating;
	private RatingBar speed_rating;
	private RatingBar attitude_rating;

	private OnConfirmEvent mListener;

	/**
	 * 最多可输入评论字数
	 */
	private final int canEditCount = 100;

	/**
	 * The context must be an Activity, because onCreate casts it when the cached screen width is
	 * missing.
	 */
	public RepairCommentDialog(Context context, OnConfirmEvent listener) {
		super(context);
		this.mListener = listener;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_repair_comment);

		Window window = getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		// A width of 0 means the app-wide screen size was never stored, for example after the
		// process was restarted. In that case the size is measured again from the hosting Activity
		// and then read back.
		int screenWidth = App.getInstance().appData.getWidth();
		if (screenWidth == 0) {
			// 异常退出
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			screenWidth = App.getInstance().appData.getWidth();
		}
		// The width is set to the full screen width, and the height fits the content.
		window.setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setWindowAnimations(com.melvodor.client.android.R.style.mystyle);
		// The keyboard starts hidden, and the window resizes when it opens so the comment box
		// stays visible.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		btn_close = (TextView) findViewById(R.id.btn_close);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edit_content = (EditText) findViewById(R.id.edit_content);
		sur_count = (TextView) findViewById(R.id.sur_count);

		overall_rating = (RatingBar) findViewById(R.id.overall_rating);
		result_rating = (RatingBar) findViewById(R.id.result_rating);
		speed_rating = (RatingBar) findViewById(R.id.speed_rating);
		attitude_rating = (RatingBar) findViewById(R.id.attitude_rating);

		btn_close.setOnClickListener(this);

		// This call sets the disabled look before any listener is attached. All four bars usually
		// start at zero.
		refreshView();
		edit_content.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The counter is plain subtraction from the limit: 37 typed characters
						// show "63".
						sur_count.setText(canEditCount - s.length() + "");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		overall_rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				refreshView();
			}
		});

		result_rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				refreshView();
			}
		});
		speed_rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				refreshView();
			}
		});
		attitude_rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				refreshView();
			}
		});
	}

	/**
	 * This is the only place that wires or unwires submit. Clearing the click listener is what
	 * actually disables the button; the drawable and the text colour only change its look.
	 */
	private void refreshView() {
		if (overall_rating.getRating() > 0 && result_rating.getRating() > 0 && speed_rating.getRating() > 0 && attitude_rating.getRating() > 0) {
			btn_submit.setBackground(mContext.getResources().getDrawable(R.drawable.shape_comment_btn_enable));
			btn_submit.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_submit.setOnClickListener(this);
		} else {
			btn_submit.setBackground(mContext.getResources().getDrawable(R.drawable.shape_comment_btn_disable));
			btn_submit.setTextColor(mContext.getResources().getColor(R.color.text_999));
			btn_submit.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, both buttons do nothing at all, and close does not dismiss the
		// dialog either.
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.btn_submit:
				String content = edit_content.getText().toString().trim();
				// If the text contains a sensitive word, the dialog stays open and no callback
				// fires.
				if (!StringUtil.hasSensitiveword(mContext, content)) {
					dismiss();
					// Float ratings are truncated by the int cast, so 3.5 stars is reported as 3.
					mListener.onComment(content, (int)overall_rating.getRating(),(int) result_rating.getRating(), (int)speed_rating.getRating(), (int)attitude_rating.getRating());
				}
				break;
			case R.id.btn_close:
				dismiss();
				mListener.onCancel();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Receives the result of the dialog: onComment after a successful submit, onCancel after
	 * close. The dialog is already dismissed when either runs.
	 */
	public interface OnConfirmEvent {
		public void onComment(String content, int overall, int result, int speed, int attitude);

		public void onCancel();
	}
}
