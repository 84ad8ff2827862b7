/*
 * Bottom-anchored, full-width dialog for typing a comment. It raises the soft keyboard as soon as
 * it is created. Cancel closes it. OK closes it and then passes the text to the CommentListener,
 * showing a toast instead when the text is empty.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

public class AddCommentDialog extends Dialog implements View.OnClickListener {
	private EditText et_add_comment;
	private CommentListener mListener;

	public AddCommentDialog(Context context, CommentListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_comment);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		et_add_comment = (EditText) findViewById(R.id.et_add_comment);
		// Brings up the keyboard for the field as soon as the dialog is built.
		ViewHelper.showSoftView(et_add_comment);
		findViewById(R.id.tv_comment_cancel).setOnClickListener(this);
		findViewById(R.id.tv_comment_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_comment_cancel:
				dismiss();
				break;
			case R.id.tv_comment_ok:
				// The dialog closes before the text is checked, so empty input also closes it and
				// only shows a toast. With no listener the typed text is dropped.
				dismiss();
				if (mListener != null) {
					String content = et_add_comment.getText().toString();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.show(getContext(), "评论不能为空");
					} else {
						mListener.addSuccess(content);
					}
				}
				break;
		}
	}

	public interface CommentListener {
		void addSuccess(String content);
	}
}
