/*
 * Shows a small popup at the top right with share and collect actions. The constructor fixes the
 * collect icon's state, and each tap closes the popup before notifying OnClickEvent.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.AppUtil;

public class ResourceMoreDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ViewGroup share_layout;
	private ViewGroup collect_layout;
	private ImageView icon_collect;
	private OnClickEvent mListener;
	private boolean is_collect;

	public ResourceMoreDialog(Context context, OnClickEvent listener, boolean is_collect) {
		// The dialog uses a transparent theme, so only the layout's own content is drawn.
		super(context, R.style.Transparent_Dialog);
		this.mContext = context;
		this.mListener = listener;
		this.is_collect = is_collect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_resource_more);

		Window window = getWindow();
		window.getAttributes().gravity = Gravity.RIGHT | Gravity.TOP;
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);

		WindowManager.LayoutParams lp = window.getAttributes();
		// With RIGHT and TOP gravity, x and y offset the popup from the right and top edges, here
		// by 10dp and 48dp.
		lp.x = AppUtil.dip2px(mContext, 10);
		lp.y = AppUtil.dip2px(mContext, 48);

		window.setAttributes(lp);

		collect_layout = (ViewGroup) findViewById(R.id.collect_layout);
		share_layout = (ViewGroup) findViewById(R.id.share_layout);
		icon_collect = (ImageView) findViewById(R.id.icon_collect);

		// The icon only reflects the flag passed in; a tap does not toggle it, and updating it is
		// up to the listener.
		icon_collect.setImageResource(is_collect ? R.drawable.collect_pre : R.drawable.collect_white);

		collect_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_layout:
			dismiss();
			if (mListener != null) {
				mListener.onShare();
			}
			break;
		case R.id.collect_layout:
			// The popup is dismissed first, so the listener runs with the popup already closed.
			dismiss();
			if (mListener != null) {
				mListener.onCollection();
			}
			
			
			break;
		default:
			break;
		}
	}

	public interface OnClickEvent {
		public void onShare();

		public void onCollection();
	}
}
